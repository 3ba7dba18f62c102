/*
 * Sends a barcode, scanned or typed, to a server action that passes it on to a PLC, and then
 * reports the reply. onCreate reads the server address and login details from the "user"
 * preferences. A newline in the text, or the Go key, starts an upload. Each upload locks the
 * field, starts a new HandlerThread and posts a BarcodeRunnable to it. The runnable posts the JSON
 * request and passes the raw reply, or an error, to barcodeResultHandler or exceptionHandler on
 * the UI thread. Those handlers close the progress dialog, quit the worker looper and unlock the
 * field for the next scan.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.ProcessDialogUtils;

import org.json.JSONObject;

public class GlazeModelActivity extends Activity {

	/**
	 * Host and port are joined into the request URL; the port is read under the key
	 * ServerAddress_duankou.
	 */
	private String ServerAddress_ip;
	private String ServerAddress_port;
	
	/**
	 * The four login values below are read once in onCreate and go into the body of every request.
	 */
	private SharedPreferences preferences;
	private String accountCode;
	private String glazeModel_userCode;
	private String password;
	private String sessionkey;
	
	private ImageButton backbtn;
	private TextView backtext;
	private TextView tvTitle;

	private EditText edtBarcode;

	private WebClient client = null;
	
	//创建子线程的subHandler
    private Handler mHandler;
    //创建subThread
    private HandlerThread thread;
    //条码上传线程共用的同步锁
   	private Object obj = new Object();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_glaze_model);
		
		
		preferences = this.getSharedPreferences("user", Context.MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_port = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		glazeModel_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		
		// initView must run before the title is set and before allListeners, because both use the
		// views it looks up.
		initView();
		
		tvTitle.setText("施釉线-产品型号");
		
		allListeners();

	}
	
	private void allListeners() {
		backtext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		edtBarcode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String barcode;
				// This path serves scanners that append a newline; typed digits with no newline do
				// nothing here and wait for the Go action.
				if (edtBarcode.getText().toString().contains("\n")) {
					// For example "123\n" becomes "123". Text made only of newlines becomes empty,
					// so nothing is uploaded.
					barcode = edtBarcode.getText().toString().trim()
							.replaceAll("\\n", ""); // 替换掉所有的换行符
					if (!TextUtils.isEmpty(barcode)) {
						// 开始进度条
						ProcessDialogUtils.showProcessDialog(GlazeModelActivity.this);
						edtBarcode.setEnabled(false);
						edtBarcode.setFocusable(false);
						// 上传期间锁定输入内容
						edtBarcode.setFilters(new InputFilter[] { new InputFilter() {
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								// An empty source means a deletion, and returning the old dest
								// range keeps that text in place. Any insertion becomes "", so the
								// field cannot change while a request is in flight.
								if (source.length() < 1)
									return dest.subSequence(dstart, dend);
								return "";
							}
						} });
						// 开一个线程进行验证
						thread = new HandlerThread("barcodeThread", 5);  
		                thread.start();  
		                mHandler = new Handler(thread.getLooper());  
		                
		                    BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode,obj);
		                    mHandler.post(barcodeRunnable);
		               
					}
				}
			}
		});

		edtBarcode
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The text is sent as it stands, without the trimming done in the newline
						// path.
						if (actionId == EditorInfo.IME_ACTION_GO) {
							String barcode = edtBarcode.getText().toString();
							if (!TextUtils.isEmpty(barcode)) {
								// 开始进度条
								ProcessDialogUtils.showProcessDialog(GlazeModelActivity.this);
								edtBarcode.setEnabled(false);
								edtBarcode.setFocusable(false);
								// 上传期间锁定输入内容
								edtBarcode
										.setFilters(new InputFilter[] { new InputFilter() {
											public CharSequence filter(
													CharSequence source,
													int start, int end,
													Spanned dest, int dstart,
													int dend) {
												if (source.length() < 1)
													return dest.subSequence(
															dstart, dend);
												return "";
											}
										} });

								// 开一个线程进行验证
								thread = new HandlerThread("barcodeThread", 5);  
				                thread.start();  
				                mHandler = new Handler(thread.getLooper());  
				                
				                    BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode,obj);
				                    mHandler.post(barcodeRunnable);
							}

						}
						// Returning true consumes every editor action, not only Go.
						return true;
					}
				});
	}

	private void initView(){
		tvTitle = (TextView) findViewById(R.id.title);
		edtBarcode = (EditText) findViewById(R.id.edt_barcode);
		// Shows a numeric keyboard without installing a digits-only key listener.
		edtBarcode.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		backbtn = (ImageButton) findViewById(R.id.left_img);
		backtext = (TextView) findViewById(R.id.back);
	}
	
	/**
	 * Does the network call off the UI thread and reports back only through the two handlers, so
	 * it never touches views itself.
	 */
	public class BarcodeRunnable implements Runnable{
	    
	    String barcode;
	    Object obj;
	    
	    public BarcodeRunnable(String barcode,Object obj){
	        this.barcode = barcode;
	        this.obj = obj;    
	    }
	    
	    public void run() {
	        // Every runnable shares the activity's obj lock, so if two worker threads exist at
	        // once their requests run one after the other.
	        synchronized(obj){
	            try{
	                client = new WebClient();
	            
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", glazeModel_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					JSONObject data = new JSONObject();
					data.put("barcode", barcode);
					// jsonData holds the barcode object as a string, for example the string
					// {"barcode":"123"}, nested inside the outer JSON.
					js.put("jsonData", data.toString());
					js.put("module", "PDA_FUN_PLC");
					js.put("action", "SendBarcodeToPLCServer");
					
					String url = "http://" + ServerAddress_ip + ":" + ServerAddress_port + Constants.serverAction + "/DoAction";
					String result = client.doPost(url, js.toString(), "application/json");
					
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("barcodeResult", result);
					m.setData(b);
					// The raw reply is handed over unparsed; parsing happens on the UI thread in
					// barcodeResultHandler.
					barcodeResultHandler.sendMessage(m);
	            }catch(Exception e){
	                e.printStackTrace();
	                Message m = new Message();
				    m.what = 0;
				    Bundle b = new Bundle();
				    b.putString("message", "网络连接异常");
				    m.setData(b);
				    exceptionHandler.sendMessage(m);
	            }
	            
	        }
	    }
	}
	
	/**
	 * Created while the activity is constructed, so it delivers messages on the UI thread and may
	 * touch views.
	 */
	private Handler exceptionHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                // 关闭进度条
                ProcessDialogUtils.closeProgressDilog();
                if(mHandler!=null){
                    // Clearing pending work and quitting the looper ends the worker thread of the
                    // latest upload.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.getLooper().quit();  
                }
                String message = msg.getData().getString("message");
                CommonUtil.setDefault(2, getApplicationContext());
                Toast.makeText(getApplicationContext(),  message, Toast.LENGTH_SHORT).show();
                edtBarcode.setEnabled(true);
                edtBarcode.setText("");
                edtBarcode.setFocusable(true);
                edtBarcode.setFocusableInTouchMode(true);
                edtBarcode.requestFocus();
                edtBarcode.findFocus();
                // A filter that returns null accepts input unchanged, which lifts the upload lock.
                edtBarcode.setFilters(new InputFilter[] { new InputFilter() {
                    public CharSequence filter(
                            CharSequence source,
                            int start, int end,
                            Spanned dest, int dstart,
                            int dend) {
                        return null;
                    }
                } });

                CommonUtil.BarcodeMaxLength(edtBarcode, 50);
                break;
        }
        }
    };
    
    /**
     * Parses the server reply and either confirms success or shows the server's status and message
     * in a dialog.
     */
    Handler barcodeResultHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                String resultJson = msg.getData().getString("barcodeResult");
                try {
                    JSONObject object= new JSONObject(resultJson);
                    
	                // The reply must wrap its payload under "d". If "d" is absent, jobj is null.
	                // If "d" is not an object, the cast throws. In both cases the catch below
	                // shows the network error.
	                JSONObject jobj = (JSONObject) object.opt("d");
                    // optInt gives 0 when Status is missing, so a reply without it takes the
                    // success branch.
                    int status = jobj.optInt("Status");
                    String message = jobj.optString("Message");
                    
                    // 关闭进度条
                    ProcessDialogUtils.closeProgressDilog();
                    if(mHandler!=null){
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();  
                    }
                    // A status of 0 means success: the field is reset and unlocked, a toast is
                    // shown and a sound is played.
                    if (status == 0) {
                        edtBarcode.setEnabled(true);
                        edtBarcode.setText("");
                        edtBarcode.setFocusable(true);
                        edtBarcode.setFocusableInTouchMode(true);
                        edtBarcode.requestFocus();
                        edtBarcode.findFocus();
                        edtBarcode.setFilters(new InputFilter[] { new InputFilter() {
                            public CharSequence filter(
                                    CharSequence source,
                                    int start, int end,
                                    Spanned dest, int dstart,
                                    int dend) {
                                return null;
                            }
                        } });
    
                        CommonUtil.BarcodeMaxLength(edtBarcode, 50);
                        Toast.makeText(getApplicationContext(),  "上传成功", Toast.LENGTH_SHORT)
                                .show();
                        CommonUtil.playSound(getApplicationContext());
                        
                    } else {
                        edtBarcode.setEnabled(true);
                        edtBarcode.setText("");
                        edtBarcode.setFocusable(true);
                        edtBarcode.setFocusableInTouchMode(true);
                        edtBarcode.requestFocus();
                        CommonUtil.BarcodeMaxLength(edtBarcode, 50);
                        CommonUtil.setDefault(2, getApplicationContext());
                        CommonUtil.showBarCodeAlertDialog(status, message, GlazeModelActivity.this,edtBarcode,null,null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // obtainMessage(0) sets what to 0, which exceptionHandler's switch requires,
                    // and getData creates the bundle when it is empty.
                    Message m = exceptionHandler.obtainMessage(0);
                    m.getData().putString("message", "网络连接异常");
                    exceptionHandler.sendMessage(m);
                }
                break;
            }
        }

        
    };
}
