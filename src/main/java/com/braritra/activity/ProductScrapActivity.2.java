package com.braritra.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.braritra.adapter.DefectFinesSpinnerAdapter;
import com.braritra.adapter.DutyPersonAdapter;
import com.braritra.adapter.DutySpinnerAdapter;
import com.braritra.adapter.ScrapReasonSpinnerAdapter;
import com.braritra.model.DefectFines;
import com.braritra.model.DutyPerson;
import com.braritra.model.Goods;
import com.braritra.model.GroutingLine;
import com.braritra.model.GroutingUser;
import com.braritra.model.ResponsibilityProcedure;
import com.braritra.model.ScrapProductionLine;
import com.braritra.model.ScrapReason;
import com.braritra.model.WorkNo;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductScrapActivity extends Activity {
	private EditText barcodeEdt;
	private TextView completeProcedureTxt;
	private Spinner scrapProcedureSpinner,auditSpinner,scrapReasonSpinner; 
	private ResponsibilityProcedure procedure;
	int procedureId;
	int responProcedureId;
	private TextView productCode,dateEdt,barcodeTxt;
	private TextView groutingLineView, mouldCodeView, productLine, groutingUserCodeView;
	private EditText scrapFinesEdt,worknoEdt,memoEdt; 
	private Button send, updateBtn;
	private View listlin;
	/**
	 * Because this field is static, it is shared by every instance of this activity and keeps its
	 * view reference until it is reassigned.
	 */
	public static  MyListView dutypersonLstView;
	private GroutingLine groutingLine = null;
	private String groutingMouldCode;
	private ScrapProductionLine spl = null;
	private ResponsibilityProcedure completeProcedure;
	private Goods goods = null;
	private List<ScrapReason> scrapReasonList = null;
	private List<ResponsibilityProcedure> scrapProcedurelist = null;
	private List<DutyPerson> dutypersonList;
	private DutySpinnerAdapter dutySpinnerAdapter = null;
	private ScrapReasonSpinnerAdapter scrapReasonAdapter = null;
	private DutyPersonAdapter dutypersonAdapter = null;
	private GroutingUser groutingUser = null;
	private int ResponType = 0;
	private List<DefectFines> auditList = null;
	private DefectFinesSpinnerAdapter auditadapter = null;
	/**
	 * This stays -1 unless it is set elsewhere. "add" mode replaces it with the stored id, or 0
	 * when none is stored.
	 */
	private int auditStatus = -1;
	private String operationFlag, barcode, scrapReason,scrapFines,memo;
	private String selectedDate;
	private ScrapReason sr;
	private DefectFines df;
	private List<DutyPerson> originalDutyPersonList = null;
	private SharedPreferences preferences;
	private WorkNo wn;
	private Handler mHandler;
	private boolean flag = false;
	// Handles the results of the background requests and refreshes the scrap form.
	Handler saveHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 1 fills the form after a lookup, 3 and 8 load duty persons, 4 is the
			// save reply, 5 the update reply, 6 an error text, and 9 shows the duty persons
			// already held.
			switch(msg.what){
			case 1:
				Bundle b = msg.getData();
				flag = false;
				ProcessDialogUtils.closeProgressDilog();
				// This drops anything still queued on mHandler and quits its looper, so nothing
				// further runs there once this reply is handled.
				if(mHandler != null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String barcode = b.getString("barcode");
				ResponType = b.getInt("ResponType");
				barcodeTxt.setText(barcode);
				// goods, groutingLine and groutingUser are read without null checks, so all three
				// must be set before message 1 is sent. Only spl may be null.
				String productCodeValue = goods.getGoodsCode();
				String groutingLineNameValue = groutingLine.getGroutingLineName();
				groutingLineView.setText(groutingLineNameValue);
				String groutingUserCodeValue = groutingUser.getGroutingUserCode();
				groutingUserCodeView.setText(groutingUserCodeValue);
				mouldCodeView.setText(groutingMouldCode);
				 productCode.setText(productCodeValue);
				if(spl != null){
					String productLineNameValue = spl.getProductLineName();
					productLine.setText(productLineNameValue);
				}
				if(scrapProcedurelist != null && scrapProcedurelist.size() > 0){
					 dutySpinnerAdapter = new DutySpinnerAdapter(ProductScrapActivity.this, scrapProcedurelist);
					 scrapProcedureSpinner.setAdapter(dutySpinnerAdapter);
					 scrapProcedureSpinner.setEnabled(true);
					 // operationFlag must be non-null here, since equals is called on it. A value
					 // other than "add" or "update" skips both mode branches.
					 if(operationFlag.equals("add")){
						 if(completeProcedure != null){
							 completeProcedureTxt.setText(completeProcedure.getDutyProcedureName());
						 }
					 }
				}
				 if(auditList != null && auditList.size() > 0){
					 auditadapter = new DefectFinesSpinnerAdapter(ProductScrapActivity.this, auditList);
					 auditSpinner.setAdapter(auditadapter);
					 auditSpinner.setEnabled(true);
				 }
				 if(operationFlag.equals("add")){
					 ProcessDialogUtils.closeProgressDilog();
					if(auditList != null && auditList.size() > 0){
						// This preselects the audit status stored after the last successful save.
						// When none was stored, 0 is looked up.
						auditStatus = preferences.getInt("auditStatusId", 0);
						int index = CommonUtil.getAuditStatusIndexById(auditStatus, auditList);
						auditSpinner.setSelection(index);
					}
					 // In "add" mode the date always starts as today.
					 selectedDate = CommonUtil.getCurrentDate();
					 dateEdt.setText(selectedDate);
					 worknoEdt.setEnabled(true);
					 worknoEdt.setFocusable(true);
					 worknoEdt.setFocusableInTouchMode(true);
					 scrapFinesEdt.setEnabled(true);
					 scrapFinesEdt.setFocusable(true);
					 scrapFinesEdt.setFocusableInTouchMode(true);
					 // a filter that returns null keeps the typed text unchanged
					 scrapFinesEdt.setFilters(new InputFilter[] {new InputFilter() {
						 @Override
						 public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
							 return null;
						 }
					 }});
					 memoEdt.setEnabled(true);
					 memoEdt.setFocusable(true);
					 memoEdt.setFocusableInTouchMode(true);
				 }
				 if(scrapReasonList != null && scrapReasonList.size() > 0){
					 scrapReasonAdapter = new ScrapReasonSpinnerAdapter(ProductScrapActivity.this, scrapReasonList);
					 scrapReasonSpinner.setAdapter(scrapReasonAdapter);
					 scrapReasonSpinner.setEnabled(true);
				 }
				 if(operationFlag.equals("add")){
					 // This preselects the reason stored after the last successful save. When none
					 // was stored, the prompt text is looked up.
					 scrapReason = preferences.getString("scrapReason", "请选择损坏原因");
					 int index = CommonUtil.getScrapReasonIndex(scrapReason, scrapReasonList);
					 scrapReasonSpinner.setSelection(index);
				 }
				 if(operationFlag.equals("update")){
					
					 if(auditList != null && auditList.size() > 0){
						 int index = CommonUtil.getAuditStatusIndexById(auditStatus, auditList);
						 auditSpinner.setSelection(index);
					 }
					 if(!TextUtils.isEmpty(selectedDate)){
						 // Dates containing "/" and dates containing "-" go through different
						 // converters. Any other form is shown as received.
						 if(selectedDate.contains("/")){
							 selectedDate  = CommonUtil.dateStringConverter(selectedDate);
						 }else if(selectedDate.contains("-")){
							 selectedDate = CommonUtil.commonDateConverter(selectedDate);
						 }
					     dateEdt.setText(selectedDate);
					 }
					 if(!TextUtils.isEmpty(scrapReason) && scrapReasonList != null && scrapReasonList.size() > 0){
						 int index = CommonUtil.getScrapReasonIndex(scrapReason, scrapReasonList);
						 scrapReasonSpinner.setSelection(index);
					 }
				 		if(scrapProcedurelist != null && scrapProcedurelist.size() > 0){
				 			 int index = CommonUtil.getResponsibilityProcedureIndexById(responProcedureId, scrapProcedurelist);
							 scrapProcedureSpinner.setSelection(index);
							  completeProcedure = CommonUtil.getCompleteResonsibilityProcedureById(procedureId, scrapProcedurelist);
							  completeProcedureTxt.setText(completeProcedure.getDutyProcedureName());
				 		}
					 // The text "null" counts as no user code, so the work number and the fields
					 // below keep their current state.
					 if(wn != null && !wn.getUserCode().equals("null")){
						 // With responProcedureId 0, duty persons are shown only if the list is
						 // non-empty. The other branch needs a selected procedure and then shows
						 // dutypersonList without checking it.
						 if(responProcedureId == 0){
							 worknoEdt.setText(wn.getUserCode());
							 if(dutypersonList != null && dutypersonList.size() > 0){
								 dutypersonAdapter = new DutyPersonAdapter(ProductScrapActivity.this, dutypersonList);
								 dutypersonLstView.setAdapter(dutypersonAdapter);
								 dutypersonLstView.requestFocus();
								 dutypersonLstView.findFocus();
							 }
							 listlin.setVisibility(View.VISIBLE);
							 barcodeEdt.setEnabled(true);
							 barcodeEdt.setText("");
							 barcodeEdt.setFocusable(true);
							 barcodeEdt.setFocusableInTouchMode(true);
							 barcodeEdt.requestFocus();
							 barcodeEdt.findFocus();
							 // setFilters replaces the whole filter array here as well.
							 // BarcodeMaxLength is called afterwards.
							 barcodeEdt.setFilters(new InputFilter[] {new InputFilter() {
								 @Override
								 public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
									 return null;
								 }
							 }});
							 CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
							 worknoEdt.setEnabled(true);
							 worknoEdt.setFocusable(true);
							 worknoEdt.setFocusableInTouchMode(true);
							 scrapFinesEdt.setEnabled(true);
							 scrapFinesEdt.setFocusable(true);
							 scrapFinesEdt.setFocusableInTouchMode(true);
							 scrapFinesEdt.setFilters(new InputFilter[] {new InputFilter() {
								 @Override
								 public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
									 return null;
								 }
							 }});
							 // A fine of "0.0" is shown as an empty field. scrapFines must be
							 // non-null, since equals is called on it.
							 if(scrapFines.equals("0.0")){
								 scrapFinesEdt.setText("");
							 }else{
								 scrapFinesEdt.setText(scrapFines);
							 }
							 // The text "null" counts as no memo, the same as an empty string.
							 if(!TextUtils.isEmpty(memo) && !memo.equals("null")){
								 memoEdt.setText(memo);
							 }
							 memoEdt.setEnabled(true);
							 memoEdt.setFocusable(true);
							 memoEdt.setFocusableInTouchMode(true);
						 }else{
							 procedure = (ResponsibilityProcedure)scrapProcedureSpinner.getSelectedItem();
							 if(procedure != null){
								 worknoEdt.setText(wn.getUserCode());
								 barcodeEdt.setEnabled(true);
								 barcodeEdt.setText("");
								 barcodeEdt.setFocusable(true);
								 barcodeEdt.setFocusableInTouchMode(true);
								 barcodeEdt.requestFocus();
								 barcodeEdt.findFocus();
								 barcodeEdt.setFilters(new InputFilter[] {new InputFilter() {
									 @Override
									 public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
										 return null;
									 }
								 }});
								 CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
								 scrapFinesEdt.setEnabled(true);
								 scrapFinesEdt.setText("");
								 scrapFinesEdt.setFocusable(true);
								 scrapFinesEdt.setFocusableInTouchMode(true);
								 scrapFinesEdt.setFilters(new InputFilter[] {new InputFilter() {
									 @Override
									 public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
										 return null;
									 }
								 }});
								 if(scrapFines.equals("0.0")){
									 scrapFinesEdt.setText("");
								 }else{
									 scrapFinesEdt.setText(scrapFines);
								 }
								 if(!TextUtils.isEmpty(memo)  && !memo.equals("null")){
									 memoEdt.setText(memo);
								 }
								 memoEdt.setEnabled(true);
								 memoEdt.setFocusable(true);
								 memoEdt.setFocusableInTouchMode(true);
								 
								 dutypersonAdapter = new DutyPersonAdapter(ProductScrapActivity.this, dutypersonList);
								 dutypersonLstView.setAdapter(dutypersonAdapter);
								 dutypersonLstView.requestFocus();
								 dutypersonLstView.findFocus();
								 listlin.setVisibility(View.VISIBLE);
							 }else{
								 ProcessDialogUtils.closeProgressDilog();
							 }
						 }
					 }
					
				 }
				
				// Each mode shows only its own button: send for "add", updateBtn for "update".
				if(operationFlag.equals("add")){
					ProcessDialogUtils.closeProgressDilog();
					send.setVisibility(View.VISIBLE);
					updateBtn.setVisibility(View.GONE);
					barcodeEdt.setEnabled(true);
					barcodeEdt.setText("");
					barcodeEdt.setFocusable(true);
					barcodeEdt.setFocusableInTouchMode(true);
					barcodeEdt.requestFocus();
					barcodeEdt.findFocus();
					// setFilters replaces the whole filter array, so any filter set by an earlier
					// call is dropped. BarcodeMaxLength is applied after it.
					barcodeEdt.setFilters(new InputFilter[] {new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
							return null;
						}
					}});
					CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
				}else if(operationFlag.equals("update")){
					updateBtn.setVisibility(View.VISIBLE);
					send.setVisibility(View.GONE);
				}
				break;
			case 3:
				Bundle bundle = msg.getData();
				String dutyResult = bundle.getString("result");
				ProcessDialogUtils.closeProgressDilog();
				try {
					JSONObject root = new JSONObject(dutyResult);
					// Each reply is wrapped as {"d": {Status, Message, Result}}. Status 0 is
					// handled as success, and any other value is shown together with Message.
					JSONObject objectd = (JSONObject)root.opt("d");
					int statusValue = objectd.optInt("Status");
					String messageValue = objectd.optString("Message");
					if(statusValue == 0){
					dutypersonList = new ArrayList<DutyPerson>();
					String jsonobject = objectd.optString("Result");
					// Result carries the array as JSON text, so it is read with optString and
					// parsed a second time. If that parse throws, dutypersonList is left as the
					// new empty list and the list view is not updated.
					JSONArray jarray = new JSONArray(jsonobject);
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject jo = (JSONObject)jarray.opt(i);
						DutyPerson dp = new DutyPerson();
						// optDouble followed by an int cast takes 12 and 12.0 alike. A missing or
						// non-numeric field gives NaN, and (int)NaN is 0, so that staff or job id
						// becomes 0 instead of failing.
						int staffIdValue = (int)jo.optDouble("STAFFID");
						dp.setStaffId(staffIdValue);
						String staffNameValue = jo.optString("STAFFNAME");
						dp.setStaffName(staffNameValue);
						String staffCodeValue = jo.optString("STAFFCODE");
						dp.setStaffCode(staffCodeValue);
						int uJobsIdValue = (int)jo.optDouble("UJOBSID");
						dp.setuJobsId(uJobsIdValue);
						String uJobsNameValue = jo.optString("UJOBSNAME");
						dp.setuJobsName(uJobsNameValue);
						int staffStatusValue = (int)jo.optDouble("STAFFSTATUS");
						dp.setStaffStatus(staffStatusValue);
						int jobsIdVaue = (int)jo.optDouble("JOBS");
						dp.setsJobsId(jobsIdVaue);
						String jobsNameValue = jo.optString("JOBSNAME");
						dp.setJobsName(jobsNameValue);
						dp.setCheckStatus(false);
						dutypersonList.add(dp);
					}
					if(mHandler != null){
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					dutypersonAdapter = new DutyPersonAdapter(ProductScrapActivity.this, dutypersonList);
					dutypersonLstView.setAdapter(dutypersonAdapter);
					dutypersonLstView.requestFocus();
					dutypersonLstView.findFocus();
					listlin.setVisibility(View.VISIBLE);
				}else{
					CommonUtil.setDefault(2, getApplicationContext());
					CommonUtil.showAlertDialog(statusValue, messageValue, ProductScrapActivity.this);
					if(mHandler != null){
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				Bundle bun = msg.getData();
				String saveResult = bun.getString("result");
				ProcessDialogUtils.closeProgressDilog();
				try {
					JSONObject root = new JSONObject(saveResult);
					JSONObject objectd = (JSONObject)root.opt("d");
					int statusValue = objectd.optInt("Status");
					String messageValue = objectd.optString("Message");
					// send and flag are reset once the reply parses and before Status is checked,
					// so the button is usable again whatever the Status.
					send.setEnabled(true);
					flag = false;
					if(statusValue == 0){
					String resultValue = objectd.optString("Result");
					// Result is read as an integer count. Any value above 0 is success; 0 or below
					// shows the failure toast and leaves the form filled.
					int processResultValue = Integer.parseInt(resultValue);
					if(processResultValue > 0){
						CommonUtil.playSound(getApplicationContext());
						CustomToast.showToast(getApplicationContext(),"上传成功",2000);
						if(mHandler != null){
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						 SharedPreferences.Editor editor = preferences.edit();
							// These two values are preselected by the next "add" load. df and sr
							// are dereferenced here, so both must hold the current selections
							// before message 4 arrives.
							editor.putInt("auditStatusId", df.getDefectFinesId());
							editor.putString("scrapReason", sr.getDictionaryValue());
							editor.commit();
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();
						barcodeEdt.setFilters(new InputFilter[] {new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
								return null;
							}
						}});
						CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						completeProcedureTxt.setText("");
						productCode.setText("");
						barcodeTxt.setText("");
						productLine.setText("");
						groutingLineView.setText("");
						mouldCodeView.setText("");
						groutingUserCodeView.setText("");
						dateEdt.setText("");
						scrapFinesEdt.setText("");
						worknoEdt.setText("");
						if(dutypersonList != null && dutypersonList.size() > 0){
							// Calling removeAll with the list itself empties it, while the same
							// list object stays referenced.
							dutypersonList.removeAll(dutypersonList);
							dutypersonAdapter.notifyDataSetChanged();
						}
					     listlin.setVisibility(View.GONE);
					     // getSelectedItem is non-null only while the spinner has items, so an
					     // already empty spinner is left alone.
					     if(scrapReasonSpinner.getSelectedItem() != null){
					    	 if(scrapReasonAdapter != null){
					    		 // Clearing the list and notifying the adapter empties the
					    		 // spinner. It stays disabled until message 1 builds a new
					    		 // adapter.
					    		 scrapReasonList.clear();
					    		 scrapReasonAdapter.notifyDataSetChanged();
					    	 }
					    	 scrapReasonSpinner.setEnabled(false);
					     }
					     if(auditSpinner.getSelectedItem() != null){
					    	 if(auditadapter != null){
					    		 auditList.clear();
					    		 auditadapter.notifyDataSetChanged();
					    	 }
					    	 auditSpinner.setEnabled(false);
					     }
					     if(scrapProcedureSpinner.getSelectedItem() != null){
					    	 if(dutySpinnerAdapter != null){
					    		 scrapProcedurelist.clear();
					    		 dutySpinnerAdapter.notifyDataSetChanged();
					    	 }
					    	 scrapProcedureSpinner.setEnabled(false);
					     }
					     memoEdt.setText("");
					}else{
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();
						barcodeEdt.setFilters(new InputFilter[] {new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
								return null;
							}
						}});
						CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						CustomToast.showToast(getApplicationContext(),"上传失败",2000);
					}
				}else{
					CommonUtil.setDefault(2, getApplicationContext());
					CommonUtil.showBarCodeAlertDialog(statusValue, messageValue,ProductScrapActivity.this,barcodeEdt, null, null);
					if(mHandler != null){
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 5:
				Bundle bun1 = msg.getData();
				String updateResult = bun1.getString("result");
				ProcessDialogUtils.closeProgressDilog();
				// The button is re-enabled before parsing, so it comes back even when the reply is
				// not valid JSON.
				updateBtn.setEnabled(true);
				flag = false;
				try {
					JSONObject root = new JSONObject(updateResult);
					JSONObject objectd = (JSONObject)root.opt("d");
					int statusValue = objectd.optInt("Status");
					String messageValue = objectd.optString("Message");
					if(mHandler != null){
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					if(statusValue == 0){
					 String resultValue = objectd.optString("Result");
					// Result is compared as text. "1" clears the form, "0" keeps it and shows the
					// failure toast, and any other value changes nothing beyond closing the
					// dialog.
					if(resultValue.equals("1")){
						CommonUtil.playSound(getApplicationContext());
						CustomToast.showToast(getApplicationContext(),"上传成功",2000);
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();
						barcodeEdt.setFilters(new InputFilter[] {new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
								return null;
							}
						}});
						CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						completeProcedureTxt.setText("");
				        productCode.setText("");
				        productLine.setText("");
				        barcodeTxt.setText("");
				        groutingLineView.setText("");
						mouldCodeView.setText("");
						groutingUserCodeView.setText("");
						dateEdt.setText("");
						scrapFinesEdt.setText("");
						worknoEdt.setText("");
						if(dutypersonList != null && dutypersonList.size() > 0){
							dutypersonList.removeAll(dutypersonList);
							dutypersonAdapter.notifyDataSetChanged();
						}
					     listlin.setVisibility(View.GONE);
					     if(scrapReasonSpinner.getSelectedItem() != null){
					    	 if(scrapReasonAdapter != null){
					    		 scrapReasonList.clear();
					    		 scrapReasonAdapter.notifyDataSetChanged();
					    	 }
					    	 scrapReasonSpinner.setEnabled(false);
					     }
					     if(scrapProcedureSpinner.getSelectedItem() != null){
					    	 if(dutySpinnerAdapter != null){
					    		 scrapProcedurelist.clear();
					    		 dutySpinnerAdapter.notifyDataSetChanged();
					    	 }
					    	 scrapProcedureSpinner.setEnabled(false);
					     }
					     if(auditSpinner.getSelectedItem() != null){
					    	 if(auditadapter != null){
					    		 auditList.clear();
					    		 auditadapter.notifyDataSetChanged();
					    	 }
					    	 auditSpinner.setEnabled(false);
					     }
					     memoEdt.setText("");
					     // After an update succeeds, the original duty persons are dropped, so a
					     // later message 8 shows its fresh list without CompareDutyPersonList.
					     if(originalDutyPersonList != null && originalDutyPersonList.size() > 0){
					    	 originalDutyPersonList.removeAll(originalDutyPersonList);
					     }
					}else if(resultValue.equals("0")){
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();
						barcodeEdt.setFilters(new InputFilter[] {new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
								return null;
							}
						}});
						CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						CustomToast.showToast(getApplicationContext(),"上传失败",2000);
					}
				}else{
					CommonUtil.setDefault(2, getApplicationContext());
					CommonUtil.showBarCodeAlertDialog(statusValue, messageValue, ProductScrapActivity.this, barcodeEdt, null, null);
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 6:
				ProcessDialogUtils.closeProgressDilog();
				Bundle bun2 = msg.getData();
				String message = bun2.getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				CustomToast.showToast(getApplicationContext(), message, 2000);
				if(mHandler != null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// After an error, the barcode and fine are cleared for a new entry, while the work
				// number and memo keep their text.
				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				barcodeEdt.setFilters(new InputFilter[] {new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				}});
				CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
				scrapFinesEdt.setEnabled(true);
				scrapFinesEdt.setText("");
				scrapFinesEdt.setFocusable(true);
				scrapFinesEdt.setFocusableInTouchMode(true);
				scrapFinesEdt.setFilters(new InputFilter[] {new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				}});
				 worknoEdt.setEnabled(true);
				 worknoEdt.setFocusable(true);
				 worknoEdt.setFocusableInTouchMode(true);
				 memoEdt.setEnabled(true);
		     	 memoEdt.setFocusable(true);
		     	 memoEdt.setFocusableInTouchMode(true);
				break;
			case 8:
				Bundle bun4 = msg.getData();
				String dutyAndAtfResult = bun4.getString("result");
				ProcessDialogUtils.closeProgressDilog();
				try {
					JSONObject root = new JSONObject(dutyAndAtfResult);
					JSONObject objectd = (JSONObject)root.opt("d");
					int statusValue = objectd.optInt("Status");
					String messageValue = objectd.optString("Message");
					if(statusValue == 0){
					dutypersonList = new ArrayList<DutyPerson>();
					String jsonobject = objectd.optString("Result");
					JSONArray jarray = new JSONArray(jsonobject);
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject jo = (JSONObject)jarray.opt(i);
						DutyPerson dp = new DutyPerson();
						int staffIdValue = (int)jo.optDouble("STAFFID");
						dp.setStaffId(staffIdValue);
						String staffNameValue = jo.optString("STAFFNAME");
						dp.setStaffName(staffNameValue);
						String staffCodeValue = jo.optString("STAFFCODE");
						dp.setStaffCode(staffCodeValue);
						int uJobsIdValue = (int)jo.optDouble("UJOBSID");
						dp.setuJobsId(uJobsIdValue);
						String uJobsNameValue = jo.optString("UJOBSNAME");
						dp.setuJobsName(uJobsNameValue);
						int staffStatusValue = (int)jo.optDouble("STAFFSTATUS");
						dp.setStaffStatus(staffStatusValue);
						int jobsIdVaue = (int)jo.optDouble("JOBS");
						dp.setsJobsId(jobsIdVaue);
						String jobsNameValue = jo.optString("JOBSNAME");
						dp.setJobsName(jobsNameValue);
						dp.setCheckStatus(false);
						dutypersonList.add(dp);
					}
					// The comparison runs only when original duty persons are held; otherwise the
					// fresh list is shown unchanged.
					if(originalDutyPersonList != null && originalDutyPersonList.size() > 0){
						dutypersonList = CommonUtil.CompareDutyPersonList(originalDutyPersonList, dutypersonList);
					 }
					if(mHandler != null){
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					dutypersonAdapter = new DutyPersonAdapter(ProductScrapActivity.this, dutypersonList);
					dutypersonLstView.setAdapter(dutypersonAdapter);
					dutypersonLstView.requestFocus();
					dutypersonLstView.findFocus();
					listlin.setVisibility(View.VISIBLE);
					barcodeEdt.setEnabled(true);
					barcodeEdt.setText("");
					barcodeEdt.setFocusable(true);
					barcodeEdt.setFocusableInTouchMode(true);
					barcodeEdt.requestFocus();
					barcodeEdt.findFocus();
					barcodeEdt.setFilters(new InputFilter[] {new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
							return null;
						}
					}});
					CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
					 worknoEdt.setEnabled(true);
					 worknoEdt.setFocusable(true);
					 worknoEdt.setFocusableInTouchMode(true);
					 scrapFinesEdt.setEnabled(true);
					 scrapFinesEdt.setFocusable(true);
					 scrapFinesEdt.setFocusableInTouchMode(true);
					 scrapFinesEdt.setFilters(new InputFilter[] {new InputFilter() {
						 @Override
						 public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
							 return null;
						 }
					 }});
					 if(scrapFines.equals("0.0")){
						 scrapFinesEdt.setText("");
					 }else{
						 scrapFinesEdt.setText(scrapFines);
					 }
					 if(!TextUtils.isEmpty(memo)  && !memo.equals("null")){
						 memoEdt.setText(memo);
					 }
					 memoEdt.setEnabled(true);
			    	 memoEdt.setFocusable(true);
			    	 memoEdt.setFocusableInTouchMode(true);
				}else{
					CommonUtil.setDefault(2, getApplicationContext());
					// The scrap dialog receives all four edit fields, unlike the barcode dialog
					// used for messages 4 and 5.
					CommonUtil.showScrapBarCodeAlertDialog(statusValue, messageValue,ProductScrapActivity.this,barcodeEdt, worknoEdt, scrapFinesEdt, memoEdt);
					if(mHandler != null){
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				case 9:
					ProcessDialogUtils.closeProgressDilog();
					if(mHandler != null){
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					// This reuses the duty persons already held without parsing a reply, so wn and
					// dutypersonList must be set.
					worknoEdt.setText(wn.getUserCode());
					dutypersonAdapter = new DutyPersonAdapter(ProductScrapActivity.this, dutypersonList);
					dutypersonLstView.setAdapter(dutypersonAdapter);
					dutypersonLstView.requestFocus();
					dutypersonLstView.findFocus();
					listlin.setVisibility(View.VISIBLE);
				
				break;
			}
		}
		
	};

	
}
