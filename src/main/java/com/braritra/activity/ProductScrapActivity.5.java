package com.braritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.braritra.R;
import com.braritra.adapter.DefectFinesSpinnerAdapter;
import com.braritra.adapter.DutyPersonAdapter;
import com.braritra.adapter.DutySpinnerAdapter;
import com.braritra.adapter.ScrapReasonSpinnerAdapter;
import com.braritra.model.DefectFines;
import com.braritra.model.DutyPerson;
import com.braritra.model.ResponsibilityProcedure;
import com.braritra.model.ScrapReason;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import java.util.List;

/**
 * 废品录入
 * 
 */
public class ProductScrapActivity extends Activity {
	// 条码号输入框 控件
	private EditText barcodeEdt;
	// 条码号
	private String barcode;
	private TextView barcodeTxt, completeProcedureTxt, productCode,
			productLine, groutingLineView, mouldCodeView,
			groutingUserCodeView;
	// 部门责任
	private List<ResponsibilityProcedure> scrapProcedurelist = null;
	private DutySpinnerAdapter dutySpinnerAdapter = null;
	// 责任人员Adapter
	private List<DutyPerson> checkedDutyPersonList = null;
	private DutyPersonAdapter dutypersonAdapter =  null;
	// 废品罚款
	private List<DefectFines> auditList = null;
	private DefectFinesSpinnerAdapter auditadapter;
	// 录入时间
	private TextView dateEdt;
	// 罚款金额
	private EditText scrapFinesEdt;
	// 工号
	private EditText worknoEdt;
	// 人员
	private List<DutyPerson> dutypersonList;
	// 废品原因
	private ScrapReasonSpinnerAdapter scrapReasonAdapter;
	// 备注
	private EditText memoEdt;
	private List<ScrapReason> scrapReasonList;
	// 等待线程
	private Handler mHandler = null;
	/**
	 * One shared object, handed to every BarcodeRunnable.
	 */
	private Object obj = new Object();

	/**
	 * Every lookup resets the shared configuration to defaults, so resources resolve with a font
	 * scale of 1 whatever the system setting is.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.product_scrap, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The scanned text goes into whichever view holds focus, so that view must be an EditText
		// or the cast fails.
		if (requestCode == 102 && resultCode == RESULT_OK) {
			String text = data.getExtras().getString("result");
			View rootview = getWindow().getDecorView();
			EditText v = (EditText) rootview.findFocus();
			int id = v.getId();
			v.setText(text);
			v.setSelection(text.length());
			switch (id) {
			case R.id.barcode_txt:
				barcode = v.getText().toString();
				ProcessDialogUtils.showProcessDialog(ProductScrapActivity.this);
				// A non-numeric code closes the progress dialog and clears the barcode field
				// before any other field is touched.
				if(!CommonUtil.isNumber(barcode)){
					//不是数字，无效条码号
					ProcessDialogUtils.closeProgressDilog();
					CustomToast.showToast(getApplicationContext(), barcode+"格式不匹配", 2000);
					barcodeEdt.setText("");
					barcodeEdt.setFocusable(true);
					barcodeEdt.requestFocus();
					return;
				}
				// Clear every field and list left over from the previous barcode so stale data
				// never shows beside the new one.
				barcodeTxt.setText("");
				completeProcedureTxt.setText("");
				productCode.setText("");
				productLine.setText("");
				groutingLineView.setText("");
				mouldCodeView.setText("");
				groutingUserCodeView.setText("");
				if(dutySpinnerAdapter!=null){
					if(scrapProcedurelist!=null&&scrapProcedurelist.size()>0){
						scrapProcedurelist.clear();
					}
					dutySpinnerAdapter.notifyDataSetChanged();
				}
				if(auditadapter!=null){
					if(auditList!=null&&auditList.size()>0){
						auditList.clear();
					}
					auditadapter.notifyDataSetChanged();
				}
				dateEdt.setText("");
				scrapFinesEdt.setText("");
				scrapFinesEdt.setEnabled(false);
				scrapFinesEdt.setFocusable(false);
				scrapFinesEdt.setFocusableInTouchMode(false);
				// Makes the field refuse edits: a deletion (empty source) puts the removed text
				// back, and any insertion is replaced by nothing.
				scrapFinesEdt.setFilters(new InputFilter[] { new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						if (source.length() < 1) {//source.length() == 0
							return dest.subSequence(dstart, dend);
						}
						return "";
					}
				} });
				// 清空变量
				worknoEdt.setText("");
				worknoEdt.setEnabled(false);
				worknoEdt.setFocusable(false);
				if(dutypersonAdapter!=null){
					if(dutypersonList!=null&&dutypersonList.size()>0){
						dutypersonList.clear();
					}
					if(checkedDutyPersonList!=null&&checkedDutyPersonList.size()>0){
						checkedDutyPersonList.clear();
					}
					dutypersonAdapter.notifyDataSetChanged();
				}
				if(scrapReasonAdapter!=null){
					if(scrapReasonList!=null&&scrapReasonList.size()>0){
						scrapReasonList.clear();
					}
					scrapReasonAdapter.notifyDataSetChanged();
				}
				memoEdt.setText("");
				memoEdt.setEnabled(false);
				memoEdt.setFocusable(false);
				memoEdt.setFocusableInTouchMode(false);
				// 查询期间禁止输入条码
				barcodeEdt.setEnabled(false);
				barcodeEdt.setFocusable(false);
				// Same edit-refusing filter, so the barcode cannot change while the lookup for it
				// is running.
				barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						if (source.length() < 1) {//source.length() == 0
							return dest.subSequence(dstart, dend);
						}
						return "";
					}
				} });
				// Each scan starts its own looper thread so the lookup stays off the UI thread;
				// mHandler always points at the latest one.
				HandlerThread thread=new HandlerThread("BarCoderThread",5);
				thread.start();
				mHandler=new Handler(thread.getLooper());
				BarcodeRunnable barcodeRunnable = new BarcodeRunnable(obj);
				mHandler.post(barcodeRunnable);
				break;
			}
		}
	}
	

	private class BarcodeRunnable implements Runnable {
		
		Object obj = null;
		
		public BarcodeRunnable(Object obj){
			this.obj = obj;
		}
	}
}
