package com.braritra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import com.braritra.net.WebClient;
import com.braritra.utils.Constants;
import org.json.JSONException;
import org.json.JSONObject;

public class FinishedProductRegistrationActivity extends Activity {

	/** 网络连接客户端 **/
	private WebClient client = null;
	/** 服务器ip地址 **/
	private String ServerAddress_ip;
	/** 服务器端口 **/
	private String ServerAddress_duankou;
	/** 网络异常 **/
	private ExceptionHandler exceptionHandler = new ExceptionHandler(this);
	/** 服务端发送结果 **/
	private ResultHandler handler = new ResultHandler(this);

	/**
	 * 获取成品返工工序线程
	 */
	private class ReworkProcedureRunnable implements Runnable {

		/** 请求参数json **/
		JSONObject jsonObject;

		public ReworkProcedureRunnable(JSONObject jsonObject) {
			super();
			this.jsonObject = jsonObject;
		}

		@Override
		public void run() {
			Message message = new Message();
			// Each run replaces the activity's shared client field, so the field holds whichever
			// request started last.
			client = new WebClient();
			Bundle data = new Bundle();
			String result = null;
			try {
				// The address is built from the ip and port fields as read at send time; if either
				// is null, the text "null" ends up in the URL.
				result = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.GET_ENDPRODUCT_REWORK_PROCEDURE,
						jsonObject.toString(), "application/json");

				data.putString("result", result);
				// Success goes to the result handler as code 3, with the response text, possibly
				// null, under "result".
				message.what = 3;
				message.setData(data);
				handler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
				Message exceptionMessage = new Message();
				exceptionMessage.what = 5;
				Bundle exceptionData = new Bundle();
				exceptionData.putString("message", "json数据异常");
				exceptionMessage.setData(exceptionData);
				exceptionHandler.sendMessage(exceptionMessage);
			} catch (Exception e) {
				Message exceptionMessage = new Message();
				exceptionMessage.what = 5;
				Bundle exceptionData = new Bundle();
				exceptionData.putString("message", "网络连接异常");
				exceptionMessage.setData(exceptionData);
				exceptionHandler.sendMessage(exceptionMessage);
				e.printStackTrace();
			}
		}

	}

}
