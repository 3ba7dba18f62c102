/*
 * Shows the stored server address, port, service name and authorization end date together with the
 * installed version name, and lets the user download and install an update package. Tapping the
 * upgrade button opens an UpgradeDialog. Confirming it shows a progress dialog and posts an
 * UpdateRunnable to a background HandlerThread. The runnable builds a JSON body from credentials
 * in the "user" preferences and calls downloadFileStream, which uses seek to open a POST
 * connection and then copies the response into a file. Progress, completion and failure go as
 * messages to the main-thread Handler h, which updates or closes the dialogs, stops the background
 * looper and, on completion, starts installation.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braritra.utils.CommonProgressDialog;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.UpgradeDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class AboutActivity extends Activity {
    private ImageButton backbtn;
    private TextView backtext;
    private String ServerAddress_ip, ServerAddress_port, ServiceName, validityEnd;
    private TextView IpTitle, IpTxt, PortTitle, PortTxt, ServiceNameTitle,
    ServiceNameTxt, ValidityEndTxtTitle, ValidityEndTxt;
    private TextView title, version, versionDesc,versionDescTitle, versionTxtTitle;
    private Button btnUpgrade;
    /**
     * Message codes that h handles for progress and completion; failures use the literal code 2.
     */
    private static final int DOWN_UPDATE = 3;
    private static final int DOWN_OVER = 4;

    private String installFilePath;
    private Handler mHandler;
    private HandlerThread thread;
    /**
     * Number of attempts downloadFileStream makes to open the connection through seek before it
     * goes on anyway.
     */
    public static final int MAX_RETRY = 10;
    private CommonProgressDialog mDialog = null;
    private UpgradeDialog dialog = null;
    /**
     * Shared by seek, which opens it, and by downloadFileStream, which reads from it and
     * disconnects it in its finally block.
     */
    private HttpURLConnection connection;
    private InputStream input;

    private int connect_timeout = 10000;
    private int read_timeout = 10000;
    /**
     * Read from the "ContentLength" preference on every download and used as the progress bar
     * maximum; it stays -1 if that key was never stored.
     */
    private int contentLength = -1;
    /**
     * Position of the currently open stream; seek compares it with the requested start to decide
     * whether to reconnect.
     */
    private long cur_pos;
    private URL url;
    private static String savePath = "/updateapk/";
    private static String saveFileName = "FanJiaJuProject.apk";
    private SharedPreferences preferences;
    private static int content_length = -1;
    FileOutputStream output = null;
    OutputStream outputStream = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        ServerAddress_ip=preferences.getString("ServerAddress_ip","");
        ServerAddress_port=preferences.getString("ServerAddress_duankou","");
        ServiceName=preferences.getString("ServiceName","");
        validityEnd=preferences.getString("ValidityEnd","");

        IpTitle.setText("IP地址");
        IpTxt.setText(ServerAddress_ip);
        PortTitle.setText("端口号");
        PortTxt.setText(ServerAddress_port);
        ServiceNameTitle.setText("服务名");
        ServiceNameTxt.setText(ServiceName);
        ValidityEndTxtTitle.setText("授权截止：");
        // A stored literal "null" string is shown as an empty field; a missing key already yields
        // "" through the default.
        if(validityEnd.equals("null")){
            ValidityEndTxt.setText("");
        }else{
            ValidityEndTxt.setText(validityEnd);
        }

        AllListeners();

       // If the version lookup throws, the catch keeps onCreate running, but the title and version
       // labels below it stay unset.
       try{
           String localVersion = CommonUtil.getVersionName(this);
           title.setText("关于");
           version.setText(localVersion);
           versionDesc.setText("");
           versionDescTitle.setText("版本说明：");
           versionDesc.setMovementMethod(new ScrollingMovementMethod());
           versionTxtTitle.setText("当前版本：");
       } catch (Exception  e){
           e.printStackTrace();
       }

    }

    public  void initView() {
        title = (TextView)findViewById(R.id.title);
        version = (TextView)findViewById(R.id.versiontxt);
        versionDesc = (TextView)findViewById(R.id.versionDesc);
        versionDescTitle = (TextView)findViewById(R.id.versionDescTitle);
        versionTxtTitle = (TextView)findViewById(R.id.versionTxtTitle);
        backbtn =(ImageButton)findViewById(R.id.left_img);
        backtext=(TextView)findViewById(R.id.back);

        IpTitle=(TextView)findViewById(R.id.IpTitle);
        IpTxt=(TextView)findViewById(R.id.IpTxt);
        PortTitle=(TextView)findViewById(R.id.portTitle);
        PortTxt=(TextView)findViewById(R.id.portTxt);
        ServiceNameTitle=(TextView)findViewById(R.id.serviceNameTitle);
        ServiceNameTxt=(TextView)findViewById(R.id.serviceNameTxt);
        ValidityEndTxtTitle=(TextView)findViewById(R.id.validityEndTxtTitle);
        ValidityEndTxt=(TextView)findViewById(R.id.validityEndTxt);

        btnUpgrade = (Button)findViewById(R.id.btn_upgrade);
    }

    /**
     * Each call creates a new non-cancelable progress dialog and a new HandlerThread, so the
     * download runs off the main thread while the user cannot dismiss the progress.
     */
    private  void ShowDownloadDialog() {
        mDialog = new CommonProgressDialog(this);
        mDialog.setIndeterminate(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.show();
       /*
         * the Handler of this thread is mHandler
       */
        thread = new HandlerThread("updateThread", Thread.NORM_PRIORITY);
        thread.start();
        // Binding mHandler to the background looper makes the posted runnable run there, because
        // Android forbids network calls on the main thread; h later uses mHandler to quit this
        // looper.
        mHandler = new Handler(thread.getLooper());
       /*
         * Use Runnable to start the download url thread
       */
        UpdateRunnable updateRunnable = new UpdateRunnable();
        mHandler.post(updateRunnable);
    }
       /*
        *Define the Runnable for download url thread
        */
    public class UpdateRunnable implements Runnable {
        @Override
        public void run() {
            String ServerAddress_ip =preferences.getString("ServerAddress_ip","");
            String ServerAddress_duankou =preferences.getString("ServerAddress_duankou","");
            String accountCode= preferences.getString("AccountCode", "");
            String login_userCode= preferences.getString("UserCode", "");
            String password= preferences.getString("UserPassword", "");
            String sessionkey= preferences.getString("SessionKey", "");

            contentLength=preferences.getInt("ContentLength",-1);
            String pPath=CommonUtil.getRootFilePath();
            String fileDir=pPath+"/fanjiaju/";
            // mkdir creates only the last directory level, so the root path returned by CommonUtil
            // must already exist.
            File file = new File(fileDir) ;
            if  (!file.exists())  {
                file.mkdir();
            }
            String filep = "ibossprd.apk";
            File f = new File(file.getAbsolutePath(), filep);
            if(!f.exists()){
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Set before the download starts so that h can pass the same path to installApk
                // when DOWN_OVER arrives.
                installFilePath = f.getAbsolutePath();
                JSONObject params = new JSONObject();
                params.put("accountCode", accountCode);
                params.put("userCode", login_userCode);
                params.put("userPassword", password);
                params.put("sessionKey", sessionkey);
                downloadFileStream("http://" + ServerAddress_ip+":"+ServerAddress_duankou+ Constants.serverAction + "/AutoUpgrade",
                        installFilePath, params.toString());
            } catch (Exception e) {
                // Errors raised before or outside the download, such as while building the JSON,
                // are reported to h with the failure code 2 so that the dialogs close.
                e.printStackTrace();
                // Report the failure back to the main thread
                Message m = new Message();
                m.what = 2;
                Bundle b = new Bundle();
                b.putString("message", "网络连接异常");
                m.setData(b);
                h.sendMessage(m);
            }
        }
    }

    /**
     * save the installation file to the installFilePath
     */
    public void downloadFileStream(String url, String filePath,String content) {
            // seek(0, ...) is tried up to MAX_RETRY times; each exception counts one attempt, and
            // the first success breaks out of the loop.
            int retry=0;
            try {
                while(retry<MAX_RETRY){
                    try {
                        seek(0,url,content);
                        break;
                    }catch(Exception e){
                        retry++;
                    }
                }
                File wdFile=new File(filePath);
                output=new FileOutputStream(wdFile);
                input=connection.getInputStream();
                // The bar's maximum comes from the stored ContentLength preference, not from the
                // response headers.
                mDialog.mProgress.setMax(contentLength);
                byte  data[]=new byte[1024];
                int numread=0,count=0;
                // Reads up to 1024 bytes at a time and posts the running total to h as
                // DOWN_UPDATE; a read result of zero or less ends the loop and posts DOWN_OVER.
                while(true){
                    numread=input.read(data);
                    //receive one buffer
                    count+=numread;
                    Message m = new Message();
                    Bundle b = new Bundle();
                    b.putInt("process", count);
                    m.what = DOWN_UPDATE;
                    m.setData(b);
                    h.sendMessage(m);
                    if(numread<=0){
                        h.sendEmptyMessage(DOWN_OVER);
                        output.flush();
                        break;
                    }
                    output.write(data,0,numread);
                }
            }catch (Exception e) {
                e.printStackTrace();
                new File(filePath).delete();
                Message m = new Message();
                m.what = 2;
                Bundle b = new Bundle();
                b.putString("message", "网络连接异常");
                m.setData(b);
                h.sendMessage(m);
            }
            finally{
                try {
                    output.close();
                    if(input != null) {
                        input.close();
                        input = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }

}
    /**
     * connect to http to get data
     *
     * @throws IOException
     */
    public void seek(long start_pos, String conurl, String content) throws IOException {

        // The method reconnects only when the requested position differs from cur_pos or no stream
        // is open. start_pos is not sent to the server, so it only decides whether to reopen.
        if(start_pos != cur_pos || input == null) {
                if(connection != null) {
                    connection.disconnect();
                    connection = null;
                }

                if(input != null) {
                    input.close();
                    input = null;
                }

                url = new URL(conurl);
                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestProperty("connection", "Keep-Alive");

                // The request is a JSON POST with three-minute (180000 ms) connect and read
                // timeouts; the identity Accept-Encoding asks the server not to compress the body.
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoInput(true);
                connection.setConnectTimeout(180000);
                connection.setReadTimeout(180000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Accept-Encoding", "identity");
                // This is a process-wide system property, so it turns off persistent HTTP
                // connections for every HttpURLConnection in the app, not only this one.
                System.setProperty("http.keepAlive", "false");
                connection.connect();
                // The body has to be written and closed before getResponseCode, which sends the
                // request and waits for the status.
                outputStream = connection.getOutputStream();
                outputStream.write(content.getBytes());

                outputStream.close();
                int responseCode = connection.getResponseCode();
  /*
             * Http protocol regulate HTTP_OK = 200,
             * HTTP_PARTIAL = 206;
             */
                if(responseCode < 200 || responseCode >= 300) {
                        // A status outside 200–299 waits 500 ms and then throws.
                        // downloadFileStream counts this as a failed attempt, so retries are
                        // spaced by that pause.
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        throw new IOException("HTTP responseCode=" + responseCode);
                }

                //传文件流
                input = connection.getInputStream();
                // Recording the position lets a later seek with the same start reuse the open
                // stream.
                cur_pos = start_pos;
        }
    }
    /**
     * Send message to download Progress
     */
    Handler h = new Handler() {
        // h is created with the no-argument constructor while the activity is built on the main
        // thread, so these cases run on the UI thread and can touch the dialogs.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    int process = msg.getData().getInt("process");
                    // The progress value is the cumulative byte count and is measured against the
                    // maximum set from ContentLength.
                    mDialog.mProgress.setProgress(process);
                    mDialog.setProgressNumber();
                    mDialog.setProgressPercent();
                    break;
                case DOWN_OVER:
                    // dialog is the UpgradeDialog created by the upgrade button, so this case
                    // relies on the download having been started from that dialog.
                    dialog.dismiss();
                    mDialog.dismiss();
                    if(mHandler!=null) {
                        // Clearing pending work and quitting the looper lets the HandlerThread
                        // end; the next ShowDownloadDialog call starts a new one.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    CommonUtil.installApk(installFilePath, AboutActivity.this);
                    break;
                // Failure path: closes any ProcessDialogUtils dialog and the progress dialog,
                // shows the message for 2000 ms and stops the background thread. The upgrade
                // dialog stays open, so OK can be pressed again.
                case 2:
                    ProcessDialogUtils.closeProgressDilog();
                    mDialog.dismiss();
                    String message = msg.getData().getString("message");
                    CustomToast.showToast(getApplicationContext(), message, 2000);
                    if(mHandler!=null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both back controls finish the activity. The upgrade button builds a fresh UpgradeDialog on
     * every tap, with fixed tip text and the description from R.string.versionDesc.
     */
    private  void AllListeners(){
        backbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });
        backtext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AboutActivity.this.finish();

            }
        });

        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new UpgradeDialog(AboutActivity.this,R.style.MyDialog);
                dialog.setDialog(R.layout.upgrade_layout, AboutActivity.this);
                dialog.tip.setText("发现新版本，请立刻升级?");
                dialog.versionUpgradeInfoTitle.setText("新版本介绍:");
                dialog.versionUpgradeInfoTxt.setText(R.string.versionDesc);
                dialog.ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every OK tap starts a separate progress dialog, background thread and
                        // download.
                        ShowDownloadDialog();
                    }
                });

                dialog.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.showDialog();
            }
        });

    }
    @Override
    public Resources getResources() {  //禁止系统字体影响
        // Applies a default Configuration on every call, so any code that fetches resources
        // through the activity gets a font scale of 1.
        Resources res = super.getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.about, menu);
        return true;
    }
}
