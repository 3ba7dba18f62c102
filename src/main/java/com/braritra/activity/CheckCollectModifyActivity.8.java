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

public class CheckCollectModifyActivity extends Activity {
	
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	
	private WebClient client = null;
	
	private ExceptionHandler exceptionHandler = new ExceptionHandler(this);
	
	private ResultHandler handler = new ResultHandler(this);
	
	private EditText  loctxt;
	
	Button save;
	
	/**
	 * Static with a WeakReference, so messages still queued do not keep the activity itself alive.
	 */
	private static class SaveValidHandler extends Handler {
		private final WeakReference mActivity;
		
		public SaveValidHandler(CheckCollectModifyActivity activity){
			mActivity = new WeakReference(activity);
		}
		
		public void handleMessage(Message msg) {
			CheckCollectModifyActivity activity = (CheckCollectModifyActivity)mActivity.get();
			// Both codes close the progress dialog and call setDefault(2, ...); 0 then re-enables
			// save, while 3 moves focus to loctxt.
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				String msg3 = msg.getData().getString("message");
				CommonUtil.setDefault(2,activity.getApplicationContext());
				Toast.makeText(activity.getApplicationContext(), msg3, Toast.LENGTH_SHORT).show();
				
				activity.save.setEnabled(true);
				break;
			case 3: 
				ProcessDialogUtils.closeProgressDilog();
				String message = msg.getData().getString("message");
				CommonUtil.setDefault(2,activity.getApplicationContext());
				Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				
				activity.loctxt.setFocusable(true);
				activity.loctxt.requestFocus();
				
				break;
			}
		}
	}

	/**
	 * Runs the POST and reports back through handler (what 0, response under "result") or
	 * exceptionHandler (what 1, text under "message").
	 */
	private class UserRunnable implements Runnable {	
		JSONObject jsonObject;
		
		public UserRunnable(JSONObject jsonObject) {
			this.jsonObject = jsonObject;
		}
		
		@Override
		public void run() {
			Message message = new Message();
			client = new WebClient();
			try {
				Bundle b = new Bundle();
				
				String result = client.doPost(
						"http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.PRODUCER_NO_VALID, 
						jsonObject.toString(),
						"application/json"
				);
				b.putString("result", result);
				message.what = 0;
				message.setData(b);
				handler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
				message = new Message();
				message.what = 1;
				Bundle b = new Bundle();
				b.putString("message", "json数据异常");
				message.setData(b);
				exceptionHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				message = new Message();
				message.what = 1;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				message.setData(b);
				exceptionHandler.sendMessage(message);
			}
		}
	}
}
