/*
 * Adapter for an Android list of grouting-line mould rows in which a worker scans or types a new
 * mould barcode for each row and edits its counts and remarks. Each list row checks a barcode in
 * the same order: a local duplicate check, then a background request to the server, then the reply
 * is applied on the handler's thread to one row or to a block of adjacent rows. The focus flags
 * and currentPosition are shared by getView, the touch listener and both handlers, and decide
 * which field gets focus on the next redraw. The rows are edited in place in mouldInfoList.
 */
package com.braritra.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.braritra.activity.GroutingLineEndChangeMouldSaveActivity;
import com.braritra.activity.R;
import com.braritra.model.GroutingLineMouldInfo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.Removeduplicate;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each edit or server reply changes the shared list and calls notifyDataSetChanged, so getView
 * rebuilds every row and the focus flags place the cursor again.
 */
public class EndMouldInfoAdapter extends BaseAdapter {
	private Context mContext;
	private List<GroutingLineMouldInfo> mouldInfoList;
	private String operationFlag;//功能标记
	/**
	 * Row last touched, set by OnEditTextTouched; -1 means no row has been touched yet, and the
	 * cursor restore in getView is then skipped.
	 */
	private int mCurrentIndex = -1;
	/**
	 * Field code of the last touched field: 1001 barcode, 1002 grouting count, 1003 standard
	 * count, 1004 remarks. getView treats any other value as remarks.
	 */
	private int mFlag;
	private WebClient client = null;
	private SharedPreferences preferences;
	private String serverAddress_ip;
	private String serverAddress_port;
	private String accountCode;
	private String mould_management_userCode;
	private String password;
	private String sessionkey;
	private String functionName;//功能菜单名称
	private String functionCode;//功能编码
	/**
	 * Row whose barcode was last checked or found duplicate. getNextNoBarcodePosition starts its
	 * search here, and the server reply fills rows from this index onward.
	 */
	private int currentPosition;//当前被扫描的模具索引
	/**
	 * Set true after the server accepts a barcode, so the next redraw moves focus to the next row
	 * still missing a barcode. A touch on any field clears it.
	 */
	private boolean barcodeFlag = false;//条码焦点标示标记flag
	/**
	 * Set true after a duplicate scan, so the next redraw puts focus back on the barcode field at
	 * currentPosition.
	 */
	private boolean barcodeRepeatFlag = false;//条码重复焦点标记
	/**
	 * A new HandlerThread and Handler are made for each barcode check. Both handlers quit this
	 * looper when the result or the error arrives.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	/**
	 * Latest text of whichever barcode field changed last; BarcodeUpperCase writes it back in
	 * upper case.
	 */
	private String barcodeUpper;
	private Handler barcodeUpperH = new Handler();
	
	
	/**
	 * Gets the error message from BarcodeRunnable when the request throws. It closes the progress
	 * dialog, stops the worker looper and shows the message for 2000 ms.
	 */
	private Handler exceptionHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle dataBundle = msg.getData();
				String message = dataBundle.getString("message");
				CustomToast.showToast(mContext, message, 2000);
			default:
				break;
			}
		}
	};
	
	public EndMouldInfoAdapter(Context context,
			List<GroutingLineMouldInfo> mouldInfoList,String opearation,String functionName,String functionCode) {
		this.mContext = context;
		this.functionName = functionName;
		this.functionCode = functionCode;
		this.mouldInfoList = mouldInfoList;
		this.operationFlag = opearation;
		
		// Server address, account and session values come from the "user" preferences. A missing
		// key gives an empty string, which then goes into the request URL and body unchanged.
		preferences = mContext.getSharedPreferences("user",Context.MODE_PRIVATE);
		serverAddress_ip = preferences.getString("ServerAddress_ip", "");
		serverAddress_port = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		mould_management_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
	}

	/**
	 * inner class for viewHolder start
	 */
	public class ViewHolder implements Serializable {
		private TextView mouldCodeTv;
		private TextView mouldOriginalBarcodeTv;
		private EditText mouldBarcodeEdt;
		private TextView goodsCodeTv;
		private EditText groutingCountEdt;//成型数量
		private EditText standardGroutingCountEdt;//通用数量
		private EditText remarksEdt;
	}

	/**
	 * inner class for viewHolder end
	 */
	
	private int getNextNoBarcodePosition(List<GroutingLineMouldInfo> mouldInfoList){
    	// Finds the first row without a new barcode, starting at currentPosition and wrapping to
    	// the start of the list. Example with currentPosition 2 and barcodes [x, "", x, x, x]: the
    	// first loop finds nothing, so pos stays 0, and the second loop returns 1. If no row is
    	// empty, it returns 0.
    	int pos = 0;
    	for (int i = currentPosition; i < mouldInfoList.size(); i++) {
			GroutingLineMouldInfo info = mouldInfoList.get(i);
			if(TextUtils.isEmpty(info.getNewMouldBarcode())){
				pos = i;
				break;
			}
		}
    	// pos 0 also results when the first loop found no empty row, so only then is the search
    	// repeated from the start of the list.
    	if(pos==0){
    		if(currentPosition>0){
    			for (int j = 0; j < currentPosition; j++) {
    				GroutingLineMouldInfo info = mouldInfoList.get(j);
    				if(TextUtils.isEmpty(info.getNewMouldBarcode())){
    					pos = j;
    					break;
    				}
				}
    		}
    	}
    	return pos;
    }

	@Override
	public int getCount() {
		// Row count comes straight from the shared list, so the list must not be replaced while
		// the view is shown, only edited in place.
		return mouldInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mouldInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Each call inflates a new row view and holder and ignores convertView. Every call
		// therefore attaches a fresh set of listeners that capture this position and this holder.
		View view = View.inflate(mContext, R.layout.adapter_end_mould_info_list_item, null);
		final ViewHolder holder = new ViewHolder();
		// 模具
		holder.mouldCodeTv = (TextView) view.findViewById(R.id.mouldCodeTv);
		// 原模具条码
		holder.mouldOriginalBarcodeTv = (TextView) view.findViewById(R.id.original_barcodeTv);
		// 模具条码
		holder.mouldBarcodeEdt = (EditText) view.findViewById(R.id.mouldBarcodeEdt);
		// 产品编号
		holder.goodsCodeTv = (TextView) view.findViewById(R.id.goodsCodeTv);
		// 成型数量
		holder.groutingCountEdt = (EditText) view.findViewById(R.id.groutingCountEdt);
		// The tags hold the row index; the focus checks below read the barcode field's tag to
		// match rows.
		holder.groutingCountEdt.setTag(position);
		// 通用数量
		holder.standardGroutingCountEdt = (EditText) view.findViewById(R.id.standardGroutingCountEdt);
		holder.standardGroutingCountEdt.setTag(position);
		// 备注
		holder.remarksEdt = (EditText) view.findViewById(R.id.remarksEdt);
		holder.remarksEdt.setTag(position);
		holder.mouldBarcodeEdt.setTag(position);
		
		final GroutingLineMouldInfo mouldInfo = mouldInfoList.get(position);
		//焦点跳转
		if(((GroutingLineEndChangeMouldSaveActivity)mContext).barcodeFocusFlag){
			if(position==0){
				holder.mouldBarcodeEdt.setFocusable(true);
				holder.mouldBarcodeEdt.requestFocus();
			}
		}
		
		boolean barcodeValid = mouldInfo.isBarcodeValid();
		// After a barcode is accepted, its counts come from the server, so both count fields are
		// locked until the row is reset.
		if(barcodeValid){
			holder.groutingCountEdt.setEnabled(false);
			holder.standardGroutingCountEdt.setEnabled(false);
		}else{
			holder.groutingCountEdt.setEnabled(true);
			holder.standardGroutingCountEdt.setEnabled(true);
		}
		
		//点亮功能，失效功能
		if(operationFlag.equals("mouldList")){
			holder.remarksEdt.setEnabled(false);
		}else{
			holder.remarksEdt.setEnabled(true);
			//备注
			holder.remarksEdt.setOnTouchListener(new OnEditTextTouched(position, 1004, holder.mouldBarcodeEdt));
			//条码
			holder.mouldBarcodeEdt.setOnTouchListener(new OnEditTextTouched(position, 1001, holder.mouldBarcodeEdt));
			//成型数量
			holder.groutingCountEdt.setOnTouchListener(new OnEditTextTouched(position, 1002, holder.mouldBarcodeEdt));
			//通用数量
			holder.standardGroutingCountEdt.setOnTouchListener(new OnEditTextTouched(position, 1003, holder.mouldBarcodeEdt));
		}
		
		//成型数量
		holder.groutingCountEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On losing focus, the typed count is stored. Empty text becomes 0, and a decimal
				// is cut down to an int, e.g. "12.7" becomes 12.
				if (!hasFocus) {
					String groutingCount = holder.groutingCountEdt.getText().toString();
					GroutingLineMouldInfo mouldInfo = mouldInfoList.get(position);
					if(TextUtils.isEmpty(groutingCount)){
						groutingCount = "0";
					}
					mouldInfo.setGroutingCount((int) Double.parseDouble(groutingCount));
					mouldInfoList.set(position, mouldInfo);
					notifyDataSetChanged();
				}
			}
		});
		//通用数量
		holder.standardGroutingCountEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String standardGroutingCount = holder.standardGroutingCountEdt.getText().toString();
					GroutingLineMouldInfo mouldInfo = mouldInfoList.get(position);
					if(TextUtils.isEmpty(standardGroutingCount)){
						standardGroutingCount = "0";
					}
					mouldInfo.setStandardGroutingCount((int) Double.parseDouble(standardGroutingCount));
					mouldInfoList.set(position, mouldInfo);
					notifyDataSetChanged();
				}
			}
		});
		
		//通用数量
		holder.standardGroutingCountEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Limits the standard count while typing. Text that is not a number is cleared,
				// more than six decimals are cut off, a leading zero followed by another digit is
				// cut to "0", and values above 999999 are clamped to 999999. Each setText here
				// runs this watcher again on the new text.
				double maxvalue1 = 999999;
				if (!holder.standardGroutingCountEdt.getText().toString().equals("")) {
					boolean iflag = Formate(s.toString());
					if (!iflag) {
						holder.standardGroutingCountEdt.setText("");
					} else {
						if (s.toString().contains(".")) {
							// Example: "1.1234567" has its dot at index 1 and 7 digits after it,
							// so it is cut to subSequence(0, 8) = "1.123456".
							if (s.length() - 1 - s.toString().indexOf(".") > 6) {
								s = s.toString().subSequence(0, s.toString().indexOf(".") + 7);
								holder.standardGroutingCountEdt.setText(s);
								holder.standardGroutingCountEdt.setSelection(s.length());
							}
						}
						if (s.toString().trim().substring(0).equals(".")) {
							s = "0" + s;
							holder.standardGroutingCountEdt.setText(s);
							holder.standardGroutingCountEdt.setSelection(2);
						}

						// Example: "05" becomes "0" and the method returns before the range check.
						// "0.5" is kept because its second character is the dot.
						if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
							if (!s.toString().substring(1, 2).equals(".")) {
								holder.standardGroutingCountEdt.setText(s.subSequence(0, 1));
								holder.standardGroutingCountEdt.setSelection(1);
								return;
							}
						}
						Double value = Double.valueOf(holder.standardGroutingCountEdt.getText().toString());
						if (value > maxvalue1) {
							holder.standardGroutingCountEdt.setText("999999");
							holder.standardGroutingCountEdt.setSelection(holder.standardGroutingCountEdt.length());
							CustomToast.showToast(mContext, "输入的最大值为999999", 2000);
						}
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
		
		//成型数量
		holder.groutingCountEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same rules as the standard count watcher: numeric check, six decimals at most,
				// no leading zero before a digit, and a maximum of 999999 with a toast.
				double maxvalue1 = 999999;
				if (!holder.groutingCountEdt.getText().toString().equals("")) {
					boolean iflag = Formate(s.toString());
					if (!iflag) {
						holder.groutingCountEdt.setText("");
					} else {
						if (s.toString().contains(".")) {
							if (s.length() - 1 - s.toString().indexOf(".") > 6) {
								s = s.toString().subSequence(0, s.toString().indexOf(".") + 7);
								holder.groutingCountEdt.setText(s);
								holder.groutingCountEdt.setSelection(s.length());
							}
						}
						if (s.toString().trim().substring(0).equals(".")) {
							s = "0" + s;
							holder.groutingCountEdt.setText(s);
							holder.groutingCountEdt.setSelection(2);
						}

						if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
							if (!s.toString().substring(1, 2).equals(".")) {
								holder.groutingCountEdt.setText(s.subSequence(0, 1));
								holder.groutingCountEdt.setSelection(1);
								return;
							}
						}
						Double value = Double.valueOf(holder.groutingCountEdt.getText().toString());
						if (value > maxvalue1) {
							holder.groutingCountEdt.setText("999999");
							holder.groutingCountEdt.setSelection(holder.groutingCountEdt.length());
							CustomToast.showToast(mContext, "输入的最大值为999999", 2000);
						}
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
		
		//光标停留
		if (mCurrentIndex != -1) {
			if (position == mCurrentIndex) {
				if (mFlag == 1001) {
					if(!barcodeFlag){
						holder.mouldBarcodeEdt.requestFocus();
						holder.mouldBarcodeEdt.setSelection(holder.mouldBarcodeEdt.getText().toString().length());
					}
				} else if (mFlag == 1002) {
					holder.groutingCountEdt.requestFocus();
					holder.groutingCountEdt.setSelection(holder.groutingCountEdt.getText().toString().length());
				} else if (mFlag == 1003) {
					holder.standardGroutingCountEdt.requestFocus();
					holder.standardGroutingCountEdt.setSelection(holder.standardGroutingCountEdt.getText().toString().length());
				}else{
					holder.remarksEdt.requestFocus();
					holder.remarksEdt.setSelection(holder.remarksEdt.getText().toString().length());
				}
			}
		}
		// After an accepted scan, only the row returned by getNextNoBarcodePosition takes focus,
		// so the scanner can go on to the next empty row.
		if(barcodeFlag){
			int pos = getNextNoBarcodePosition(mouldInfoList);
			int mouldPos = (Integer) holder.mouldBarcodeEdt.getTag();
			if(pos==mouldPos){
				holder.mouldBarcodeEdt.setFocusable(true);
				holder.mouldBarcodeEdt.requestFocus();
			}
		}
		if(barcodeRepeatFlag){
			int pos = (Integer) holder.mouldBarcodeEdt.getTag();
			if(pos==currentPosition){
				holder.mouldBarcodeEdt.setFocusable(true);
				holder.mouldBarcodeEdt.requestFocus();
			}
		}
		
		holder.mouldBarcodeEdt.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Keyboard Go submits the barcode. Empty text is ignored, but the action still
				// counts as handled.
				if(actionId==EditorInfo.IME_ACTION_GO){
					String newBarcode = holder.mouldBarcodeEdt.getText().toString().trim();
					int goodsId = mouldInfo.getGoodsId();
					if(!TextUtils.isEmpty(newBarcode)){
						// A duplicate barcode clears this row's mould data, restores the recorded
						// remarks and marks the row for focus again. No request is sent.
						boolean b = Removeduplicate.removeBarCode(newBarcode, mouldInfoList);
						if(b){
							CustomToast.showToast(mContext, "条码" + newBarcode + "重复", 2000);
							barcodeFlag = false;
							mouldInfo.setMouldId("");
							mouldInfo.setMouldCode("");
							mouldInfo.setNewMouldBarcode("");
							mouldInfo.setGroutingCount(0);
							mouldInfo.setStandardGroutingCount(0);
							mouldInfo.setNewRemarks(mouldInfo.getRecordRemarks());
							mouldInfo.setBarcodeValid(false);
							mouldInfoList.set(position, mouldInfo);
							barcodeRepeatFlag = true;
							currentPosition = position;
							notifyDataSetChanged();
							CommonUtil.setDefault(2, mContext);
						}else{
							// Otherwise the keyboard is hidden and the check runs on a new worker
							// thread. Its reply arrives in handler, which uses position to find
							// the row.
							barcodeRepeatFlag = false;
							InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					 		inputMethodManager.hideSoftInputFromWindow(holder.mouldBarcodeEdt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
							ProcessDialogUtils.showProcessDialog(mContext);
							thread = new HandlerThread("barcodeThread", 5);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							BarcodeRunnable barcodeRunnable = new BarcodeRunnable(goodsId, newBarcode, position);
							mHandler.post(barcodeRunnable);
						}
					}
					
					return true;
				}
				return false;
			}
		});
		
		// Redrawing on focus loss lets the focus flags decide where the cursor goes next.
		holder.mouldBarcodeEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					notifyDataSetChanged();
				}
			}
		});
		
		holder.mouldBarcodeEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// One BarcodeUpperCase is posted for each lowercase ASCII letter (codes 97 to
				// 122), each delayed 300 ms. "ab1" posts two. The upper-cased text no longer has
				// lowercase letters, so rewriting it does not post again.
				barcodeUpper = holder.mouldBarcodeEdt.getText().toString();
				for (int i = 0; i < barcodeUpper.length(); i++) {
					int con = barcodeUpper.charAt(i) + 0;
					if (con >= 97 && con <= 122) {
						barcodeUpperH.postDelayed(new BarcodeUpperCase(holder.mouldBarcodeEdt),300);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// A newline in the text, such as the one a scanner sends at the end of a scan,
				// submits the barcode. The steps are the same as for the Go action, except that
				// the keyboard is not hidden.
				if(holder.mouldBarcodeEdt.getText().toString().contains("\n")){
					String newBarcode = holder.mouldBarcodeEdt.getText().toString().trim();
					int goodsId = mouldInfo.getGoodsId();
					if(!TextUtils.isEmpty(newBarcode)){
						boolean b = Removeduplicate.removeBarCode(newBarcode, mouldInfoList);
						if(b){
							CustomToast.showToast(mContext, "条码" + newBarcode + "重复", 2000);
							barcodeFlag = false;
							barcodeRepeatFlag = true;
							currentPosition = position;
							mouldInfo.setMouldId("");
							mouldInfo.setMouldCode("");
							mouldInfo.setNewMouldBarcode("");
							mouldInfo.setGroutingCount(0);
							mouldInfo.setStandardGroutingCount(0);
							mouldInfo.setNewRemarks(mouldInfo.getRecordRemarks());
							mouldInfo.setBarcodeValid(false);
							mouldInfoList.set(position, mouldInfo);
							notifyDataSetChanged();
							CommonUtil.setDefault(2, mContext);
						}else{
							barcodeRepeatFlag = false;
							ProcessDialogUtils.showProcessDialog(mContext);
							thread = new HandlerThread("mouldRightsThread", 5);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							BarcodeRunnable barcodeRunnable = new BarcodeRunnable(goodsId, newBarcode, position);
							mHandler.post(barcodeRunnable);
						}
					}
				}
			}
		});
		
		//备注
		holder.remarksEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The remarks are saved on focus loss only, so text typed into a field that never
				// loses focus is not stored.
				if (!hasFocus) {
					String remarks = holder.remarksEdt.getText().toString();
					GroutingLineMouldInfo mouldInfo = mouldInfoList.get(position);
					mouldInfo.setNewRemarks(remarks);
					mouldInfoList.set(position, mouldInfo);
					notifyDataSetChanged();
				}
			}
		});

		// 模具
		holder.mouldCodeTv.setText(mouldInfo.getGroutingLineDetailCode() + "(" + mouldInfo.getMouldStatusName() + ")");
		String mouldBarcode = mouldInfo.getMouldBarcode();
		// 原模具条码
		holder.mouldOriginalBarcodeTv.setText(mouldBarcode);
		// 产品编号
		if(mouldInfo.getGoodsSpecification().equals("null")){
			holder.goodsCodeTv.setText(mouldInfo.getGoodsCode());
		}else{
			holder.goodsCodeTv.setText(mouldInfo.getGoodsCode() + "[" + mouldInfo.getGoodsSpecification() + "]");
		}
		
		// 成型数量
		holder.groutingCountEdt.setText(mouldInfo.getGroutingCount() + "");
		if (String.valueOf(mouldInfo.getGroutingCount()).length() > 0)
			holder.groutingCountEdt.setSelection(String.valueOf(mouldInfo.getGroutingCount()).length());
		
		// 通用数量
		holder.standardGroutingCountEdt.setText(mouldInfo.getStandardGroutingCount() + "");
		if (String.valueOf(mouldInfo.getStandardGroutingCount()).length() > 0)
			holder.standardGroutingCountEdt.setSelection(String.valueOf(mouldInfo.getStandardGroutingCount()).length());

		// 备注
		holder.remarksEdt.setText(mouldInfo.getNewRemarks());
		if (mouldInfo.getRecordRemarks().length() > 0)
			holder.remarksEdt.setSelection(mouldInfo.getNewRemarks().length());
		// 模具条码
		holder.mouldBarcodeEdt.setText(mouldInfo.getNewMouldBarcode());
		if (!TextUtils.isEmpty(mouldInfo.getNewMouldBarcode()) && mouldInfo.getNewMouldBarcode().length() > 0)
			holder.mouldBarcodeEdt.setSelection(mouldInfo.getNewMouldBarcode().length());

		return view;
	}

	/**
	 * Records which row and which field were tapped, on finger up only. It returns false so the
	 * EditText still handles the touch itself.
	 */
	private class OnEditTextTouched implements OnTouchListener {
		private int position;
		private int flag;
		private EditText barcodeEdt;

		public OnEditTextTouched(int position, int flag, EditText barcodeEdt) {
			this.flag = flag;
			this.position = position;
			this.barcodeEdt = barcodeEdt;
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mCurrentIndex = position;
				mFlag = flag;
				// A manual tap cancels the jump to the next empty row after a scan.
				barcodeFlag = false;
			}
			return false;
		}
	}

	/**
	 * 校验输入是否为数字，不是则提示
	 */
	public boolean Formate(String s) {
		// Returns true when the whole string parses as a double. Otherwise it shows a long toast
		// and returns false. Callers clear the field on false.
		boolean b = true;
		String ss = s;
		try {
			Double.parseDouble(ss);
		} catch (Exception e) {
			Toast.makeText(mContext, "数字格式错误，请重新输入", Toast.LENGTH_LONG).show();
			b = false;
		}
		return b;
	}
	
	/**
	 * Runs on the thread that created barcodeUpperH. It writes the shared barcodeUpper field, not
	 * the field's own text, into the EditText given to it, with the cursor at the end.
	 */
	private class BarcodeUpperCase implements Runnable {
		EditText newMouldBarcodeEdt;
		public BarcodeUpperCase(EditText newMouldBarcodeEdt) {
			this.newMouldBarcodeEdt = newMouldBarcodeEdt;
		}

		@Override
		public void run() {
			newMouldBarcodeEdt.setText(barcodeUpper.toUpperCase());
			newMouldBarcodeEdt.setSelection(barcodeUpper.length());
		}
	}
	
	/**
	 * Applies the server's reply to the barcode check. It closes the dialog and stops the worker
	 * looper before it parses, so these run even when parsing fails. A reply with a "d" object
	 * whose Status is 0 fills rows. Any other status clears the row and shows the server message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				String result = b.getString("result");
				int position = b.getInt("position");
				// The row index comes back in the message, so the replies are applied to the row
				// that was scanned even after other rows have been touched.
				currentPosition = position;
				((GroutingLineEndChangeMouldSaveActivity)mContext).barcodeFocusFlag = false;
				GroutingLineMouldInfo info = mouldInfoList.get(position);
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				try {
					JSONObject jObject = new JSONObject(result);
					JSONObject dJsonObj = jObject.getJSONObject("d");
					int status = dJsonObj.optInt("Status");
					String message = dJsonObj.optString("Message");
					if (status == 0) {
						// Set before the checks below, so even a refused multi-output mould
						// changes the next redraw's focus to the first row missing a barcode.
						barcodeFlag = true;
						String result1 = dJsonObj.optString("Result");
						JSONArray jArray = new JSONArray(result1);
						if(jArray!=null && jArray.length()>0){
							JSONObject jObject2 = (JSONObject) jArray.opt(0);
							//模具信息
							int mouldId = jObject2.optInt("MOULDID");
							String mouldCode = jObject2.optString("MOULDCODE");
							int outputCount = jObject2.optInt("OUTPUTCOUNT");
							String mouldBarcode = jObject2.optString("MOULDBARCODE");
							//产品信息
							int goodsId = jObject2.optInt("GOODSID");
							String goodsCode = jObject2.optString("GOODSCODE");
							String specification = jObject2.optString("GOODSSPECIFICATION");
							
							// A mould with more than one output fills that many adjacent rows
							// starting at currentPosition. Example: with 5 rows, currentPosition 3
							// and outputCount 2, 5 - 3 = 2 is enough, and rows 3 and 4 must have
							// consecutive codes.
							if(outputCount>1){
								if (mouldInfoList.size() - currentPosition < outputCount || !isContinuousMouldCode(mouldInfoList.subList(currentPosition, currentPosition + outputCount))) {
									Toast.makeText(mContext, "此模具的产出数量为【" + outputCount + "】,当前成型模具数量不足或编号不连续，不能添加到成型线", Toast.LENGTH_LONG).show();
									// This break leaves the switch, so none of the rows is changed
									// and the list is not scrolled.
									break;
								}else{
									// For function code 040204, every target row must already have
									// the goods id returned by the server.
									if(functionCode.equals("040204")){
										if(currentPosition+outputCount<=mouldInfoList.size()){
											boolean isSameGoodsCode = true;
											for (int i = currentPosition; i < currentPosition + outputCount; i++) {
												int currentGoodsId = mouldInfoList.get(i).getGoodsId();
												if(goodsId!=currentGoodsId){
													isSameGoodsCode = false;
													break;
												}
											}
											if(!isSameGoodsCode){
												Toast.makeText(mContext, "模具的产品型号不等，不能添加到成型线", Toast.LENGTH_SHORT).show();
												break;
											}
										}
									}
								}
							}
							
							//清除此前绑定到同一模具的记录
							GroutingLineMouldInfo lastInfo = getLastMouldInfo(currentPosition, outputCount, mouldInfoList);
							if(lastInfo!=null && !TextUtils.isEmpty(lastInfo.getMouldId())){
								clearLastSameMouldId(lastInfo.getMouldId(), mouldInfoList);
							}
							
							if(outputCount>0){
								// Row i takes element i - currentPosition of the result array for
								// its counts and output number. The array therefore needs at least
								// outputCount elements.
								for (int i = currentPosition; i < currentPosition+outputCount; i++) {
									GroutingLineMouldInfo glMouldInfo = mouldInfoList.get(i);
									glMouldInfo.setMouldId(String.valueOf(mouldId));
									JSONObject jObj = (JSONObject) jArray.opt(i - currentPosition);
									int groutingCount = jObj.optInt("GROUTINGNUM");
									int outputNo = jObj.optInt("OUTPUTNO");
									int standardGroutingCount = jObj.optInt("STANDARDGROUTINGNUM");
									//模具信息
									glMouldInfo.setMouldCode(mouldCode);
									glMouldInfo.setNewMouldBarcode(mouldBarcode);
									glMouldInfo.setOutputCount(outputCount);
									glMouldInfo.setGroutingCount(groutingCount);
									glMouldInfo.setMouldOutputNo(outputNo);
									glMouldInfo.setStandardGroutingCount(standardGroutingCount);
									//标记模具有效
									glMouldInfo.setBarcodeValid(true);
									//产品信息
									if(functionCode.equals("040209")){
										glMouldInfo.setGoodsId(goodsId);
										glMouldInfo.setGoodsCode(goodsCode);
										glMouldInfo.setGoodsSpecification(specification);
									}
									mouldInfoList.set(i, glMouldInfo);
								}
							}
							notifyDataSetChanged();
						}
						int pos = getNextNoBarcodePosition(mouldInfoList);
						// Scrolls one row past the next row without a barcode, using the
						// activity's static list view.
						GroutingLineEndChangeMouldSaveActivity.mouldInfoLstView.smoothScrollToPosition(pos+1);
					}else{
						// A rejected barcode clears the mould fields of this row only. The remarks
						// and the rows of any mould bound before are kept.
						info.setMouldId("");
						info.setMouldCode("");
						info.setNewMouldBarcode("");
						info.setGroutingCount(0);
						info.setStandardGroutingCount(0);
						info.setBarcodeValid(false);
						notifyDataSetChanged();
						CommonUtil.setDefault(2, mContext);
						CommonUtil.showBarCodeAlertDialog(status, message, mContext, null, null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(mContext, "数据解析异常", 2000);
				}
				break;
			}
		}
	};
	
	//验证条码
	private class BarcodeRunnable implements Runnable{
		/**
		 * Sends one CheckMouldBarcode request on the worker thread. It passes the raw response
		 * string and the row index to handler, or, if anything throws, a message to
		 * exceptionHandler.
		 */
		private int position,goodsId;
		private String barcode;
		
		public BarcodeRunnable(int goodsId, String barcode, int position) {
			this.goodsId = goodsId;
			this.barcode = barcode;
			this.position = position;
		}

		@Override
		public void run() {
			client = new WebClient();
			try {
			JSONObject js = new JSONObject();
			js.put("accountCode", accountCode);
			js.put("userCode",mould_management_userCode);
			js.put("userPassword", password);
			js.put("sessionKey",sessionkey);
			js.put("module", "PC_GroutingLineMould");
			js.put("action", "CheckMouldBarcode");
				
			JSONObject data = new JSONObject();
			data.put("MouldBarcode", barcode);
			data.put("MouldStatus", 2);
			data.put("MouldOperationType", 6);
			//功能编码为040204时需要传产品ID
			if(functionCode.equals("040204")){
				data.put("GoodsID", goodsId);
			}
			js.put("jsonData", data.toString());
			
			String result = client.doPost("http://" + serverAddress_ip + ":"
					+ serverAddress_port + Constants.serverAction + "/DoAction",
					js.toString(), "application/json");
			Message m = new Message();
			m.what = 0;
			Bundle b = new Bundle();
			b.putString("result", result);
			b.putInt("position", position);
			m.setData(b);
			handler.sendMessage(m);
			}catch (Exception e) {
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Clears the mould id, code, new barcode, grouting count and valid flag on every row whose
	 * mould id equals currentMouldId, compared as integers. The standard count and the remarks are
	 * kept. An empty id does nothing.
	 */
	private void clearLastSameMouldId(String currentMouldId,List<GroutingLineMouldInfo> mouldInfoList){
		if(!TextUtils.isEmpty(currentMouldId)){
			for (int i = 0; i < mouldInfoList.size(); i++) {
				GroutingLineMouldInfo mouldInfo = mouldInfoList.get(i);
				if (!TextUtils.isEmpty(mouldInfo.getMouldId())&& Integer.parseInt(currentMouldId) == Integer.parseInt(mouldInfo.getMouldId())) {
					mouldInfo.setMouldId("");
					mouldInfo.setMouldCode("");
					mouldInfo.setNewMouldBarcode("");
					mouldInfo.setGroutingCount(0);
					mouldInfo.setBarcodeValid(false);
					mouldInfoList.set(i, mouldInfo);
				}
			}
		}
	}
	
	private GroutingLineMouldInfo getLastMouldInfo(int currentPosition,int outputCount,List<GroutingLineMouldInfo> mouldInfoList){
		// Returns the first row in the range currentPosition up to currentPosition + outputCount
		// that has a mould id. It returns null if the range runs past the list or no row in it has
		// one.
		GroutingLineMouldInfo mouldInfo = null;
		if(currentPosition+outputCount <= mouldInfoList.size()){
			for (int i = currentPosition; i < currentPosition+outputCount; i++) {
				GroutingLineMouldInfo currentMould = mouldInfoList.get(i);
				if(currentMould!=null && !TextUtils.isEmpty(currentMould.getMouldId())){
					mouldInfo = currentMould;
					break;
				}
			}
		}
		return mouldInfo;
	}
	
	/**
	 * 判断列表中相邻模具的编号是否全部连续（按"-"后的序号比较）
	 */
	private boolean isContinuousMouldCode(List<GroutingLineMouldInfo> mouldInfoList) {
		// Each code is split on "-" and its second piece is read as an integer. Each next row must
		// be exactly one higher, e.g. "L1-03" then "L1-04". A list of one row or none counts as
		// continuous.
		boolean isContinuous = true;
		for (int i = 0; i < mouldInfoList.size()-1; i++) {
			String currentMouldCode = mouldInfoList.get(i).getGroutingLineDetailCode();
			String[] currentMouldCodeArray = currentMouldCode.split("-");
			String currentCode = currentMouldCodeArray[1];
			
			String nextMouldCode = mouldInfoList.get(i+1).getGroutingLineDetailCode();
			String[] nextMouldCodeArray = nextMouldCode.split("-");
			String nextCode = nextMouldCodeArray[1];
			if (Integer.parseInt(currentCode) + 1 != Integer.parseInt(nextCode)) {
				isContinuous = false;
				break;
			}
		}
		return isContinuous;
	}
}
