/*
 * Runs a kiln-loading screen in three steps: the server checks an operator's production work
 * number, then a kiln code and kiln car number, and the car's products are listed before one
 * production record is uploaded for that car. Each server call runs on a new HandlerThread held in
 * thread and mHandler. Main-thread handlers (handler, exceptionHandler, saveValidHandler) read the
 * replies, update the fields and quit that worker's looper. The flags worknovalid and
 * kilnCodeIsValid, set from those replies, block later steps, so the order must be work number,
 * then kiln car, then save. collectType picks whether the work number is typed or scanned (1) or
 * taken from the logged-in account and checked at once (2).
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.braritra.R;
import com.braritra.adapter.UnloadKilnCarAdapter;
import com.braritra.model.KilnCarInfo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.CommonPopMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The input fields sit in a header view added to the product ListView, so the product rows scroll
 * below them; the reply handlers below are created on the main thread and so run their
 * handleMessage there.
 */
public class InKilnActivity extends Activity{

	private TextView title;//操作标题
	private ListView listincar;//窑车列表
	private ImageView lv_left;
	private EditText tvUserCode, kilnEdt, etKilnCarCode, memoEdt;//生产工号，窑炉编码,窑车号，备注
	private TextView backtext;
	private Button btnSave, btnAck;//保存,确定
	private ImageView InKilnStatistics;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private HandlerThread thread;
	/**
	 * Name of the SharedPreferences file that supplies the server address, port, account, password
	 * and session key read in onCreate.
	 */
	private String FILE = "user";
	/**
	 * Set true only when a kiln car check returns its products; save and the volume keys refuse to
	 * upload while it is false, and every parsed save reply sets it back to false, so each save
	 * needs a new car check.
	 */
	private  Boolean kilnCodeIsValid = false;//窑炉编码是否有效
	private String ServerAddress_ip;//ip地址
	/**
	 * The credentials go into every request body. kilncode1 holds the kiln code last read for
	 * checking and kiln1 the saved or typed kiln code. kilnCarCode is the kiln code plus the last
	 * three characters of the car number, which both the car check and the save send.
	 */
	private  String accountCode = "", userPassword = "",sessionKey = "", kilncode1,kiln1,kilnCarCode = "";
	private  String ServerAddress_duankou;//端口
	/**
	 * Products on the current kiln car, shared with the adapter; emptied before each new car check
	 * and after a successful save, and its size is shown on the save button label.
	 */
	private List<KilnCarInfo> list;//窑车上的数据
	private JSONObject jsonObject;
	private JSONArray jsonArray;
	private UnloadKilnCarAdapter adapter;
	private PopupWindow mPopupWindow;
	private ImageView search;//中间弹出框图标
	private RelativeLayout parent;
	private LinearLayout memoLay;
	private WebClient client;
	private Message message;
	/**
	 * Keeps the ErrMsg or out_errMsg of the last reply; the work number check treats the literal
	 * text "null" as no error, while the kiln car and save replies treat only an empty string as
	 * no error.
	 */
	private String outErrMsg = "null";//返回json中的错误信息err
	private SharedPreferences kilnshare;
	/**
	 * kilnvalid records the result of the kiln code lookup; worknovalid becomes true only when a
	 * work number reply carries no error, and the car check and save both refuse to run while it
	 * is false.
	 */
	private boolean kilnvalid, worknovalid;
	/**
	 * 工序主键
	 */
	private int proId;
	/**
	 * 操作类型
	 */
	private String procedureName;
	/**
	 * 采集类型
	 */
	private int collectType;
	/**
	 * userID, userCode and userName come from an accepted work number reply and go into the saved
	 * record; user holds the work number text captured for the delayed upper-casing.
	 */
	private String user,userCode,userName;
	private String kilnCode = "";
	private String kilncarCode;
	private String kilnCodeUpper;
	/**
	 * Taken from the launching intent; sent with the kiln car check and passed on to the
	 * statistics screen.
	 */
	private int modelType;
	/**
	 * inKiln_userCode is the logged-in account code, sent as userCode in every request and used as
	 * the work number itself in mode 2.
	 */
	private String memo = "", userID="", inKiln_userCode = "";
	private String out_goodsID = "";
	private String out_goodsCode = "";
	private String out_goodsName = "";
	private String out_groutingUserCode = "";
	/**
	 * Filled with the KILNCODE values from the kiln list request and compared with the typed kiln
	 * code.
	 */
	private List<String> kilncodeList = new ArrayList<String>();

	/**
	 * Handler bound to the looper of the worker thread for the request in progress; each work
	 * number, kiln car and save reply or failure path clears its queue and quits its looper so the
	 * thread ends, and each new request replaces it.
	 */
	public Handler mHandler;
	/**
	 * Lock passed to every SaveRunnable, so two uploads never run their request bodies at the same
	 * time.
	 */
	private Object obj = new Object();//保存上传锁对象
	/**
	 * Main-thread handlers that delay the upper-casing of the work number (h) and of the kiln code
	 * (h1) by 300 ms.
	 */
	private Handler h = new Handler();
	private Handler h1 = new Handler();
	/**
	 * Receives failures sent from worker threads. what 0 comes from a failed work number request
	 * or an unreadable work number reply: it reopens the form, and in mode 1 clears the work
	 * number. what 1 comes from a failed kiln car request and returns focus to the car field. Both
	 * stop the worker and toast the message carried in the bundle.
	 */
	private Handler exceptionHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					ProcessDialogUtils.closeProgressDilog();
					if(mHandler!= null){
						mHandler.removeCallbacksAndMessages(null);//执行完成后关闭线程
						mHandler.getLooper().quit();
					}
					// In typed mode the operator must enter the work number again; installing a
					// filter that returns null accepts every edit, which replaces the read-only
					// filter set while the check ran.
					if(collectType == 1){
						tvUserCode.setEnabled(true);
						tvUserCode.setText("");
						tvUserCode.setFocusable(true);
						tvUserCode.setFocusableInTouchMode(true);
						tvUserCode.requestFocus();
						tvUserCode.findFocus();
						tvUserCode.setFilters(new InputFilter[]{new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
								return null;
							}
						}});
						// Hides the soft keyboard that requestFocus may have raised, so a hardware
						// scanner can type into the field without the keyboard covering the
						// screen.
						InputMethodManager im = (InputMethodManager)tvUserCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(tvUserCode.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						kilnEdt.setEnabled(true);
						kilnEdt.setFocusable(true);
						kilnEdt.setFocusableInTouchMode(true);
						etKilnCarCode.setEnabled(true);
						etKilnCarCode.setText("");
						etKilnCarCode.setFocusable(true);
						etKilnCarCode.setFocusableInTouchMode(true);
						etKilnCarCode.setFilters(new InputFilter[]{new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
								return null;
							}
						}});
					}
					String message = msg.getData().getString("message");
					CustomToast.showToast(getApplicationContext(), message, 2000);
					break;
				// A failed kiln car request leaves the work number and kiln code as they were and
				// only sends the operator back to the car number.
				case 1:
					ProcessDialogUtils.closeProgressDilog();
					if(mHandler!= null){
						mHandler.removeCallbacksAndMessages(null);//执行完成后关闭线程
						mHandler.getLooper().quit();
					}
					String message1 = msg.getData().getString("message");
					CustomToast.showToast(getApplicationContext(), message1, 2000);
					etKilnCarCode.setFocusable(true);
					etKilnCarCode.requestFocus();
					break;
			}
		}
	};
	/**
	 * Main-thread receiver for server replies: what 0 is the work number check, 1 the kiln car
	 * check, 2 the save, and 3 and 4 kiln code lookup errors. Each reply is JSON with an object
	 * under "d" holding Status and Message; Status 0 means the call succeeded, and Result then
	 * holds the business outcome as a JSON string that must be parsed again.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					String json = msg.getData().getString("worknoResult");
					ProcessDialogUtils.closeProgressDilog();
					try {
						// For example
						// {"d":{"Status":0,"Message":"","Result":"{\"ErrMsg\":\"null\",\"UserID\":...}"}}
						// is accepted: "d" gives Status 0, and Result is parsed a second time to
						// reach ErrMsg.
						JSONObject j = new JSONObject(json);
						JSONObject jobj = (JSONObject) j.opt("d");
						int status = jobj.getInt("Status");
						String message = jobj.getString("Message");
						if (status == 0) {
							String Result = jobj.getString("Result");
							JSONObject object = new JSONObject(Result);
							outErrMsg = object.getString("ErrMsg");
							if (outErrMsg.equals("null")) {
								userID = object.getString("UserID");//传入参数
								userCode = object.getString("UserCode");//传入参数
								userName = object.getString("UserName");//传入参数
								/*
								 * 工号验证通过，改变worknovalid
								 */
								worknovalid = true;
								// Accepted work number: stop the worker, unlock the kiln and car
								// fields, and move focus to the kiln code if it is still empty, or
								// straight to the car number if a kiln code is already filled in.
								if(mHandler!= null){
									mHandler.removeCallbacksAndMessages(null);//执行完成后关闭线程
									mHandler.getLooper().quit();
								}
								/*
								 * 允许操作窑编码和窑车码
								 */
								etKilnCarCode.setEnabled(true);
								etKilnCarCode.setFocusable(true);
								etKilnCarCode.setFocusableInTouchMode(true);
								etKilnCarCode.setFilters(new InputFilter[]{new InputFilter() {
									@Override
									public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
										return null;
									}
								}});
								kilnEdt.setEnabled(true);
								kilnEdt.setFocusable(true);
								kilnEdt.setFocusableInTouchMode(true);
								// kiln1 is refreshed from the field here because the operator may
								// have edited the kiln code while the check was running.
								kiln1 = kilnEdt.getText().toString();
								if (TextUtils.isEmpty(kiln1)) {
									kilnEdt.requestFocus();
									kilnEdt.findFocus();
								} else {
									etKilnCarCode.requestFocus();
									etKilnCarCode.findFocus();
								}
							} else {
								if(mHandler!= null){
									mHandler.removeCallbacksAndMessages(null);//执行完成后关闭线程
									mHandler.getLooper().quit();
								}
								worknovalid = false;
								if(collectType == 1){
									tvUserCode.setEnabled(true);
									tvUserCode.setText("");
									tvUserCode.setFocusable(true);
									tvUserCode.setFocusableInTouchMode(true);
									tvUserCode.requestFocus();
									tvUserCode.findFocus();
									tvUserCode.setFilters(new InputFilter[0]);
								}
								CommonUtil.setDefault(2, getApplicationContext());
								CommonUtil.showKilncarWorkNoAlertDialog(status, outErrMsg, InKilnActivity.this, tvUserCode, null, kilnEdt, etKilnCarCode, collectType);
							}
						} else {
							if(mHandler!= null){
								mHandler.removeCallbacksAndMessages(null);//执行完成后关闭线程
								mHandler.getLooper().quit();
							}
							worknovalid = false;
							CommonUtil.setDefault(2, getApplicationContext());
							CommonUtil.showKilncarWorkNoAlertDialog(status, message, InKilnActivity.this, tvUserCode, null, kilnEdt, etKilnCarCode, collectType);
						}
					} catch (Exception e) {
						// Any parse failure, including a reply with no "d" object (opt returns
						// null and getInt then throws), is passed on to exceptionHandler as what 0
						// so the form reopens.
						if(mHandler!= null){
							mHandler.removeCallbacksAndMessages(null);//执行完成后关闭线程
							mHandler.getLooper().quit();
						}
						e.printStackTrace();
						Message m = new Message();
						m.what = 0;
						Bundle bundle = new Bundle();
						bundle.putString("message", "json数据异常");
						m.setData(bundle);
						exceptionHandler.sendMessage(m);
					}
					break;
				// Kiln car reply; the progress dialog is closed before parsing, so it also closes
				// when parsing fails.
				case 1:
					String json1 = msg.getData().getString("kincarResult");
					ProcessDialogUtils.closeProgressDilog();
					try {
						JSONObject j = new JSONObject(json1);
						JSONObject jobj = (JSONObject) j.opt("d");
						int status = jobj.getInt("Status");
						String message = jobj.getString("Message");
						if (status == 0) {
							String Result = jobj.getString("Result");
							JSONObject object = new JSONObject(Result);
							outErrMsg = object.getString("ErrMsg");
							// Unlike the work number check, any non-empty ErrMsg rejects the car:
							// the validity flag stays false and the car number is cleared for a
							// new scan.
							if (!TextUtils.isEmpty(outErrMsg)) {
								kilnCodeIsValid = false;
								etKilnCarCode.setText("");
								etKilnCarCode.setFocusable(true);
								etKilnCarCode.requestFocus();
								if(mHandler!= null){
									mHandler.removeCallbacksAndMessages(null);//执行完成后关闭线程
									mHandler.getLooper().quit();
								}
								CommonUtil.setDefault(2, getApplicationContext());
								CommonUtil.showAlertDialog(status, outErrMsg, InKilnActivity.this);
							} else {
								// KilnCarInfos is itself a JSON string holding the product array.
								// Each entry is inserted at index 0 of a list emptied before the
								// request, so the display order is reversed: entries A, B, C add
								// up as [A], then [B, A], then [C, B, A].
								JSONArray jsonArray = new JSONArray(object.getString("KilnCarInfos"));// 信息
								for (int i = 0; i < jsonArray.length(); i++) {
									KilnCarInfo itemTO = new KilnCarInfo();
									itemTO.setDelete(false);
									JSONObject object2 = (JSONObject) jsonArray.get(i);
									itemTO.setProductBarCode(object2.getString("BarCode"));
									itemTO.setTrademarkName(object2.getString("LogoName"));
									itemTO.setProductCode(object2.getString("GoodsCode"));
									itemTO.setKilnCarLocation(object2.getString("KilnCarPositionName"));
									list.add(0, itemTO);
								}
								// A new adapter is set on each success, and the save label shows
								// the count, e.g. three entries give "保存(3)".
								adapter = new UnloadKilnCarAdapter(InKilnActivity.this, list);
								listincar.setAdapter(adapter);
								btnSave.setText("保存(" + list.size() + ")");
								// Once the car is accepted, the kiln and car fields are locked, so
								// the kiln car code that is saved matches the one that was checked
								// until a save reply reopens them.
								kilnCodeIsValid = true;
								if (kilnCodeIsValid) {
									kilnEdt.setEnabled(false);
									kilnEdt.setFocusable(false);
									etKilnCarCode.setEnabled(false);
									etKilnCarCode.setFocusable(false);
								}
								if(mHandler!= null){
									mHandler.removeCallbacksAndMessages(null);//执行完成后关闭线程
									mHandler.getLooper().quit();
								}
							}
						} else {
							if(mHandler!= null){
								mHandler.removeCallbacksAndMessages(null);//执行完成后关闭线程
								mHandler.getLooper().quit();
							}
							CommonUtil.setDefault(2, getApplicationContext());
							CommonUtil.showAlertDialog(status, message, InKilnActivity.this);
						}
					} catch (Exception e) {
						// Parse failures here only stop the worker; the progress dialog was
						// already closed, and kilnCodeIsValid keeps its earlier value.
						if(mHandler!= null){
							mHandler.removeCallbacksAndMessages(null);//执行完成后关闭线程
							mHandler.getLooper().quit();
						}
						e.printStackTrace();
					}
					break;
				case 2:
					String result = msg.getData().getString("Saveresult");
					ProcessDialogUtils.closeProgressDilog();
					// The save button is enabled again before parsing, so any reply, even an
					// unreadable one, lets the operator try again.
					btnSave.setEnabled(true);
					try {
						jsonObject = new JSONObject(result);
						jsonObject = jsonObject.getJSONObject("d");
						final int status = jsonObject.getInt("Status");
						String message = jsonObject.getString("Message");
						// In mode 1 every save reply forces a new work number entry and check; in
						// mode 2 worknovalid stays true for the account's code.
						if(collectType == 1){
							worknovalid = false;
							tvUserCode.setEnabled(true);
							tvUserCode.setText("");
							tvUserCode.setFocusable(true);
							tvUserCode.setFocusableInTouchMode(true);
							tvUserCode.requestFocus();
							tvUserCode.findFocus();
							tvUserCode.setFilters(new InputFilter[0]);
						}
						// 窑车号置无效，窑炉和窑车号可重新输入（保存被拒后也可换车）
						kilnCodeIsValid = false;
						kilnEdt.setEnabled(true);
						kilnEdt.setFocusable(true);
						kilnEdt.setFocusableInTouchMode(true);
						etKilnCarCode.setEnabled(true);
						etKilnCarCode.setFocusable(true);
						etKilnCarCode.setFocusableInTouchMode(true);
						if (status == 0) {
							ProcessDialogUtils.closeProgressDilog();
							String Result = jsonObject.getString("Result");
							JSONArray jsonArray = new JSONArray(Result);
							// Result here is an array string and only the out_errMsg of its first
							// element is read; an empty array makes get(0) throw, which the catch
							// below reports as a JSON error.
							JSONObject object = (JSONObject) jsonArray.get(0);
							outErrMsg = object.getString("out_errMsg");
							if (!TextUtils.isEmpty(outErrMsg)) {
								if(mHandler!= null){
									mHandler.removeCallbacksAndMessages(null);//执行完成后关闭线程
									mHandler.getLooper().quit();
								}
								CommonUtil.showSaveKilncarAlertDialog(status, outErrMsg, InKilnActivity.this, tvUserCode, kilnEdt, etKilnCarCode, collectType);
							} else {
								// Success: the fields are reset for the next car, and only in mode
								// 2 does focus jump straight to the car number, since mode 1 first
								// needs a new work number.
								if(collectType == 1){
									tvUserCode.setEnabled(true);
									tvUserCode.setText("");
									tvUserCode.setFocusable(true);
									tvUserCode.setFocusableInTouchMode(true);
									tvUserCode.requestFocus();
									tvUserCode.findFocus();
									tvUserCode.setFilters(new InputFilter[]{new InputFilter() {
										@Override
										public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
											return null;
										}
									}});
									kilnEdt.setEnabled(true);
									kilnEdt.setFocusable(true);
									kilnEdt.setFocusableInTouchMode(true);
									etKilnCarCode.setEnabled(true);
									etKilnCarCode.setText("");
									etKilnCarCode.setFocusable(true);
									etKilnCarCode.setFocusableInTouchMode(true);
								}else{
									kilnEdt.setEnabled(true);
									kilnEdt.setFocusable(true);
									kilnEdt.setFocusableInTouchMode(true);
									etKilnCarCode.setEnabled(true);
									etKilnCarCode.setText("");
									etKilnCarCode.setFocusable(true);
									etKilnCarCode.setFocusableInTouchMode(true);
									etKilnCarCode.requestFocus();
									etKilnCarCode.findFocus();
								}
								// Sound and toast confirm the upload; the list is then emptied in
								// place, so the adapter already set keeps showing the same list
								// object.
								CommonUtil.playSound(getApplicationContext());
								CustomToast.showToast(getApplicationContext(), "上传成功", 2000);
								btnAck.setText("确定");
								//保存完成清空list
								if (list != null && list.size() > 0) {
									list.removeAll(list);
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
									btnSave.setText("保存(" + list.size() + ")");
								}
								kilnCodeIsValid = false;
								if(mHandler!= null){
									mHandler.removeCallbacksAndMessages(null);//执行完成后关闭线程
									mHandler.getLooper().quit();
								}
							}
						} else {
							if(mHandler!= null){
								mHandler.removeCallbacksAndMessages(null);//执行完成后关闭线程
								mHandler.getLooper().quit();
							}
							// A Status other than 0 shows the server's Message through the same
							// save dialog used for out_errMsg rejections.
							CommonUtil.showSaveKilncarAlertDialog(status, message, InKilnActivity.this, tvUserCode, kilnEdt, etKilnCarCode, collectType);
						}
					} catch (Exception e) {
						// JSON errors in the save reply only toast and stop the worker; the fields
						// were already reset before parsing if parsing got that far.
						e.printStackTrace();
						CustomToast.showToast(getApplicationContext(), "json数据异常", 2000);
						if(mHandler!= null){
							mHandler.removeCallbacksAndMessages(null);//执行完成后关闭线程
							mHandler.getLooper().quit();
						}
					}
					break;
				// The kiln code was not among the server's kilns, or the lookup request failed:
				// the kiln code is cleared and focused for re-entry.
				case 3:
					ProcessDialogUtils.closeProgressDilog();
					String message3 = msg.getData().getString("message");
					CustomToast.showToast(getApplicationContext(), message3, 1000);
					kilnEdt.setText("");
					kilnEdt.setFocusable(true);
					kilnEdt.requestFocus();
					break;
				// The kiln list request returned a Status other than 0; the dialog shows that
				// status and message, and the typed kiln code is kept.
				case 4:
					ProcessDialogUtils.closeProgressDilog();
					Bundle b4 = msg.getData();
					int status = b4.getInt("status");
					String message = b4.getString("message");
					CommonUtil.showAlertDialog(status, message, InKilnActivity.this);
					kilnEdt.setFocusable(true);
					kilnEdt.requestFocus();
					break;

			}
		}
	};

	/**
	 * 判定窑炉编码是否有效
	 */
	private Runnable kilnIsbnRunnable = new Runnable() {

		// Runs on its own HandlerThread, started when the kiln field loses focus. It fetches every
		// kiln from GetAllKilntInfo and checks kilncode1 against their KILNCODE values. A match is
		// saved to the "kiln" preferences so onCreate can fill it in next time; a miss or an
		// exception goes to handler as what 3, and a Status other than 0 as what 4.
		@Override
		public void run() {
			client = new WebClient();
			try{
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode",inKiln_userCode);
				js.put("userPassword", userPassword);
				js.put("sessionKey", sessionKey);
				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetAllKilntInfo", js.toString(), "application/json");
				JSONObject j = new JSONObject(result);
				JSONObject j1 = (JSONObject) j.opt("d");
				// optInt and optString return 0 and "" for missing keys, so a "d" object without
				// Status is treated as success; a missing "d" makes j1 null and throws into the
				// catch.
				int status = j1.optInt("Status");
				String message = j1.optString("Message");
				if (status == 0) {
					String result1 = j1.optString("Result");
					JSONArray jarray = new JSONArray(result1);
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject jo = (JSONObject) jarray.opt(i);
						String kilncode = jo.optString("KILNCODE");
						kilncodeList.add(kilncode);
					}
					boolean b = CommonUtil.CompareKilncode(kilncode1, kilncodeList);
					if (b) {
						kilnvalid = true;
						// commit writes synchronously, which is acceptable here because this runs
						// on the worker thread.
						Editor editor = kilnshare.edit();
						editor.putString("kilncode", kilncode1);
						editor.commit();
					} else {
						kilnvalid = false;
						Message m = new Message();
						m.what = 3;
						Bundle b3 = new Bundle();
						b3.putString("message", "窑炉编码不正确");
						m.setData(b3);
						handler.sendMessage(m);
					}
				} else {
					// The lookup itself failed on the server, so its status and message are passed
					// on unchanged for the dialog.
					Message m = new Message();
					m.what = 4;
					Bundle b4 = new Bundle();
					b4.putInt("status", status);
					b4.putString("message", message);
					m.setData(b4);
					handler.sendMessage(m);
				}
			} catch(Exception e){
				// Network and parse failures alike are reported as a connection error and clear
				// the kiln code.
				e.printStackTrace();
				Message m = new Message();
				m.what = 3;
				Bundle b3 = new Bundle();
				b3.putString("message", "网络连接异常");
				m.setData(b3);
				handler.sendMessage(m);
			} finally {
				// Quits the looper of the thread running this runnable, which ends that one-off
				// HandlerThread whatever the outcome; this thread is not stored in mHandler, so
				// none of the reply handlers would stop it.
				Looper.myLooper().quit();
			}

		}
	};

	    /**
	     * Server address and login values are read before initView and allListener, because the
	     * listeners and requests use them. The launching intent must supply modelType,
	     * procedureId, procedureName and collectType extras.
	     */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_in_kiln);
	        sp = getSharedPreferences(FILE, Context.MODE_PRIVATE);
	        ServerAddress_ip = sp.getString("ServerAddress_ip", "");
	        ServerAddress_duankou = sp.getString("ServerAddress_duankou", "");
	        accountCode = sp.getString("AccountCode", "");
	        inKiln_userCode = sp.getString("UserCode", "");//登录账户
	        userPassword = sp.getString("UserPassword", "");
	        sessionKey = sp.getString("SessionKey", "");
	        list = new ArrayList<KilnCarInfo>();
	        initView();
	        search.setVisibility(View.VISIBLE);
	        memoLay.setVisibility(View.GONE);
	        // 工序主键
	        Bundle b = this.getIntent().getExtras();
	        modelType = b.getInt("modelType");
	        proId = b.getInt("procedureId");
	        procedureName = b.getString("procedureName");
	        collectType = b.getInt("collectType");// 采集模式
	        title.setText(procedureName);
	        allListener();
	        // 读取保存的窑炉编号
	        kilnshare = getSharedPreferences("kiln", Context.MODE_PRIVATE);
	        // The kiln code saved by the last successful lookup is filled in upper-cased, so
	        // returning operators need not type it again.
	        kiln1 = kilnshare.getString("kilncode", "");
	        kiln1 = kiln1.toUpperCase();
	        kilnEdt.setText(kiln1);
			// Mode 1 waits for the operator to type or scan a work number; mode 3 sets up nothing
			// here, so the work number stays unchecked.
			switch (collectType) {
				case 1:
					tvUserCode.setSelectAllOnFocus(true);
					tvUserCode.setFocusable(true);
					tvUserCode.requestFocus();
					tvUserCode.findFocus();
					break;
				// Mode 2 uses the logged-in account code as the work number, makes the field
				// read-only and checks it at once. UserRunnable's no-argument form leaves workno
				// unset because this mode sends inKiln_userCode instead.
				case 2:
					tvUserCode.setText(inKiln_userCode);
					tvUserCode.setEnabled(false);
					tvUserCode.setFocusable(false);
					tvUserCode.setFilters(new InputFilter[] {new InputFilter()
					{
						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
						{
							// When an edit inserts text (source not empty), the filter returns ""
							// so nothing is inserted; when it deletes (source empty), it returns
							// the removed span of dest, putting it back, so the text cannot
							// change.
							return (source.length() < 1 ? dest.subSequence(dstart, dend) : "");
						}
					}} );
					// Focus goes to the kiln code if none was saved; otherwise it goes straight to
					// the car number.
					if (TextUtils.isEmpty(kiln1)) {
						kilnEdt.setFocusable(true);
						kilnEdt.requestFocus();
					} else {
						etKilnCarCode.setFocusable(true);
						etKilnCarCode.requestFocus();
					}
					// 开启加载动画
					ProcessDialogUtils.showProcessDialog(InKilnActivity.this);
					thread = null;
					thread = new HandlerThread("userHandlerThread", 5);
					thread.start();
					mHandler = null;
					// Binding mHandler to this thread's looper lets the reply handler quit the
					// thread once the work number reply arrives.
					mHandler = new Handler(thread.getLooper());//将线程looper和mHandler绑定
					UserRunnable userRunnable = new UserRunnable();
					mHandler.post(userRunnable);
					break;
				case 3:
					break;
				}
	    }
	    
	    /**
	     * The work number, kiln code, car number and memo fields and the confirm button are looked
	     * up on the inflated header view, not the activity; the title, save button and icons are
	     * in the activity layout. list must already exist, since the adapter is built on it here.
	     */
	    private void initView(){
	        title = (TextView) findViewById(R.id.title);//采集操作显示
	        View head = View.inflate(this, R.layout.in_kiln_head_view, null);
	        tvUserCode = (EditText) head.findViewById(R.id.user_code);
	        etKilnCarCode = (EditText) head.findViewById(R.id.kiln_car_code);
			// Asks the soft keyboard for a numeric layout without changing which characters the
			// field accepts, so a scanner can still enter letters.
			etKilnCarCode.setRawInputType(InputType.TYPE_CLASS_NUMBER);
	        btnAck = (Button) head.findViewById(R.id.kiln_car_ack);
	        lv_left = (ImageView) findViewById(R.id.left_img);
	        btnSave = (Button) findViewById(R.id.in_kiln_save);
	        backtext = (TextView) findViewById(R.id.back);
	        InKilnStatistics = (ImageView) findViewById(R.id.setting_collect);
	        listincar = (ListView) findViewById(R.id.listv1);
			listincar.addHeaderView(head);
	        adapter = new UnloadKilnCarAdapter(this, list);
	        listincar.setAdapter(adapter);
	        memoEdt = (EditText) head.findViewById(R.id.memotxt);//初始化备注
	        kilnEdt = (EditText) head.findViewById(R.id.kiln_code);//初始化窑炉编码
	        memoLay = (LinearLayout) head.findViewById(R.id.lin3);
	        search = (ImageView) findViewById(R.id.search);
	        parent = (RelativeLayout) findViewById(R.id.parentLay);
	    }

	    /**
	     * Wires the back buttons, the popup menu, the kiln and work number checks, the car check
	     * by keyboard Go or confirm, and the save button.
	     */
	    private void allListener(){
	        backtext.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                finish();
	            }
	        });
	        search.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // The popup height is the root layout's height minus the icon's height; a new
	                // CommonPopMenu is built on each tap.
	                int height = parent.getHeight() - v.getHeight();
	                CommonPopMenu recordPopMenu = new CommonPopMenu(InKilnActivity.this, height);
	                mPopupWindow = recordPopMenu.getMenu();
	                if(mPopupWindow != null){
	                    if(mPopupWindow.isShowing()){
	                        mPopupWindow.dismiss();
	                    }else{
	                        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

							// The popup's first item is relabelled to cancel kiln loading, and its
							// statistics item is made visible.
							LinearLayout cancelInKilnLay = (LinearLayout) recordPopMenu.menu.findViewById(R.id.barcodechangelay);
	                        ImageView scanImg = (ImageView) recordPopMenu.menu.findViewById(R.id.scanimg);
	                        TextView scantitle = (TextView) recordPopMenu.menu.findViewById(R.id.scantitle);
	                        scantitle.setText("撤销入窑");
	                        scanImg.setBackgroundResource(R.drawable.cancelinkiln);

	                        LinearLayout statisticsLay = (LinearLayout) recordPopMenu.menu.findViewById(R.id.statisticslay);
	                        statisticsLay.setVisibility(View.VISIBLE);
	                        ImageView statisticsImg = (ImageView) recordPopMenu.menu.findViewById(R.id.statisticsimg);
	                        statisticsImg.setBackgroundResource(R.drawable.tongji9);
	                        TextView statistics = (TextView) recordPopMenu.menu.findViewById(R.id.statisticstitle);
	                        statistics.setText("采集统计");
	                        statisticsLay.setOnClickListener(new OnClickListener() {
	                            @Override
                                public void onClick(View v) {
	                                // Opens KilnCarStatisticsActivity with model type, procedure
	                                // name and procedure id, then closes the popup.
	                                Intent i = new Intent();
	                                Bundle b = new Bundle();
	                                b.putInt("modeltype", modelType);
	                                b.putString("procedureName", procedureName);
	                                b.putInt("proId", proId);
	                                i.setClass(InKilnActivity.this, KilnCarStatisticsActivity.class);
	                                i.putExtras(b);
	                                startActivity(i);
	                                if(mPopupWindow.isShowing()){
	                                    mPopupWindow.dismiss();
	                                }
	                            }
	                        });

							cancelInKilnLay.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens CancelInKilnActivity with only the procedure id, then
                                    // closes the popup.
                                    Intent i = new Intent();
                                    Bundle b = new Bundle();
                                    b.putInt("proId", proId);
                                    i.setClass(InKilnActivity.this, CancelInKilnActivity.class);
                                    i.putExtras(b);
                                    startActivity(i);
                                    if(mPopupWindow.isShowing()){
                                        mPopupWindow.dismiss();
                                    }
                                }
                            });
	                    }
	                }
	            }
	        });
	        // Leaving the kiln field with non-empty text starts a one-off thread running
	        // kilnIsbnRunnable. kilncode1 is updated on both focus gain and loss, so the lookup
	        // checks the trimmed text seen when focus left.
	        kilnEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
	            @Override
	            public void onFocusChange(View v, boolean hasFocus) {
	                EditText e = (EditText) v;
	                kilncode1 = e.getText().toString().trim();
	                if (!hasFocus) {
	                	if(!TextUtils.isEmpty(kilncode1)){
	                		 HandlerThread kilnThread = new HandlerThread("kilncarnoThread", 5);
	     		             kilnThread.start();
	     		             new Handler(kilnThread.getLooper()).post(kilnIsbnRunnable);
	                	}
	                }
	            }

	        });
	        // 监听输入,试图替换英文字母为大写
	        kilnEdt.addTextChangedListener(new TextWatcher() {

	            // Scans the whole text for ASCII lowercase letters (codes 97 to 122, a to z) and
	            // posts KilnCodeUpperCase 300 ms later once for each such letter, so "ab1" posts
	            // it twice. The rewrite fires this listener again but finds no lowercase, so the
	            // posting stops.
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	                kilnCodeUpper = kilnEdt.getText().toString();
	                for (int i = 0; i < kilnCodeUpper.length(); i++) {
	                    if ((kilnCodeUpper.charAt(i)+0) >= 97 && (kilnCodeUpper.charAt(i)+0) <= 122) {
	                        h1.postDelayed(KilnCodeUpperCase, 300);
	                    }
	                }
	            }

	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	            }

	            @Override
	            public void afterTextChanged(Editable s) {

	            }
	        });

			// 采集模式为1时，监听生产工号输入并校验
			if (collectType == 1) {
				// A scanner that ends its input with a newline starts the check here. Newlines are
				// stripped and the work number, kiln and car fields are locked. UserRunnable then
				// runs on a new thread, and its reply unlocks the fields.
				tvUserCode.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable arg0) {
						if(tvUserCode.getText().toString().contains("\n")){
							final String collectWorknoCode = tvUserCode.getText().toString().replaceAll("\\n", "").trim();
							tvUserCode.setEnabled(false);
							tvUserCode.setFocusable(false);
							tvUserCode.setFilters(new InputFilter[]{new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
									return (source.length() < 1 ? dest.subSequence(dstart, dend) : "");
								}
							}});
							kilnEdt.setEnabled(false);
							kilnEdt.setFocusable(false);
							etKilnCarCode.setEnabled(false);
							etKilnCarCode.setFocusable(false);
							etKilnCarCode.setFilters(new InputFilter[]{new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
									return (source.length() < 1 ? dest.subSequence(dstart, dend) : "");
								}
							}});
							thread = null;
							thread = new HandlerThread("userHandlerThread", 5);
							thread.start();
							mHandler = null;
							mHandler = new Handler(thread.getLooper());//将线程looper和mHandler绑定
							UserRunnable userRunnable = new UserRunnable(collectWorknoCode);
							mHandler.post(userRunnable);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					// Same delayed upper-casing as the kiln code, using the h handler and the
					// UpperCase runnable.
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						user = tvUserCode.getText().toString();
						for(int i = 0; i < user.length(); i++){
							if((user.charAt(i)+0) >= 97 && (user.charAt(i)+0) <= 122){
								h.postDelayed(UpperCase, 300);
							}
						}
					}
				});
				// Typed entry without a newline is checked when the field loses focus, with the
				// same locking. Text containing a newline is left to the text watcher, so it is
				// not checked twice.
				tvUserCode.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						String collectWorknoCode = ((EditText)v).getText().toString();
						if(!collectWorknoCode.contains("\n")){
							if (!hasFocus) {
								collectWorknoCode = collectWorknoCode.trim();
								if(!TextUtils.isEmpty(collectWorknoCode)){
									tvUserCode.setEnabled(false);
									tvUserCode.setFocusable(false);
									tvUserCode.setFilters(new InputFilter[]{new InputFilter() {
										@Override
										public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
											return (source.length() < 1 ? dest.subSequence(dstart, dend) : "");
										}
									}});
									kilnEdt.setEnabled(false);
									kilnEdt.setFocusable(false);
									etKilnCarCode.setEnabled(false);
									etKilnCarCode.setFocusable(false);
									etKilnCarCode.setFilters(new InputFilter[]{new InputFilter() {
										@Override
										public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
											return (source.length() < 1 ? dest.subSequence(dstart, dend) : "");
										}
									}});
									thread = null;
									thread = new HandlerThread("userHandlerThread", 5);
									thread.start();
									mHandler = null;
									mHandler = new Handler(thread.getLooper());//将线程looper和mHandler绑定
									UserRunnable userRunnable = new UserRunnable(collectWorknoCode);
									mHandler.post(userRunnable);
								}
							}
						}
					}
				});
			}
	        //窑车号输入
	        etKilnCarCode.setOnEditorActionListener(new OnEditorActionListener() {

	            // Handles the keyboard's Go action on the car field; true is returned for every
	            // action, so the event is always consumed.
	            @Override
	            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	                if (actionId == EditorInfo.IME_ACTION_GO) {
	                    kilncode1 = kilnEdt.getText().toString();
	                    kilncode1 = kilncode1.trim();
	                    kilnCarCode = etKilnCarCode.getText().toString().trim();
						// Checks run in order: a work number must be present, then checked, then
						// both kiln code and car number must be non-empty; the first failure
						// toasts and moves focus to the field concerned.
						String workno = tvUserCode.getText().toString().trim();
						if(TextUtils.isEmpty(workno)){
							CustomToast.showToast(getApplicationContext(), "请先输入生产工号", 2000);
							tvUserCode.setEnabled(true);
							tvUserCode.setText("");
							tvUserCode.setFocusable(true);
							tvUserCode.setFocusableInTouchMode(true);
							tvUserCode.requestFocus();
							tvUserCode.findFocus();
							tvUserCode.setFilters(new InputFilter[]{new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
									return null;
								}
							}});
						}else{
							if(!worknovalid){
								CustomToast.showToast(getApplicationContext(), "请先验证生产工号", 2000);
								tvUserCode.setEnabled(true);
								tvUserCode.setFocusable(true);
								tvUserCode.setFocusableInTouchMode(true);
								tvUserCode.requestFocus();
								tvUserCode.findFocus();
								tvUserCode.setFilters(new InputFilter[]{new InputFilter() {
									@Override
									public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
										return null;
									}
								}});
							}else if (TextUtils.isEmpty(kilncode1)) {
	                        CustomToast.showToast(getApplicationContext(), "窑炉编码不能为空", 2000);
	                        kilnEdt.setFocusable(true);
	                        kilnEdt.requestFocus();
	                    } else if (TextUtils.isEmpty(kilnCarCode)) {
	                        CustomToast.showToast(getApplicationContext(), "窑炉车号不能为空", 2000);
	                        etKilnCarCode.setFocusable(true);
	                        etKilnCarCode.requestFocus();
	                    } else {
	                        // The previous car's products are dropped before the new car's reply
	                        // arrives, so the list never mixes two cars.
	                        if (list != null && list.size() > 0) {
	                            list.removeAll(list);
	                            if (adapter != null) {
	                                adapter.notifyDataSetChanged();
	                            }
	                            btnSave.setText("保存(" + list.size() + ")");
	                        }
	                        // Only the last three characters of the car number are kept, and the
	                        // kiln code is put in front: kiln "K1" and car "00123" give "K1123",
	                        // while a car number of three or fewer characters is used whole, so
	                        // "7" gives "K17".
	                        if (kilnCarCode.length() > 3) {
	                            kilnCarCode = kilnCarCode.substring(kilnCarCode.length() - 3, kilnCarCode.length());
	                        }
	                        kilnCarCode = kilncode1 + kilnCarCode;
	                        // 窑炉车号校验
	                        // 开启加载动画
	                        ProcessDialogUtils.showProcessDialog(InKilnActivity.this);
	                        // The check runs on a new worker thread whose reply arrives in handler
	                        // as what 1, or in exceptionHandler as what 1 on failure.
	                        thread = null;
	                        thread = new HandlerThread("kincarNoThread", 5);
	                        thread.start();
	                        mHandler = null;
	                        mHandler = new Handler(thread.getLooper());//将线程looper和mHandler绑定
	                        mHandler.post(kincarNoRunnable);
	                    }
						}
						}

	                return true;
	            }
	        });
	        // Confirm button: the same checks and kiln-plus-car code as the Go action, except that
	        // it reads the kiln code into kilnCode and resets its own label.
	        btnAck.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                kilnCarCode = etKilnCarCode.getText().toString().trim();
	                kilnCode = kilnEdt.getText().toString().trim();
					String workno = tvUserCode.getText().toString().trim();
					if(TextUtils.isEmpty(workno)){
						CustomToast.showToast(getApplicationContext(), "请先输入生产工号", 2000);
						tvUserCode.setEnabled(true);
						tvUserCode.setFocusable(true);
						tvUserCode.setFocusableInTouchMode(true);
						tvUserCode.requestFocus();
						tvUserCode.findFocus();
						tvUserCode.setFilters(new InputFilter[]{new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
								return null;
							}
						}});
					}else{
						if(!worknovalid){
							CustomToast.showToast(getApplicationContext(), "请先验证生产工号", 2000);
							tvUserCode.setEnabled(true);
							tvUserCode.setFocusable(true);
							tvUserCode.setFocusableInTouchMode(true);
							tvUserCode.requestFocus();
							tvUserCode.findFocus();
							tvUserCode.setFilters(new InputFilter[]{new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
									return null;
								}
							}});
						}else {
							btnAck.setText("确定");
							if (TextUtils.isEmpty(kilnCode)) {
								CustomToast.showToast(getApplicationContext(), "窑炉编码不能为空", 2000);
								kilnEdt.setFocusable(true);
								kilnEdt.requestFocus();
							} else if (TextUtils.isEmpty(kilnCarCode)) {
								CustomToast.showToast(getApplicationContext(), "窑炉车号不能为空", 2000);
								etKilnCarCode.setFocusable(true);
								etKilnCarCode.requestFocus();
							} else {
								if (list != null && list.size() > 0) {
									list.removeAll(list);
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
									btnSave.setText("保存(" + list.size() + ")");
								}
								if (kilnCarCode.length() > 3) {
									kilnCarCode = kilnCarCode.substring(kilnCarCode.length() - 3, kilnCarCode.length());
								}
								kilnCarCode = kilnCode + kilnCarCode;
								// 窑炉车号校验
								// 开启加载动画
								ProcessDialogUtils.showProcessDialog(InKilnActivity.this);
								thread = null;
								thread = new HandlerThread("kincarNoThread", 5);
								thread.start();
								mHandler = null;
								mHandler = new Handler(thread.getLooper());//将线程looper和mHandler绑定
								mHandler.post(kincarNoRunnable);
							}
						}
					}
	            }
	        });
	        // Save needs a checked work number and a car accepted by the confirm step. The button
	        // is disabled before the thread starts, so a second tap cannot begin another upload
	        // until a reply or failure handler enables it again.
	        btnSave.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
					String workno = tvUserCode.getText().toString().trim();
					if(TextUtils.isEmpty(workno)){
						CustomToast.showToast(getApplicationContext(), "请先输入生产工号", 2000);
						tvUserCode.setEnabled(true);
						tvUserCode.setFocusable(true);
						tvUserCode.setFocusableInTouchMode(true);
						tvUserCode.requestFocus();
						tvUserCode.findFocus();
						tvUserCode.setFilters(new InputFilter[]{new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
								return null;
							}
						}});
					}else{
						if(!worknovalid){
							CustomToast.showToast(getApplicationContext(), "请先验证生产工号", 2000);
							tvUserCode.setEnabled(true);
							tvUserCode.setFocusable(true);
							tvUserCode.setFocusableInTouchMode(true);
							tvUserCode.requestFocus();
							tvUserCode.findFocus();
							tvUserCode.setFilters(new InputFilter[]{new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
									return null;
								}
							}});
						}else {
							kilnCode = kilnEdt.getText().toString().trim();
							if (TextUtils.isEmpty(kilnCode)) {
								CustomToast.showToast(getApplicationContext(), "窑炉编码不能为空", 2000);
							} else {
								// The car number is only checked for being empty; the code
								// actually uploaded is the kilnCarCode built at confirm time.
								String kilncarCode = etKilnCarCode.getText().toString();
								if (TextUtils.isEmpty(kilncarCode)) {
									CustomToast.showToast(getApplicationContext(), "窑炉车号不能为空", 2000);
									etKilnCarCode.setFocusable(true);
									etKilnCarCode.requestFocus();
								} else if (!kilnCodeIsValid) {
									CustomToast.showToast(getApplicationContext(), "请先点击确定按钮验证窑炉车号", 2000);
									etKilnCarCode.setFocusable(true);
									etKilnCarCode.requestFocus();
								} else {
									// 开启加载动画
									ProcessDialogUtils.showProcessDialog(InKilnActivity.this);
									// 上传数据
									if(btnSave.isEnabled()){
										// Disabling here, on the main thread before posting, is
										// what stops a repeated trigger, since isEnabled is
										// checked first.
										btnSave.setEnabled(false);
										thread = null;
										thread = new HandlerThread("SaveThread", 5);
										thread.start();
										mHandler = null;
										mHandler = new Handler(thread.getLooper());//将线程looper和mHandler绑定
										SaveRunnable saveRunnable = new SaveRunnable(obj);
										mHandler.post(saveRunnable);
									}
								}
							}
						}
					}
	            }
	        });
	        // The left icon closes the screen just like the back text.
	        lv_left.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                finish();
	            }
	        });
	    }

	    /* 
	     * 监听硬件键盘，音量键触发保存
	     */
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Both volume keys act as a save trigger, running the work number, car number and car
	        // validity checks before starting SaveRunnable.
	        switch (keyCode) {
	            case KeyEvent.KEYCODE_VOLUME_UP://音量上键
	                // A held key sends repeats with a count above zero; only the first press
	                // triggers a save.
	                if (event.getRepeatCount() == 0) {
						String workno = tvUserCode.getText().toString().trim();
						if(TextUtils.isEmpty(workno)){
							CustomToast.showToast(getApplicationContext(), "请先输入生产工号", 2000);
							tvUserCode.setEnabled(true);
							tvUserCode.setFocusable(true);
							tvUserCode.setFocusableInTouchMode(true);
							tvUserCode.requestFocus();
							tvUserCode.findFocus();
							tvUserCode.setFilters(new InputFilter[]{new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
									return null;
								}
							}});
						}else{
							if(!worknovalid){
								CustomToast.showToast(getApplicationContext(), "请先验证生产工号", 2000);
								tvUserCode.setEnabled(true);
								tvUserCode.setFocusable(true);
								tvUserCode.setFocusableInTouchMode(true);
								tvUserCode.requestFocus();
								tvUserCode.findFocus();
								tvUserCode.setFilters(new InputFilter[]{new InputFilter() {
									@Override
									public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
										return null;
									}
								}});
							}else {
								String kilncarCode = etKilnCarCode.getText().toString();
								if (TextUtils.isEmpty(kilncarCode)) {
									CustomToast.showToast(getApplicationContext(), "窑炉车号不能为空", 2000);
									etKilnCarCode.setFocusable(true);
									etKilnCarCode.requestFocus();
								} else if (!kilnCodeIsValid) {
									CustomToast.showToast(getApplicationContext(), "请先点击确定按钮验证窑炉车号", 2000);
									etKilnCarCode.setFocusable(true);
									etKilnCarCode.requestFocus();
								} else {
									// 开启加载动画
									ProcessDialogUtils.showProcessDialog(InKilnActivity.this);
									// 上传数据
									if(btnSave.isEnabled()){
										btnSave.setEnabled(false);
										thread = null;
										thread = new HandlerThread("SaveThread", 5);
										thread.start();
										mHandler = null;
										mHandler = new Handler(thread.getLooper());//将线程looper和mHandler绑定
										SaveRunnable saveRunnable = new SaveRunnable(obj);
										mHandler.post(saveRunnable);
									}
								}
							}
						}
	                }
	                // Returning true consumes the key, so the volume keys never change the volume
	                // on this screen.
	                return true;
	            case KeyEvent.KEYCODE_VOLUME_DOWN://音量下键
	                if (event.getRepeatCount() == 0) {
						String workno = tvUserCode.getText().toString().trim();
						if(TextUtils.isEmpty(workno)){
							CustomToast.showToast(getApplicationContext(), "请先输入生产工号", 2000);
							tvUserCode.setEnabled(true);
							tvUserCode.setFocusable(true);
							tvUserCode.setFocusableInTouchMode(true);
							tvUserCode.requestFocus();
							tvUserCode.findFocus();
							tvUserCode.setFilters(new InputFilter[]{new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
									return null;
								}
							}});
						}else{
							if(!worknovalid){
								CustomToast.showToast(getApplicationContext(), "请先验证生产工号", 2000);
								tvUserCode.setEnabled(true);
								tvUserCode.setFocusable(true);
								tvUserCode.setFocusableInTouchMode(true);
								tvUserCode.requestFocus();
								tvUserCode.findFocus();
								tvUserCode.setFilters(new InputFilter[]{new InputFilter() {
									@Override
									public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
										return null;
									}
								}});
							}else {
								String kilncarCode = etKilnCarCode.getText().toString();
								if (TextUtils.isEmpty(kilncarCode)) {
									CustomToast.showToast(getApplicationContext(), "窑炉车号不能为空", 2000);
									etKilnCarCode.setFocusable(true);
									etKilnCarCode.requestFocus();
								} else if (!kilnCodeIsValid) {
									CustomToast.showToast(getApplicationContext(), "请先点击确定按钮验证窑炉车号", 2000);
									etKilnCarCode.setFocusable(true);
									etKilnCarCode.requestFocus();
								} else {
									// 开启加载动画
									ProcessDialogUtils.showProcessDialog(InKilnActivity.this);
									// 上传数据
									if(btnSave.isEnabled()){
										btnSave.setEnabled(false);
										thread = null;
										thread = new HandlerThread("SaveThread", 5);
										thread.start();
										mHandler = null;
										mHandler = new Handler(thread.getLooper());//将线程looper和mHandler绑定
										SaveRunnable saveRunnable = new SaveRunnable(obj);
										mHandler.post(saveRunnable);
									}
								}
							}
						}
	                }
	                return true;
	            default:
	                break;
	        }
	        // All other keys keep their normal behaviour.
	        return super.onKeyDown(keyCode, event);
	    }

	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	    }

	    /* 
	     * 使用默认配置，保持文字大小不变
	     */
	    @Override
	    public android.content.res.Resources getResources() {
	        // Each call applies a fresh default Configuration to the resources, so fontScale stays
	        // at its default and the system font size setting does not resize text; this runs on
	        // every resource lookup.
	        Resources res = super.getResources();
	        Configuration config = new Configuration();
	        config.setToDefaults();
	        res.updateConfiguration(config, res.getDisplayMetrics() );
	        return res;
	    }

	    /**
	     * 保存上传逻辑
	     *
	     */
	    private class SaveRunnable implements Runnable{

	        /**
	         * The shared lock object handed in by the save triggers.
	         */
	        private Object obj;

	        public SaveRunnable(Object obj){
	            this.obj = obj;
	        }

	        /**
	         * Builds one record holding the checked operator (UserID, UserCode, UserName) and
	         * kilnCarCode, wraps it in productionDataEntitys with the login values and procedure
	         * id, and posts it to ADD_WORK_PIECE.
	         */
	        @Override
	        public void run() {
	            // Holding the shared lock for the whole request means a second SaveRunnable waits
	            // until this upload has finished.
	            synchronized (obj) {
	                try {
	                    jsonObject = new JSONObject();
	                    jsonObject.put("accountCode", accountCode);
	                    jsonObject.put("userCode", inKiln_userCode);
	                    jsonObject.put("userPassword", userPassword);
	                    jsonObject.put("sessionKey", sessionKey);
	                    jsonObject.put("procedureID", proId);
	                    JSONArray productionDataEntitys = new JSONArray();
	                    JSONObject object5 = new JSONObject();
	                    object5.put("UserID", userID);
	                    object5.put("UserCode", userCode);
	                    object5.put("UserName", userName);
	                    object5.put("KilnCarCode", kilnCarCode);
	                    productionDataEntitys.put(object5);
	                    jsonObject.put("productionDataEntitys", productionDataEntitys);
	                    client = new WebClient();
	                    // The raw reply is passed on without parsing; handler case 2 reads its
	                    // Status and out_errMsg.
	                    String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.ADD_WORK_PIECE, jsonObject.toString(), "application/json");
	                    message = new Message();
	                    message.what = 2;
	                    Bundle b = new Bundle();
	                    b.putString("Saveresult", result);
	                    message.setData(b);
	                    handler.sendMessage(message);//发送网络请求数据
	                }catch (JSONException e) {
	                    e.printStackTrace();
	                    // Build and network failures go to saveValidHandler, which enables the
	                    // save button again.
	                    Message m = new Message();
	                    m.what = 0;
	                    Bundle b = new Bundle();
	                    b.putString("message", "json数据异常");
	                    m.setData(b);
	                    saveValidHandler.sendMessage(m);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                    Message m = new Message();
	                    m.what = 0;
	                    Bundle b = new Bundle();
	                    b.putString("message", "网络连接异常");
	                    m.setData(b);
	                    saveValidHandler.sendMessage(m);
	                }
				}
	        }
	    }

		/**
		 * 验证生产工号
		 *
		 */
		private class UserRunnable implements Runnable {
			/**
			 * The scanned or typed work number, used only in mode 1.
			 */
			String workno;//传入参数

			public UserRunnable() {
			}

			public UserRunnable(String workno) {
				this.workno = workno;
			}

			@Override
			public void run() {
				try {
					jsonObject = new JSONObject();
					// Modes 1 and 2 differ only in procedureUserCode: the entered work number or
					// the logged-in account code; mode 3 sends an empty object.
					switch (collectType) {
						case 1:
							jsonObject.put("accountCode", accountCode);
							jsonObject.put("userCode", inKiln_userCode);
							jsonObject.put("userPassword", userPassword);
							jsonObject.put("sessionKey", sessionKey);
							jsonObject.put("procedureID", proId);
							jsonObject.put("procedureUserCode", workno);
							break;
						case 2:
							jsonObject.put("accountCode", accountCode);
							jsonObject.put("userCode", inKiln_userCode);
							jsonObject.put("userPassword", userPassword);
							jsonObject.put("sessionKey", sessionKey);
							jsonObject.put("procedureID", proId);
							jsonObject.put("procedureUserCode", inKiln_userCode);
							break;
						case 3:
							break;
					}
					client = new WebClient();
					// The reply goes to handler as what 0, where worknovalid and the operator
					// fields are set.
					String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.PRODUCER_NO_VALID, jsonObject.toString(), "application/json");
					message = new Message();
					message.what = 0;
					Bundle b = new Bundle();
					b.putString("worknoResult", result);
					message.setData(b);
					handler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
					// Build and network failures both go to exceptionHandler as what 0, which
					// reopens the form.
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("message", "json数据异常");
					m.setData(b);
					exceptionHandler.sendMessage(m);
				} catch (Exception e) {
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

	    /**
	     * Handles upload failures that happen before any reply: it stops the worker, clears the
	     * work number in mode 1, toasts and enables save again. kilnCodeIsValid is left unchanged,
	     * so the same car can be saved again without a new check.
	     */
	    Handler saveValidHandler =  new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case 0://上传异常
	                    ProcessDialogUtils.closeProgressDilog();
	                    if(mHandler!= null){
	                        mHandler.removeCallbacksAndMessages(null);//执行完成后关闭线程
	                        mHandler.getLooper().quit();
	                    }
						if(collectType == 1){
							tvUserCode.setEnabled(true);
							tvUserCode.setText("");
							tvUserCode.setFocusable(true);
							tvUserCode.setFocusableInTouchMode(true);
							tvUserCode.requestFocus();
							tvUserCode.findFocus();
							tvUserCode.setFilters(new InputFilter[]{new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
									return null;
								}
							}});
						}
	                    String message = msg.getData().getString("message");
	                    CustomToast.showToast(getApplicationContext(), message, 2000);
	                    btnSave.setEnabled(true);
	                    break;
	            }
	        }
	    };

	    /**
	     * Upper-cases the kiln code captured by the text watcher; setSelection puts the cursor at
	     * the end of the rewritten text.
	     */
	    Runnable KilnCodeUpperCase = new Runnable() {

	        @Override
	        public void run() {
	            kilnEdt.setText(kilnCodeUpper.toUpperCase());
	            kilnEdt.setSelection(kilnCodeUpper.length());
	        }
	    };

	    /**
	     * Upper-cases the captured work number and moves the cursor to its end; the rewrite also
	     * passes through the work number text watcher.
	     */
	    Runnable UpperCase = new Runnable() {

		    @Override
		    public void run() {
			tvUserCode.setText(user.toUpperCase());
			tvUserCode.setSelection(user.length());
		    }
	    };

	    /**
	     * 判断窑车号是否有效
	     */
	    private Runnable kincarNoRunnable = new Runnable() {

	        // Sends the login values, procedure id, model type and combined kilnCarCode to
	        // KILN_CAR_NO_VALID. The raw reply goes to handler as what 1, and any failure goes to
	        // exceptionHandler as what 1.
	        @Override
	        public void run() {
	            try {
	        	JSONObject jsonObject1 = new JSONObject();
	    		jsonObject1.put("accountCode", accountCode);
	    	    jsonObject1.put("userCode", inKiln_userCode);
	    	    jsonObject1.put("userPassword", userPassword);
	    	    jsonObject1.put("sessionKey", sessionKey);
	    	    jsonObject1.put("pProcedureId", proId);
	    	    jsonObject1.put("modelType", modelType);
	    	    jsonObject1.put("kilnCarCode", kilnCarCode);
	    	    client = new WebClient();
	    	    String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.KILN_CAR_NO_VALID, jsonObject1.toString(), "application/json");
	                message = new Message();
	                message.what = 1;
	                Bundle b = new Bundle();
	                b.putString("kincarResult", result);
	                message.setData(b);
	                handler.sendMessage(message);
	            }catch (JSONException e) {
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
	    };


}
