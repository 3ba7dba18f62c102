package com.braritra.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.adapter.AutoCompleteAdapter;
import com.braritra.adapter.DefectFinesSpinnerAdapter;
import com.braritra.adapter.DutyPersonAdapter;
import com.braritra.adapter.DutySpinnerAdapter;
import com.braritra.adapter.ScrapReasonSpinnerAdapter;
import com.braritra.model.DefectFines;
import com.braritra.model.DutyPerson;
import com.braritra.model.Goods;
import com.braritra.model.GroutingDaily;
import com.braritra.model.GroutingLine;
import com.braritra.model.GroutingUser;
import com.braritra.model.ResponsibilityProcedure;
import com.braritra.model.ScrapProductionLine;
import com.braritra.model.ScrapReason;
import com.braritra.model.WorkNo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.MyListView;
import java.util.List;

/**
 * Screen for recording scrapped products. Requests run off the main thread and report back through
 * barcodeHandler, which resets the form according to msg.what.
 */
public class ProductScrapActivity extends Activity {

	private Spinner scrapProcedureSpinner; // 报废工序
	private List<ResponsibilityProcedure> scrapProcedurelist = null;
	private DutySpinnerAdapter dutySpinnerAdapter = null;
	private TextView dateEdt; // 日期
	private TextView productLine; // 生产线
	private TextView productCode; // 产品编码
	private EditText barcodeEdt; // 条码
	private EditText scrapFinesEdt; // 报废数
	private EditText worknoEdt; // 工号
	private EditText memoEdt; // 备注

	private TextView barcodeTxt; // 条码

	private Handler mHandler; // 声明对象
	private RelativeLayout parent;

	// 获取配置文件 SharedPreferences 对象
	private SharedPreferences preferences;

	private Button send, updateBtn;
	private TextView back;

	private List<WorkNo> worknolist = null; // 工号 spinner
	private WorkNo wn;
	public static MyListView dutypersonLstView;
	public static ScrollView scroll;
	private List<DutyPerson> checkedDutyPersonList = null;
	private DutyPersonAdapter dutypersonAdapter = null;
	private List<DutyPerson> dutypersonList;

	private GroutingUser groutingUser = null;

	// 传输字段
	private String ServerAddress_ip, ServerAddress_duankou, accountCode,
			password, sessionkey, productScrap_userCode;
	private WebClient client = null;
	private int ResponType = 0;
	private String barcode;
	private int procedureProductionDataId;
	private String groutingMouldCode;
	int responProcedureId;
	int procedureId;
	private TextView completeProcedureTxt;
	private ResponsibilityProcedure procedure;
	private String scrapFines;
	private String code;
	private String memo;
	private String scrapReason;
	private ResponsibilityProcedure completeProcedure;// 完成工序
	private String repairFlag;
	private int productId;
	private int trademarkId;
	private String settlementFlag;
	private String IsPublicBody; // 公共体标识
	private String IsRefire; // 返修入库标识
	private String operationFlag;
	private String scrapDate;
	private String selectedDate;
	private String barcodeUpper;
	private String userUpper;
	int mainResponProcedureId;// 责任工序ID
	private Goods goods = null;
	int goodsLevelTypeId;// 产品等级ID
	private Spinner scrapReasonSpinner;
	private ScrapReasonSpinnerAdapter scrapReasonAdapter;
	private List<ScrapReason> scrapReasonList;
	private ScrapReason sr;
	private DefectFines df;
	private DefectFinesSpinnerAdapter auditadapter;
	private Spinner auditSpinner;
	private List<DefectFines> auditList = null;
	private int auditStatus = -1;
	private List<DutyPerson> originalDutyPersonList = null;
	private int goodslevelId;
	private ScrapProductionLine spl = null;
	private boolean flag = false;
	private Object obj = new Object();
	private String auditDate;
	private int productionDataId;
	private List<String> userCodeList;
	private AutoCompleteAdapter adapter;
	private View listlin;
	private TextView groutingLineView;
	private GroutingLine groutingLine;
	private PopupWindow mPopupWindow;
	private TextView groutingUserCodeView;
	private GroutingDaily gd;
	private TextView mouldCodeView;
	private String mouldCode;
	private ImageView productRecord; // 生产记录查看
	private ImageButton back_btn; // 返回
	private TextView title;// 标题
	/**
	 * Created during field initialisation on the main thread, so runnables posted here run where
	 * views may be changed.
	 */
	private Handler upperH = new Handler();
	private Handler barcodeUpperH = new Handler();
	// 工号转为大写
	Runnable UpperCase = new Runnable() {
		@Override
		public void run() {
			// userUpper must be set before this runnable is posted; a null value throws here.
			worknoEdt.setText(userUpper.toUpperCase());
			// setText puts the caret at the start, so it is moved to the end to let typing
			// continue.
			worknoEdt.setSelection(userUpper.length());
		}
	};
	// 自定义 handler
	private Handler barcodeHandler = new Handler() {
		// No Looper is passed, so this handler runs on the thread that creates the activity, the
		// main thread, and may touch views. Every branch first closes the progress dialog and ends
		// the worker loop, then reads "message" (and, for dialog branches, "status") from the
		// Bundle.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				// mHandler is null when no worker was started. Clearing its queue and quitting its
				// looper ends the worker thread's loop, so it does not outlive one reply.
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				updateBtn.setEnabled(true);
				// getData never returns null; a missing "message" key yields null and a missing
				// "status" key yields 0.
				Bundle bb = msg.getData();
				String message = bb.getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				CommonUtil.showRepeatDialog(message,
						ProductScrapActivity.this);
				// Case 0 unlocks every input and clears barcode and count for the next item. Work
				// number and memo keep their text.
				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				// Focus returns to the barcode field so the next scan lands there.
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				// setFilters replaces the whole filter array. This filter returns null, meaning
				// input is accepted unchanged, so any earlier filter that blocked typing is
				// dropped.
				barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				// Must follow the setFilters call above, or any filter added here would be
				// replaced by it.
				CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
				scrapFinesEdt.setEnabled(true);
				scrapFinesEdt.setText("");
				scrapFinesEdt.setFocusable(true);
				scrapFinesEdt.setFocusableInTouchMode(true);
				scrapFinesEdt.setFilters(new InputFilter[] { new InputFilter() {
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				worknoEdt.setEnabled(true);
				worknoEdt.setFocusable(true);
				worknoEdt.setFocusableInTouchMode(true);
				memoEdt.setEnabled(true);
				memoEdt.setFocusable(true);
				memoEdt.setFocusableInTouchMode(true);
				break;
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle bundle = msg.getData();
				String ss = bundle.getString("message");
				int status = bundle.getInt("status");
				CommonUtil.setDefault(2, getApplicationContext());
				CommonUtil.showScrapBarCodeAlertDialog(status, ss,
						ProductScrapActivity.this, barcodeEdt, worknoEdt,
						scrapFinesEdt, memoEdt);
				break;
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				send.setEnabled(true); // 再次启动发送功能
				updateBtn.setEnabled(true);
				Bundle b = msg.getData();
				String m = b.getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				CustomToast
						.showToast(getApplicationContext(), m, 2000);
				// Only the barcode is cleared here; count, work number and memo stay as entered.
				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				CommonUtil.BarcodeMaxLength(barcodeEdt, 50);

				break;
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// Only send is re-enabled; updateBtn keeps whatever state it had.
				send.setEnabled(true); // 再次启动发送功能
				Bundle data = msg.getData();
				String sst = data.getString("message");
				int stat = data.getInt("status");
				CommonUtil.setDefault(2, getApplicationContext());
				CommonUtil.showAlertDialog(stat, sst, ProductScrapActivity.this);
				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
				break;
			case 4:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle re = msg.getData();
				String me = re.getString("message");
				int sta = re.getInt("status");
				CommonUtil.setDefault(2, getApplicationContext());
				// worknoEdt is passed as null here, unlike cases 1 and 6.
				CommonUtil.showScrapBarCodeAlertDialog(sta, me,
						ProductScrapActivity.this, barcodeEdt, null,
						scrapFinesEdt, memoEdt);
				break;
			case 5:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle db = msg.getData();
				String m5 = db.getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				CustomToast.showToast(getApplicationContext(), m5,
						2000);
				// Cleared together with the duty person list below, so no persons stay listed for
				// an emptied work number.
				worknoEdt.setText("");
				if (dutypersonList != null && dutypersonList.size() > 0) {
					// Removing the list from itself empties it. The adapter is then notified so
					// the bound list view shows no rows.
					dutypersonList.removeAll(dutypersonList);
					if (dutypersonAdapter != null) {
						dutypersonAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 6:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle bd = msg.getData();
				String ma = bd.getString("message");
				int s = bd.getInt("status");
				CommonUtil.setDefault(2, getApplicationContext());
				CommonUtil.showScrapBarCodeAlertDialog(s, ma,
						ProductScrapActivity.this, barcodeEdt, worknoEdt,
						scrapFinesEdt, memoEdt);
				break;
			case 7:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle dt = msg.getData();
				String d = dt.getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				CustomToast
						.showToast(getApplicationContext(), d, 2000);
				// Same reset as case 0, except updateBtn is left unchanged.
				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
				scrapFinesEdt.setEnabled(true);
				scrapFinesEdt.setText("");
				scrapFinesEdt.setFocusable(true);
				scrapFinesEdt.setFocusableInTouchMode(true);
				scrapFinesEdt.setFilters(new InputFilter[] { new InputFilter() {
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				worknoEdt.setEnabled(true);
				worknoEdt.setFocusable(true);
				worknoEdt.setFocusableInTouchMode(true);
				memoEdt.setEnabled(true);
				memoEdt.setFocusable(true);
				memoEdt.setFocusableInTouchMode(true);
				break;
			case 8:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle da8 = msg.getData();
				String mm8 = da8.getString("message");
				int status8 = da8.getInt("status");
				CommonUtil.setDefault(2, getApplicationContext());
				// Only a dialog is shown; no field or button is re-enabled.
				CommonUtil.showAlertDialog(status8, mm8, ProductScrapActivity.this);
				break;
			case 9:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// Same reset as case 0, except the work-number field is not re-enabled.
				updateBtn.setEnabled(true);
				Bundle bs = msg.getData();
				String ms = bs.getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				CustomToast.showToast(getApplicationContext(), ms,
						2000);
				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
				scrapFinesEdt.setEnabled(true);
				scrapFinesEdt.setText("");
				scrapFinesEdt.setFocusable(true);
				scrapFinesEdt.setFocusableInTouchMode(true);
				scrapFinesEdt.setFilters(new InputFilter[] { new InputFilter() {
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				memoEdt.setEnabled(true);
				memoEdt.setFocusable(true);
				memoEdt.setFocusableInTouchMode(true);
				break;
			case 10:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle dta = msg.getData();
				String mm10 = dta.getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				CustomToast.showToast(getApplicationContext(), mm10,
						2000);
				worknoEdt.setText("");

				// Same clearing as case 5.
				if (dutypersonList != null && dutypersonList.size() > 0) {
					dutypersonList.removeAll(dutypersonList);
					if (dutypersonAdapter != null) {
						dutypersonAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}

	};

}
