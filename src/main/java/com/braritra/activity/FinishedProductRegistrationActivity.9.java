package com.braritra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.ProcessDialogUtils;
import java.lang.ref.WeakReference;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成品登记Activity
 */

public class FinishedProductRegistrationActivity extends Activity {
    Button save;
    private String accountCode;//商家编码
    //商户密码
    private String password;
    //会话密钥
    private String sessionkey;
    //地址信息
    private String ServerAddress_ip, ServerAddress_duankou;
    private ExceptionHandler exceptionHandler = new ExceptionHandler(this);
    private ResultHandler handler = new ResultHandler(this);
    private WebClient client = null;
    //工单录入
    private EditText loctxt;

    private static String checkCollectModify_userCode;

    /**
     * 向服务器校验工序用户
     */
    private class UserRunnable implements Runnable {
        JSONObject jsonObject;

        public UserRunnable(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        public void run() {
            Message message = new Message();
            client = new WebClient();
            try {
                Bundle b = new Bundle();
                JSONObject jsonObjectContent = new JSONObject();
                jsonObjectContent.put("accountCode", accountCode);
                // 校验用户编码
                jsonObjectContent.put("userCode", checkCollectModify_userCode);
                jsonObjectContent.put("userPassword", password);
                jsonObjectContent.put("sessionKey", sessionkey);
                jsonObjectContent.put("module", "ProductionData");
                jsonObjectContent.put("action", "CheckProcedureUser");
                // 校验用户编码
                jsonObjectContent.put("UserCode", checkCollectModify_userCode);
                jsonObject.put("jsonData", jsonObjectContent.toString());
                //服务器反馈结果
                String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/DoAction", jsonObject.toString(), "application/json");
                b.putString("result", result);
                message.what = 0;
                message.setData(b);
                handler.sendMessage(message);

            } catch (JSONException e) {
                e.printStackTrace();
                Message m = new Message();
                m.what = 1;
                Bundle b = new Bundle();
                b.putString("message", "json数据异常");
                m.setData(b);
                exceptionHandler.sendMessage(m);

            } catch (Exception e) {
                e.printStackTrace();
                Message m = new Message();
                m.what = 1;
                Bundle b = new Bundle();
                b.putString("message", "网络连接异常");
                m.setData(b);
                exceptionHandler.sendMessage(m);
            }
        }
    }

    /**
     * 保存校验消息处理
     */
    private static class SaveValidHandler extends Handler {
        private final WeakReference mActivity;

        public SaveValidHandler(FinishedProductRegistrationActivity activity) {

            mActivity = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FinishedProductRegistrationActivity activity = (FinishedProductRegistrationActivity) mActivity.get();
            switch (msg.what) {
                case 0:
                    ProcessDialogUtils.closeProgressDilog();
                    String msg3 = msg.getData().getString("message");
                    CommonUtil.setDefault(2, activity.getApplicationContext());
                    Toast.makeText(activity.getApplicationContext(), msg3, Toast.LENGTH_SHORT).show();
                    activity.save.setEnabled(true);
                    break;
                case 3:
                    ProcessDialogUtils.closeProgressDilog();
                    final String message = msg.getData().getString("message");
                    CommonUtil.setDefault(2, activity.getApplicationContext());
                    Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    activity.loctxt.setFocusable(true);
                    activity.loctxt.requestFocus();
                    break;
            }
        }
    }
}
