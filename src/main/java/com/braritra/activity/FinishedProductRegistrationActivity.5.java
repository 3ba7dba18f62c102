package com.braritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import java.lang.ref.WeakReference;

/**
 * 成品登记
 *
 */
public class FinishedProductRegistrationActivity extends Activity{
	//按钮
	Button save;
	private Button recordBug;
    //输入框
	private EditText barcode,worknoEdt,loctxt,bugnotxt;
    private int collectType;
    private Handler mHandler;

	/**
	 * Holds the activity only through a weak reference, so a message still queued after the screen
	 * closes does not keep the activity in memory.
	 */
	static class ExceptionHandler extends Handler {

		/**
		 * Raw WeakReference, so get() must be cast back to FinishedProductRegistrationActivity
		 * before use.
		 */
		private final WeakReference mActivity;   			 
        public ExceptionHandler(FinishedProductRegistrationActivity activity) {	 mActivity = new WeakReference(activity);	 }		 
        
        @Override
        public void handleMessage(Message msg)
        {  
            super.handleMessage(msg);
            FinishedProductRegistrationActivity activity = (FinishedProductRegistrationActivity) mActivity.get();
            // 界面已被回收时不再处理
            if (activity == null) return;
            // what codes 0 to 7 are handled. Any other code is silently ignored, and in that case
            // the progress dialog stays open and mHandler keeps running.
            switch (msg.what) {
                // Reads "status" and "errorMsg". Case 3 reads the same kind of alert data under
                // "message", so senders must use the key that matches the code.
                case 0:// 异常   
           		ProcessDialogUtils.closeProgressDilog();
                Bundle data = msg.getData();
                int status = data.getInt("status");
                String errorMsg=data.getString("errorMsg");
                CommonUtil.setDefault(2,activity.getApplicationContext());
                CommonUtil.showBarCodeAlertDialog(status, errorMsg, activity, activity.barcode, activity.bugnotxt, activity.loctxt);
                // Every handled branch clears mHandler's pending work and quits its looper, so no
                // further queued request results reach this screen after one answer arrives.
                if(activity.mHandler !=null) {
                	activity.mHandler.removeCallbacksAndMessages(null);
                	activity.mHandler.getLooper().quit();
        		}             
                break;
                case 1:// 成功
				   ProcessDialogUtils.closeProgressDilog();
				    Bundle success = msg.getData();
                    String str = success.getString("message");

                    CommonUtil.setDefault(2,activity);
                    CustomToast.showToast(activity.getApplicationContext(), str, 2000);
                   // Fields are reset for a new entry only when collectType is 1. Otherwise the
                   // toast is the only feedback and every field keeps its text.
                   if(activity.collectType==1){
                	   activity.worknoEdt.setEnabled(true);
					   activity.worknoEdt.setText("");
					   activity.worknoEdt.setFocusable(true);
					   activity.worknoEdt.setFocusableInTouchMode(true);
					   activity.worknoEdt.requestFocus();
					   activity.worknoEdt.findFocus();
					   // setFilters replaces every filter already on the field. The filter below
					   // rejects any single insertion longer than 20 characters in one piece, for
					   // example a 25 character paste. Typing one character at a time always
					   // passes, so this does not cap the total length.
					   activity.worknoEdt.setFilters(new InputFilter[] {
							   new InputFilter()
							   {
								   @Override
								   public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
								   {                                                                                               // 返回null表示接收输入的字符
									   // Empty source means a deletion. Letting it through keeps
									   // backspace working.
									   if (TextUtils.isEmpty(source)) return null;                 
									   // 返回空字符""表示不接受输入的字符
									   if (source.length() > 20) return "";                                                                    return null;
								   }
							   }});
					   // Unlike the other fields, the barcode is re-enabled here but not cleared,
					   // and focus goes to worknoEdt.
					   activity.barcode.setEnabled(true);
					   activity.barcode.setFocusable(true);
					   activity.barcode.setFocusableInTouchMode(true);
					   activity.barcode.setFilters(new InputFilter[] {
							   new InputFilter()
							   {
								   @Override
								   public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
								   {                                                                                               // 返回null表示接收输入的字符
									   if (TextUtils.isEmpty(source)) return null;                 
									   // 返回空字符""表示不接受输入的字符   
									   if (source.length() > 20) return "";                                                                    return null;
								   }
							   } });
					   // Runs after setFilters, so the barcode keeps whatever limit this call
					   // applies on top of the 20 character chunk filter.
					   CommonUtil.BarcodeMaxLength(activity.barcode,50);
					   activity.bugnotxt.setEnabled(true);
					   activity.bugnotxt.setText("");
					   activity.bugnotxt.setFocusable(true);
					   activity.bugnotxt.setFocusableInTouchMode(true);
					   activity.bugnotxt.setFilters(new InputFilter[] {
							   new InputFilter()
							   {
								   @Override
								   public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
								   {                                                                                               // 返回null表示接收输入的字符
									   if (TextUtils.isEmpty(source)) return null;                 
									   // 返回空字符""表示不接受输入的字符   
									   if (source.length() > 20) return "";                                                                    return null;
								   }
							   } });
					   activity.loctxt.setEnabled(true);
					   activity.loctxt.setText("");
					   activity.loctxt.setFocusable(true);
					   activity.loctxt.setFocusableInTouchMode(true);
					   activity.loctxt.setFilters(new InputFilter[] {
							   new InputFilter()
							   {
								   @Override
								   public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
								   {                                                                                               // 返回null表示接收输入的字符
									   if (TextUtils.isEmpty(source)) return null;                 
									   // 返回空字符""表示不接受输入的字符  
									   if (source.length() > 20) return "";                                                                    return null;
								   }
							   } });
                   }               
                if(activity.mHandler !=null) {
                	activity.mHandler.removeCallbacksAndMessages(null);
                	activity.mHandler.getLooper().quit();
        		}   
                break;
                case 2:// 显示错误
            	 ProcessDialogUtils.closeProgressDilog();
            	// In this branch the looper is stopped before the message is read, unlike cases 0,
            	// 1 and 3. The order does not affect the UI work that follows.
            	if(activity.mHandler !=null) {
            		activity.mHandler.removeCallbacksAndMessages(null);
                	activity.mHandler.getLooper().quit();
        		}   
				   Bundle showerror =  msg.getData();
	                String state = showerror.getString("message");
	                CommonUtil.setDefault(2,activity.getApplicationContext());
	                CustomToast.showToast(activity.getApplicationContext(), state, 2000);  
	               
	                // Clears the barcode, defect and location fields and moves focus to the
	                // barcode so the next item can be scanned at once.
	                activity.barcode.setEnabled(true);
	                activity.barcode.setText("");
	                activity.barcode.setFocusable(true);
	                activity.barcode.setFocusableInTouchMode(true);
	                activity.barcode.requestFocus();
	                activity.barcode.findFocus();
	                activity.barcode.setFilters(new InputFilter[] { 
	                        new InputFilter()
	                        {
	                            @Override
	                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	                            {
	                                    // 返回null表示接收输入的字符
	                                    if (TextUtils.isEmpty(source)) return null;                 
	                                    // 返回空字符""表示不接受输入的字符   
	                                    if (source.length() > 20) return "";
	                                          return null;
	                            }
	                        } });
	                CommonUtil.BarcodeMaxLength(activity.barcode,50);
	                
	                activity.bugnotxt.setEnabled(true);
	                activity.bugnotxt.setText("");
	                activity.bugnotxt.setFocusable(true);
	                activity.bugnotxt.setFocusableInTouchMode(true);
	                activity.bugnotxt.setFilters(new InputFilter[] { 
	                        new InputFilter()
	                        {
	                            @Override
	                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	                            {
	                                    // 返回null表示接收输入的字符
	                                    if (TextUtils.isEmpty(source)) return null;                 
	                                    // 返回空字符""表示不接受输入的字符  
	                                    if (source.length() > 20) return "";
	                                          return null;
	                            }
	                        } });
	                
	                activity.loctxt.setEnabled(true);
	                activity.loctxt.setText("");
	                activity.loctxt.setFocusable(true);
	                activity.loctxt.setFocusableInTouchMode(true);
	                activity.loctxt.setFilters(new InputFilter[] { 
	                        new InputFilter()
	                        {
	                            @Override
	                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	                            {
	                                    // 返回null表示接收输入的字符
	                                    if (TextUtils.isEmpty(source)) return null;                 
	                                    // 返回空字符""表示不接受输入的字符   
	                                    if (source.length() > 20) return "";
	                                          return null;
	                            }
	                        } });
				   
                break;
              // Blocking outcome: the save button is hidden and the defect button disabled.
              // Nothing in this handler turns them back on, so the screen stays locked for saving
              // afterwards.
              case 3:
                ProcessDialogUtils.closeProgressDilog();
                Bundle error = msg.getData();
                int errorStatus = error.getInt("status");
                String errMsg = error.getString("message");
                //保存
                activity.save.setVisibility(View.GONE);
                //记次品
                activity.recordBug.setEnabled(false);
                CommonUtil.setDefault(2,activity.getApplicationContext());
                CommonUtil.showBarCodeAlertDialog(errorStatus, errMsg,activity, activity.barcode, activity.bugnotxt, activity.loctxt);
                if(activity.mHandler !=null) {
                	activity.mHandler.removeCallbacksAndMessages(null);
                	activity.mHandler.getLooper().quit();
        		}
                break;
              case 4:// 失败
            	// Failure keeps every field's text and only moves focus to bugnotxt, so the defect
            	// number can be corrected and sent again.
            	if(activity.mHandler !=null) {
            		activity.mHandler.removeCallbacksAndMessages(null);
                	activity.mHandler.getLooper().quit();
        		}
                ProcessDialogUtils.closeProgressDilog();
				Bundle fail = msg.getData();
                String objresult = fail.getString("message");
                CommonUtil.setDefault(2,activity.getApplicationContext());
				CustomToast.showToast(activity.getApplicationContext(), objresult,2000);
				activity.bugnotxt.setFocusable(true);
				activity.bugnotxt.requestFocus();
				break;
              // Shows the message and nothing else. Field contents and enabled states are left as
              // they were.
              case 5:
            	if(activity.mHandler !=null) {
            		activity.mHandler.removeCallbacksAndMessages(null);
                	activity.mHandler.getLooper().quit();
        		}   
                ProcessDialogUtils.closeProgressDilog();
				Bundle postError = msg.getData();
                String result = postError.getString("message");
                CommonUtil.setDefault(2,activity.getApplicationContext());
				CustomToast.showToast(activity.getApplicationContext(), result,2000);	    
				break;
              case 6:// 跳转漏扫页面
              if(activity.mHandler !=null) {
            		activity.mHandler.removeCallbacksAndMessages(null);
                	activity.mHandler.getLooper().quit();
        		}   
               ProcessDialogUtils.closeProgressDilog();
 				Bundle missingError = msg.getData();
                 String errmsg=missingError.getString("errmsg");             
                 String flag=missingError.getString("flag");
                 // Passes the server's "errmsg" and "flag" to MissingScanActivity under the keys
                 // "msg" and "missingFlag". Those are the keys that screen reads.
                 Intent intent=new Intent();
                 Bundle bundle=new Bundle();
                 bundle.putString("msg", errmsg);
                 bundle.putString("missingFlag", flag);
                 intent.putExtras(bundle);
                 intent.setClass(activity, MissingScanActivity.class);
                 // Request code 101 identifies this launch when the result comes back to the
                 // activity.
                 activity.startActivityForResult(intent, 101);
 				break;
              case 7:// 重复登记
              ProcessDialogUtils.closeProgressDilog();
              if(activity.mHandler !=null) {
            		activity.mHandler.removeCallbacksAndMessages(null);
                	activity.mHandler.getLooper().quit();
        		}   
				Bundle repetation = msg.getData();
                String repetationerror = repetation.getString("message");
                CommonUtil.setDefault(2,activity.getApplicationContext());
                // The repeat dialog is shown before the fields are cleared, so it still relates to
                // the barcode that was just entered.
                CommonUtil.showRepeatDialog(repetationerror, activity);
                
                
                // Same reset as case 2: barcode, defect and location are cleared and focus returns
                // to the barcode.
                activity.barcode.setEnabled(true);
                activity.barcode.setText("");
                activity.barcode.setFocusable(true);
                activity.barcode.setFocusableInTouchMode(true);
                activity.barcode.requestFocus();
                activity.barcode.findFocus();
                activity.barcode.setFilters(new InputFilter[] { 
                        new InputFilter()
                        {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
                            {                                                                                               // 返回null表示接收输入的字符
                                    if (TextUtils.isEmpty(source)) return null;                 
                                    // 返回空字符""表示不接受输入的字符   
                                    if (source.length() > 20) return "";
                                          return null;
                            }
                        } });
                CommonUtil.BarcodeMaxLength(activity.barcode,50);
                
                activity.bugnotxt.setEnabled(true);
                activity.bugnotxt.setText("");
                activity.bugnotxt.setFocusable(true);
                activity.bugnotxt.setFocusableInTouchMode(true);
                activity.bugnotxt.setFilters(new InputFilter[] { 
                        new InputFilter()
                        {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
                            {                                                                                               // 返回null表示接收输入的字符
                                    if (TextUtils.isEmpty(source)) return null;                 
                                    // 返回空字符""表示不接受输入的字符   
                                    if (source.length() > 20) return "";
                                          return null;
                            }
                        } });
                activity.loctxt.setEnabled(true);
                activity.loctxt.setText("");
                activity.loctxt.setFocusable(true);
                activity.loctxt.setFocusableInTouchMode(true);
                activity.loctxt.setFilters(new InputFilter[] { 
                        new InputFilter()
                        {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
                            {                                                                                               // 返回null表示接收输入的字符
                                    if (TextUtils.isEmpty(source)) return null;                 
                                    // 返回空字符""表示不接受输入的字符
                                    if (source.length() > 20) return "";
                                          return null;
                            }
                        } });
				 break;
               
            } 
        }    
	}
	
	/**
	 * Keeps the same weak activity reference but does not override handleMessage. Plain messages
	 * sent to it are therefore dropped, and only posted Runnables run.
	 */
	static class ResultHandler extends Handler {  

		private final WeakReference mActivity;   
		
        public ResultHandler(FinishedProductRegistrationActivity activity) {	 mActivity = new WeakReference(activity);	 }	 
	}
	
}
