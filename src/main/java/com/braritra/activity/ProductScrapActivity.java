/*
 * Runs a product scrap-entry form: a scanned or typed barcode starts BarcodeRunnable on a new
 * HandlerThread, which chains blocking JSON POSTs to check the product and gather production line,
 * goods, grouting, procedure, scrap-reason and audit-status data into activity fields. Replies
 * come back to the main thread as Messages: barcodeHandler shows failures and reopens inputs,
 * while saveHandler fills the form, parses staff lists and reports saves. BarcodeRunnable sets
 * operationFlag to "add" or "update" from any existing scrap record, which decides whether send
 * (SaveRunnable) or updateBtn (UpdateRunnable) is shown, and both read the same shared fields.
 * Each background job stores its looper in mHandler, and the main-thread handlers quit that looper
 * once they handle its reply. Credentials and the server address come from the "user"
 * SharedPreferences and are sent in every request body.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import com.braritra.R;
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
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.DefectCommonPopMenu;
import com.braritra.widget.MyListView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductScrapActivity extends Activity {

	private Spinner scrapProcedureSpinner; // 报废工序
	/**
	 * Responsible-procedure choices built by BarcodeRunnable from the Table2 array; index 0 is
	 * always a placeholder with procedure id 0 and code "0". dutySpinnerAdapter holds this same
	 * list, so clearing it and calling notifyDataSetChanged empties the spinner without a new
	 * adapter.
	 */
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

	/**
	 * Handler bound to the looper of the most recent worker HandlerThread; every new background
	 * job replaces it, and each reply case in barcodeHandler or saveHandler removes pending
	 * callbacks and quits that looper, which ends the thread.
	 */
	private Handler mHandler; // 声明对象
	private RelativeLayout parent;

	// 获取配置文件 SharedPreferences 对象
	private SharedPreferences preferences;

	private Button send, updateBtn;
	private TextView back;

	/**
	 * Users returned for a production-data id; only the first entry is used, so a list of three
	 * users behaves the same as a list holding just its first.
	 */
	private List<WorkNo> worknolist = null; // 工号 spinner
	/**
	 * The responsible user for the record. It is set by responsibilityWorkNoRunnable (first user
	 * of a production-data lookup), by DutyPersonRunnable (the typed work number), or by
	 * BarcodeRunnable in update mode (the first saved responsible person). Its id, code and name
	 * fill ResponUser fields and each SResponsibleList entry.
	 */
	private WorkNo wn;
	private MyListView dutypersonLstView;
	private ScrollView scroll;
	/**
	 * Created empty in onCreate so the runnables can test its size; replaced at click time by the
	 * people CommonUtil.getCheckedDutyPersonList picks from dutypersonList, and sent as the
	 * responsible list by SaveRunnable and UpdateRunnable.
	 */
	private List<DutyPerson> checkedDutyPersonList = null;
	private DutyPersonAdapter dutypersonAdapter = null;
	/**
	 * Staff rows from SearchHrStaffInfo; each lookup assigns a new list, and dutypersonAdapter is
	 * rebuilt to match. Clearing happens in place so the adapter that holds this instance can be
	 * refreshed with notifyDataSetChanged.
	 */
	private List<DutyPerson> dutypersonList;

	private GroutingUser groutingUser = null;

	// 传输字段
	private String ServerAddress_ip, ServerAddress_duankou, accountCode,
			password, sessionkey, productScrap_userCode;
	/**
	 * Shared client field reassigned by the unsynchronized lookups and by SaveRunnable and
	 * UpdateRunnable; BarcodeRunnable uses its own local client instead.
	 */
	private WebClient client = null;
	/**
	 * Responsibility type chosen by the click validation: 2 when the procedure id is 0 or no
	 * procedure is selected, 3 when the id is above 0, 1 on some rejections. saveHandler case 1
	 * overwrites it with the lookup's value, which is 0 in add mode. UpdateRunnable reads this
	 * field when it runs; SaveRunnable gets a copy.
	 */
	private int ResponType = 0;
	private String barcode;
	/**
	 * Copied from the selected procedure just before responsibilityWorkNoRunnable is posted, which
	 * sends it as ProductionDataID.
	 */
	private int procedureProductionDataId;
	private String groutingMouldCode;
	/**
	 * Both ids come from an existing record in update mode: responProcedureId picks the spinner
	 * row and, when above 0, makes UpdateRunnable send UpdateRProcedureEntity; procedureId locates
	 * the completed procedure in scrapProcedurelist.
	 */
	int responProcedureId;
	int procedureId;
	private TextView completeProcedureTxt;
	private ResponsibilityProcedure procedure;
	/**
	 * Fine text: read from scrapFinesEdt at click time, or from a saved record as
	 * String.valueOf(double), which turns 0 into "0.0"; saveHandler shows "0.0" as an empty field.
	 */
	private String scrapFines;
	private String code;
	private String memo;
	/**
	 * Scrap reason text: the saved record's reason in update mode, or the last used reason from
	 * preferences in add mode; used to preselect the reason spinner.
	 */
	private String scrapReason;
	/**
	 * Built from Table1's first row; in update mode saveHandler replaces it with the entry of
	 * scrapProcedurelist matching procedureId. SaveRunnable sends its id, code and name as the
	 * procedure fields.
	 */
	private ResponsibilityProcedure completeProcedure;// 完成工序
	private String repairFlag;
	/**
	 * Scrap record id from GetScrapProductAuditStatus; a value above 0 means a record already
	 * exists and is sent as ScrapProductID on update.
	 */
	private int productId;
	private int trademarkId;
	private String settlementFlag;
	private String IsPublicBody; // 公共体标识
	private String IsRefire; // 返修入库标识
	/**
	 * Either "add" or "update", written only by BarcodeRunnable before it posts saveHandler case
	 * 1; that case compares it with equals, so it must be set first, which both branches of the
	 * lookup do.
	 */
	private String operationFlag;
	/**
	 * Text of the date view at click time; both runnables send it as ScrapDatePDA only when it is
	 * not empty.
	 */
	private String scrapDate;
	/**
	 * Date shown in the form: today's date in add mode, or the record's SCRAPDATE in update mode,
	 * converted by saveHandler according to its separator.
	 */
	private String selectedDate;
	/**
	 * Latest barcode text seen by the watcher; BarcodeUpperCase reads it when it runs, 300 ms
	 * later, so it uppercases the newest text rather than the text at posting time.
	 */
	private String barcodeUpper;
	private String userUpper;
	/**
	 * First RESPONPROCEDUREID from GetResponProcedureBySPId, fetched only when the saved record's
	 * responsibility type is 3; UpdateRunnable sends it as ResponProcedureID.
	 */
	int mainResponProcedureId;// 责任工序ID
	/**
	 * goods, spl, groutingLine, groutingUser and gd are all filled together by BarcodeRunnable
	 * from the first row of Table1, then read by saveHandler for display and by both save
	 * runnables for the request.
	 */
	private Goods goods = null;
	int goodsLevelTypeId;// 产品等级ID
	private Spinner scrapReasonSpinner;
	private ScrapReasonSpinnerAdapter scrapReasonAdapter;
	private List<ScrapReason> scrapReasonList;
	/**
	 * sr and df hold the reason and audit status selected at click time; the runnables read them
	 * later, and after a successful add their values are saved in preferences for the next entry.
	 */
	private ScrapReason sr;
	private DefectFines df;
	private DefectFinesSpinnerAdapter auditadapter;
	private Spinner auditSpinner;
	private List<DefectFines> auditList = null;
	/**
	 * Starts at -1; set from the record's AUDITSTATUS in BarcodeRunnable, and in add mode replaced
	 * by the stored "auditStatusId" preference before the audit spinner is preselected.
	 */
	private int auditStatus = -1;
	/**
	 * Responsible people already saved on the record, each marked checked;
	 * CommonUtil.CompareDutyPersonList merges them into fresh staff lists, and UpdateRunnable
	 * sends them as YSResponsibleList when non-empty.
	 */
	private List<DutyPerson> originalDutyPersonList = null;
	/**
	 * Goods level id: SaveRunnable sets it from GetGoodsLevelDataById, while an update keeps the
	 * value read from the existing record.
	 */
	private int goodslevelId;
	private ScrapProductionLine spl = null;
	/**
	 * Guard for scrapProcedureSpinner: while false its listener skips the selection callback and
	 * then sets it true. saveHandler cases 1, 4 and 5 reset it to false so the callback that
	 * follows a new adapter or selection does not start a staff lookup.
	 */
	private boolean flag = false;
	/**
	 * Lock shared by BarcodeRunnable, SaveRunnable and UpdateRunnable; each runs its whole body
	 * inside synchronized(obj), so these jobs on separate HandlerThreads run one at a time and do
	 * not interleave their writes to the shared fields. DutyPersonRunnable and
	 * responsibilityWorkNoRunnable do not take it.
	 */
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
	 * Both handlers are created while the activity is constructed on the main thread, so the
	 * delayed uppercase runnables they carry can touch the edit fields.
	 */
	private Handler upperH = new Handler();
	private Handler barcodeUpperH = new Handler();
	// 工号转为大写
	Runnable UpperCase = new Runnable() {
		// Uppercases the work number and moves the cursor to the end; setText fires the watcher
		// again, but the new text has no letters from a to z, so no further post is made.
		@Override
		public void run() {
			worknoEdt.setText(userUpper.toUpperCase());
			worknoEdt.setSelection(userUpper.length());
		}
	};
	// 自定义 handler
	private Handler barcodeHandler = new Handler() {
		// Main-thread handler for failures and lookup messages. Every case closes the progress
		// dialog and quits the worker looper first; the cases differ in which buttons and fields
		// they reopen and whether the reply goes to a toast, the repeat dialog or an alert dialog.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Posted by BarcodeRunnable for refusals and exceptions: shows the repeat dialog,
			// re-enables updateBtn and reopens barcode, fine, work number and memo fields.
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				updateBtn.setEnabled(true);
				Bundle bb = msg.getData();
				String message = bb.getString("message");
				// setDefault is called with 2 before each dialog or toast in these cases, the same
				// value each time.
				CommonUtil.setDefault(2, getApplicationContext());
				CommonUtil.showRepeatDialog(message,
						ProductScrapActivity.this);
				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				// The filter that returns null accepts input unchanged; it replaces the rejecting
				// filter installed when the lookup started, which had frozen the field.
				barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				// setFilters replaces the whole filter array, so BarcodeMaxLength is called after
				// it and its effect is applied last; moving it above the reset would let
				// setFilters overwrite it.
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
			// Posted for non-zero server statuses; the dialog helper gets all four input fields,
			// while only the barcode field is cleared and refocused here.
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
				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
				break;
			// Posted by SaveRunnable or UpdateRunnable when building or sending fails, so both
			// send and updateBtn are re-enabled here because either one may have been disabled by
			// the click.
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
			// Posted by SaveRunnable when the goods level query returns a non-zero status;
			// re-enables send and shows the status and message in an alert dialog.
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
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
			// Posted by the update-mode lookups for a responsible procedure; passes null for the
			// work number field, so the helper leaves that field alone.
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
				CommonUtil.showScrapBarCodeAlertDialog(sta, me,
						ProductScrapActivity.this, barcodeEdt, null,
						scrapFinesEdt, memoEdt);
				break;
			// Posted when a staff lookup throws or finds no user: clears the work number and
			// empties the staff list.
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
				worknoEdt.setText("");
				// removeAll with the list itself empties it while keeping the instance the adapter
				// holds, so notifyDataSetChanged shows an empty list.
				if (dutypersonList != null && dutypersonList.size() > 0) {
					dutypersonList.removeAll(dutypersonList);
					if (dutypersonAdapter != null) {
						dutypersonAdapter.notifyDataSetChanged();
					}
				}
				break;
			// Posted when the staff-info query in the update-mode work-number path fails; the
			// dialog helper receives all four fields.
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
			// Posted when the saved work number no longer exists; reopens every input so the form
			// can be filled by hand.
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
			// Posted for non-zero statuses from staff lookups; only shows the alert and leaves all
			// fields as they are.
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
				CommonUtil.showAlertDialog(status8, mm8, ProductScrapActivity.this);
				break;
			// Re-enables updateBtn and reopens barcode, fine and memo fields, leaving the work
			// number field as it is.
			case 9:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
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
			// Posted by DutyPersonRunnable when GetUserCode returns no user; clears the typed work
			// number and empties the staff list.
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

	// Handles the results of the background requests and refreshes the scrap form.
	Handler saveHandler = new Handler(){
		// Main-thread handler for successful replies: case 1 fills the form after a barcode
		// lookup, cases 3 and 8 parse staff lists, cases 4 and 5 handle add and update replies,
		// and case 9 shows a staff list already prepared on a worker thread.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// The worker has already written goods, groutingLine, groutingUser, spl and the lists
			// into fields; this case only copies them into views and spinners, then applies add or
			// update defaults.
			case 1:
				Bundle b = msg.getData();
				// Reset before new adapters are set so the spinner callback that follows is
				// skipped instead of starting a staff lookup.
				flag = false;
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler != null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String barcode = b.getString("barcode");
				// Overwrites the click-time value with the lookup's responsibility type: 0 for a
				// new record, or the saved RESPONTYPE when updating.
				ResponType = b.getInt("ResponType");
				barcodeTxt.setText(barcode);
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
				// A new adapter is built for each lookup because BarcodeRunnable replaces
				// scrapProcedurelist with a new instance.
				if(scrapProcedurelist != null && scrapProcedurelist.size() > 0){
					 dutySpinnerAdapter = new DutySpinnerAdapter(ProductScrapActivity.this, scrapProcedurelist);
					 scrapProcedureSpinner.setAdapter(dutySpinnerAdapter);
					 scrapProcedureSpinner.setEnabled(true);
					 // The completed procedure from Table1 is shown here only in add mode; update
					 // mode looks it up by procedureId further down.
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
				 // Add mode: preselect the audit status saved after the last successful add
				 // (default 0), set the date to today and open the work number, fine and memo
				 // fields.
				 if(operationFlag.equals("add")){
					 ProcessDialogUtils.closeProgressDilog();
					if(auditList != null && auditList.size() > 0){
						auditStatus = preferences.getInt("auditStatusId", 0);
						int index = CommonUtil.getAuditStatusIndexById(auditStatus, auditList);
						auditSpinner.setSelection(index);
					}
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
				 // The reason list always starts with a placeholder whose dictionary id is 0,
				 // which the click validation rejects.
				 if(scrapReasonList != null && scrapReasonList.size() > 0){
					 scrapReasonAdapter = new ScrapReasonSpinnerAdapter(ProductScrapActivity.this, scrapReasonList);
					 scrapReasonSpinner.setAdapter(scrapReasonAdapter);
					 scrapReasonSpinner.setEnabled(true);
				 }
				 if(operationFlag.equals("add")){
					 // Falls back to the placeholder text when no reason has been saved yet, so
					 // the spinner starts on the placeholder.
					 scrapReason = preferences.getString("scrapReason", "请选择损坏原因");
					 int index = CommonUtil.getScrapReasonIndex(scrapReason, scrapReasonList);
					 scrapReasonSpinner.setSelection(index);
				 }
				 // Update mode: restore the saved audit status, date, reason, responsible
				 // procedure and completed procedure, then the responsible user and staff list.
				 if(operationFlag.equals("update")){
					
					 if(auditList != null && auditList.size() > 0){
						 int index = CommonUtil.getAuditStatusIndexById(auditStatus, auditList);
						 auditSpinner.setSelection(index);
					 }
					 if(!TextUtils.isEmpty(selectedDate)){
						 // A date containing "/" goes through dateStringConverter and one
						 // containing "-" through commonDateConverter; any other form is shown as
						 // received.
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
				 		// The responsible procedure is selected by responProcedureId and the
				 		// completed procedure is looked up by procedureId in the same list.
				 		if(scrapProcedurelist != null && scrapProcedurelist.size() > 0){
				 			 int index = CommonUtil.getResponsibilityProcedureIndexById(responProcedureId, scrapProcedurelist);
							 scrapProcedureSpinner.setSelection(index);
							  completeProcedure = CommonUtil.getCompleteResonsibilityProcedureById(procedureId, scrapProcedurelist);
							  completeProcedureTxt.setText(completeProcedure.getDutyProcedureName());
				 		}
					 // The saved user code is compared with the literal text "null", which is what
					 // optString yields for a JSON null.
					 if(wn != null && !wn.getUserCode().equals("null")){
						 // With no responsible procedure, the staff list came from the work-number
						 // path of BarcodeRunnable; it is shown with the saved fine and memo and
						 // all inputs reopened.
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
							 // A saved fine of 0 arrives as "0.0" from String.valueOf(double) and
							 // is shown as an empty field; 12.5 would show as "12.5".
							 if(scrapFines.equals("0.0")){
								 scrapFinesEdt.setText("");
							 }else{
								 scrapFinesEdt.setText(scrapFines);
							 }
							 if(!TextUtils.isEmpty(memo) && !memo.equals("null")){
								 memoEdt.setText(memo);
							 }
							 memoEdt.setEnabled(true);
							 memoEdt.setFocusable(true);
							 memoEdt.setFocusableInTouchMode(true);
						 }else{
							 // With a responsible procedure, the spinner's selection made just
							 // above decides whether the form is filled; if nothing is selected
							 // only the progress dialog is closed.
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
								 // Nothing is filled when no procedure is selected; the inputs
								 // stay as they were.
								 ProcessDialogUtils.closeProgressDilog();
							 }
						 }
					 }
					
				 }
				
				// Only one of the two buttons is visible: send for a new record and updateBtn for
				// an existing one.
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
				// Reply from DutyPersonRunnable, carried as raw JSON and parsed here on the main
				// thread; on Status 0 every staff row becomes an unchecked DutyPerson.
				Bundle bundle = msg.getData();
				String dutyResult = bundle.getString("result");
				ProcessDialogUtils.closeProgressDilog();
				try {
					JSONObject root = new JSONObject(dutyResult);
					JSONObject objectd = root.getJSONObject("d");
					int statusValue = objectd.optInt("Status");
					String messageValue = objectd.optString("Message");
					if(statusValue == 0){
					dutypersonList = new ArrayList<DutyPerson>();
					String jsonobject = objectd.optString("Result");
					JSONArray jarray = new JSONArray(jsonobject);
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject jo = (JSONObject)jarray.opt(i);
						DutyPerson dp = new DutyPerson();
						// optDouble returns NaN for a missing key and the int cast turns NaN into
						// 0, so a row without STAFFID gets staff id 0.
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
					// The worker looper is quit only after the reply is parsed; the thread has
					// nothing left to do once it has posted this message.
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
					// A non-zero Status is shown with its message and no list is built.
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
				// Reply from SaveRunnable's AddScrapProduct post: Status 0 with a positive Result
				// clears the whole form, Status 0 with Result 0 or less shows a failure toast, and
				// other statuses show an alert.
				Bundle bun = msg.getData();
				String saveResult = bun.getString("result");
				ProcessDialogUtils.closeProgressDilog();
				try {
					JSONObject root = new JSONObject(saveResult);
					JSONObject objectd = root.getJSONObject("d");
					int statusValue = objectd.optInt("Status");
					String messageValue = objectd.optString("Message");
					send.setEnabled(true);
					flag = false;
					if(statusValue == 0){
					String resultValue = objectd.optString("Result");
					// Result is parsed as an integer; "3" counts as success and "0" as failure.
					int processResultValue = Integer.parseInt(resultValue);
					if(processResultValue > 0){
						CommonUtil.playSound(getApplicationContext());
						CustomToast.showToast(getApplicationContext(),"上传成功",2000);
						if(mHandler != null){
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						 // Stores the chosen audit status id and reason text so the next add-mode
						 // entry preselects them in saveHandler case 1.
						 SharedPreferences.Editor editor = preferences.edit();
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
						// The form is reset for the next barcode: display views cleared, staff
						// list emptied and hidden, and each spinner's list cleared and the spinner
						// disabled until a new lookup fills it.
						if(dutypersonList != null && dutypersonList.size() > 0){
							dutypersonList.removeAll(dutypersonList);
							dutypersonAdapter.notifyDataSetChanged();
						}
					     listlin.setVisibility(View.GONE);
					     // A spinner is only cleared and disabled if it has a selected item, that
					     // is, if its list was filled.
					     if(scrapReasonSpinner.getSelectedItem() != null){
					    	 if(scrapReasonAdapter != null){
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
						// The record was not added; only the barcode field is reopened for another
						// scan.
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
					// Non-zero status: the alert is tied to the barcode field only, and the worker
					// looper is quit here.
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
				// Reply from UpdateRunnable: on Status 0, Result "1" clears the form and "0" shows
				// a failure toast; any other Result leaves the form as it is apart from the
				// re-enabled button.
				Bundle bun1 = msg.getData();
				String updateResult = bun1.getString("result");
				ProcessDialogUtils.closeProgressDilog();
				// The button and flag are restored before parsing, so a reply that fails to parse
				// still leaves updateBtn usable.
				updateBtn.setEnabled(true);
				flag = false;
				try {
					JSONObject root = new JSONObject(updateResult);
					JSONObject objectd = root.getJSONObject("d");
					int statusValue = objectd.optInt("Status");
					String messageValue = objectd.optString("Message");
					if(mHandler != null){
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					if(statusValue == 0){
					 String resultValue = objectd.optString("Result");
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
					     // UpdateRunnable sends this list as YSResponsibleList whenever it is
					     // non-empty, so emptying it keeps the finished record's people out of the
					     // next request.
					     if(originalDutyPersonList != null && originalDutyPersonList.size() > 0){
					    	 originalDutyPersonList.removeAll(originalDutyPersonList);
					     }
					}else if(resultValue.equals("0")){
						// Update refused by the server; only the barcode field is reopened.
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
					// Non-zero status: the alert is tied to the barcode field, and the worker
					// looper was already quit above.
					CommonUtil.setDefault(2, getApplicationContext());
					CommonUtil.showBarCodeAlertDialog(statusValue, messageValue, ProductScrapActivity.this, barcodeEdt, null, null);
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 6:
				// Shows the message as a toast and reopens barcode, fine, work number and memo
				// fields.
				ProcessDialogUtils.closeProgressDilog();
				Bundle bun2 = msg.getData();
				String message = bun2.getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				CustomToast.showToast(getApplicationContext(), message, 2000);
				if(mHandler != null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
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
				// Parses staff rows like case 3, then merges them with originalDutyPersonList
				// through CompareDutyPersonList before display, and reopens the inputs with the
				// saved fine and memo.
				Bundle bun4 = msg.getData();
				String dutyAndAtfResult = bun4.getString("result");
				ProcessDialogUtils.closeProgressDilog();
				try {
					JSONObject root = new JSONObject(dutyAndAtfResult);
					JSONObject objectd = root.getJSONObject("d");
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
					// The merge runs only when a saved record had responsible people; otherwise
					// every row stays unchecked.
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
					// Posted by responsibilityWorkNoRunnable after it filled wn and dutypersonList
					// on its worker thread; this case only binds them to the views.
					ProcessDialogUtils.closeProgressDilog();
					if(mHandler != null){
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before anything below, because it looks up every view these steps use.
        setContentView(R.layout.product_scrap);
        initView();
        //获取账号，密码，SessionKey，ip和端口信息
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
        ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
        accountCode = preferences.getString("AccountCode", "");
        productScrap_userCode = preferences.getString("UserCode", "");
        password = preferences.getString("UserPassword", "");
        sessionkey = preferences.getString("SessionKey", "");
        title.setText("产品报损");
        // Starts empty rather than null so the runnables can check its size before anything is
        // selected.
        checkedDutyPersonList = new ArrayList<DutyPerson>();
        selectedDate = CommonUtil.getCurrentDate();
        dateEdt.setText(selectedDate);
        CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
        barcodeEdt.setFocusable(true);
        barcodeEdt.requestFocus();

        // Listeners are attached last, after the views and stored fields exist.
        AllListeners();
    }

    private void initView() {
        barcodeEdt = (EditText) findViewById(R.id.barcode_txt);
        // setRawInputType changes the keyboard type without adding a key listener, so the field
        // still accepts any characters, including a scanner's trailing newline.
        barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        barcodeTxt = (TextView) findViewById(R.id.barcode);
        auditSpinner = (Spinner) findViewById(R.id.auditStatusSpinner);
        title = (TextView) findViewById(R.id.title);
        back = (TextView) findViewById(R.id.back);
        back_btn = (ImageButton) findViewById(R.id.left_img);
        productCode = (TextView) findViewById(R.id.productcodetxt);
        productLine = (TextView) findViewById(R.id.productLinetxt);
        listlin = findViewById(R.id.listlin);
        scrapProcedureSpinner = (Spinner) findViewById(R.id.proceduretxt);
        send = (Button) findViewById(R.id.sendbtn);
        dateEdt = (TextView) findViewById(R.id.scrapdatetxt);
        worknoEdt = (EditText) findViewById(R.id.worknotxt);
        dutypersonLstView = (MyListView) findViewById(R.id.lstview);

        scroll = (ScrollView) findViewById(R.id.scrolllay);

        scrapReasonSpinner = (Spinner) findViewById(R.id.scrapreasonspin);
        updateBtn = (Button) findViewById(R.id.updateBtn);
        scrapFinesEdt = (EditText) findViewById(R.id.scrapfinestxt);
        memoEdt = (EditText) findViewById(R.id.memotxt);
        // Let the memo field scroll itself instead of the surrounding ScrollView while touched
        memoEdt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the memo is touched its parent is told not to intercept touch events, so a
                // drag scrolls the memo text; ACTION_UP gives the gesture back to the parent.
                if ((v.getId() == R.id.memotxt)) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returning false lets the EditText handle the touch itself as usual.
                return false;
            }
        });
        groutingLineView = (TextView) findViewById(R.id.groutingLinetxt);
        mouldCodeView = (TextView) findViewById(R.id.mouldingCodetxt);
        groutingUserCodeView = (TextView) findViewById(R.id.groutingUsertxt);
        productRecord = (ImageView) findViewById(R.id.search);
        // The search icon is shown on this screen because its click opens the scan menu set up in
        // AllListeners.
        productRecord.setVisibility(View.VISIBLE);
        parent = (RelativeLayout) findViewById(R.id.parentRel);
        completeProcedureTxt = (TextView) findViewById(R.id.completeProcedureTxt);
    }

    /**
     * Measures every row of the list's adapter with unspecified size, sums the heights, and sets
     * the list's height to that sum plus one divider between each pair of rows. For three rows of
     * 40 px with a 2 px divider it sets 120 + 2 × 2 = 124 and returns 120, since the returned
     * total excludes dividers. With no adapter it changes nothing and returns 0.
     */
    public static int getTotalHeightofListView(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();
        int total = 0;
        if (mAdapter!=null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View mView = mAdapter.getView(i, null, listView);
                mView.measure(
                        View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED));
                total += mView.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = total
                    + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
        return total;
    }

    /**
     * Two chained requests on a worker thread: GetScrapProductUserCodeByProductionDataID for the
     * selected procedure's production data, then SearchHrStaffInfo for the first user found. On
     * success wn and dutypersonList are filled here and saveHandler case 9 binds them; non-zero
     * statuses go to barcodeHandler case 8, while no user or any exception goes to case 5.
     */
    private Runnable responsibilityWorkNoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                client = null;
                client = new WebClient();
                JSONObject js = new JSONObject();
                js.put("accountCode",accountCode);
                js.put("userCode",productScrap_userCode);
                js.put("userPassword",password);
                js.put("sessionKey",sessionkey);
                js.put("ProductionDataID", procedureProductionDataId);

                String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
                                + Constants.serverAction + "/GetScrapProductUserCodeByProductionDataID",
                        js.toString(),
                        "application/json");
                JSONObject j = new JSONObject(result);
                // Every reply wraps its content in a "d" object holding Status, Message and
                // Result.
                JSONObject jo = (JSONObject) j.opt("d");

                int status = jo.optInt("Status");
                String message = jo.optString("Message");
                if(status == 0)
                {
                    String result1 = jo.optString("Result");
                    worknolist = null;
                    worknolist = new ArrayList<WorkNo>();
                    JSONArray jarray = new JSONArray(result1);

                    for (int i = 0; i < jarray.length(); i++)
                    {
                        JSONObject jobj = (JSONObject) jarray.opt(i);
                        WorkNo w = new WorkNo();
                        double userId = jobj.optDouble("USERID");
                        w.setUserId(userId);
                        String userCode = jobj.optString("USERCODE");
                        w.setUserCode(userCode);
                        String userName = jobj.optString("USERNAME");
                        w.setUserName(userName);
                        worknolist.add(w);
                    }

                    if(worknolist.size() > 0)
                    {
                        // Only the first returned user becomes the responsible user.
                        wn = worknolist.get(0);

                        client = new WebClient();
                        JSONObject js1 = new JSONObject();
                        js1.put("accountCode", accountCode);
                        js1.put("userCode",productScrap_userCode);
                        js1.put("userPassword",password);
                        js1.put("sessionKey",sessionkey);
                        js1.put("userId", wn.getUserId());

                        String result2 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
                                        + Constants.serverAction + "/SearchHrStaffInfo",
                                js1.toString(),
                                "application/json");


                        JSONObject j2 = new JSONObject(result2);
                        JSONObject j3 = (JSONObject) j2.opt("d");

                        int status1 = j3.optInt("Status");
                        String message1 = j3.optString("Message");
                        if(status1 == 0)
                        {
                            dutypersonList = new ArrayList<DutyPerson>();
                            String result11 = j3.optString("Result");
                            JSONArray jarray1 = new JSONArray(result11);
                            for (int i = 0; i < jarray1.length(); i++) {

                                JSONObject jo1 = (JSONObject) jarray1.opt(i);
                                DutyPerson dp = new DutyPerson();
                                int staffId = (int) jo1.optDouble("STAFFID");
                                dp.setStaffId(staffId);
                                String staffName = jo1.optString("STAFFNAME");
                                dp.setStaffName(staffName);
                                String staffCode = jo1.optString("STAFFCODE");
                                dp.setStaffCode(staffCode);
                                int uJobsId = (int) jo1.optDouble("UJOBSID");
                                dp.setuJobsId(uJobsId);
                                String uJobsName = jo1.optString("UJOBSNAME");
                                dp.setuJobsName(uJobsName);
                                int staffStatus = (int) jo1.optDouble("STAFFSTATUS");
                                dp.setStaffStatus(staffStatus);
                                int jobsId = (int) jo1.optDouble("JOBS");
                                dp.setsJobsId(jobsId);
                                String jobsName = jo1.optString("JOBSNAME");
                                dp.setJobsName(jobsName);
                                dp.setCheckStatus(false);
                                dutypersonList.add(dp);

                            }
                            saveHandler.sendEmptyMessage(9);
                        }
                        else
                        {
                            Message m = new Message();
                            m.what = 8;
                            Bundle b = new Bundle();
                            b.putInt("status",status1);
                            b.putString("message", message1);
                            m.setData(b);
                            barcodeHandler.sendMessage(m);
                        }
                    }
                    else
                    {
                        Message m = new Message();
                        m.what = 5;
                        Bundle b = new Bundle();
                        b.putString("message", "此工号不存在");
                        m.setData(b);
                        barcodeHandler.sendMessage(m);
                    }
                }
                else
                {
                    Message m = new Message();
                    m.what = 8;
                    Bundle b = new Bundle();
                    b.putInt("status",status);
                    b.putString("message", message);
                    m.setData(b);
                    barcodeHandler.sendMessage(m);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Message m = new Message();
                m.what = 5;
                Bundle b = new Bundle();
                b.putString("message", "网络连接异常");
                m.setData(b);
                barcodeHandler.sendMessage(m);
            }
        }
    };

	/**
	 * Wires every listener; it needs the views from initView and the stored fields from onCreate.
	 */
	private void AllListeners() {

		/**
		 * 输入责任工号后查询责任人
		 */
		worknoEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Go action looks up the typed work number, each time on a new
				// HandlerThread stored in mHandler; the reply handler quits that looper.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String workno = worknoEdt.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						CustomToast.showToast(getApplicationContext(),
								"责任工号不能为空", 2000);
					} else {
						HandlerThread thread = new HandlerThread(
								"dutyPersonThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						DutyPersonRunnable dutyPersonRunnable = new DutyPersonRunnable(
								workno);
						mHandler.post(dutyPersonRunnable);
					}
				}
				// Returns true for every action, so the editor never applies its own default
				// handling.
				return true;
			}
		});

		/**
		 * 工号自动转换为大写
		 */
		worknoEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Adding 0 turns each char into its code; codes 97 to 122 are the letters a to z.
				// Every such letter posts UpperCase again after 300 ms, so "ab1" posts twice; the
				// second run finds the text already uppercase.
				userUpper = worknoEdt.getText().toString();
				for (int i = 0; i < userUpper.length(); i++) {
					if (userUpper.charAt(i) + 0 >= 97
							&& userUpper.charAt(i) + 0 <= 122) {
						upperH.postDelayed(UpperCase, 300);
					}
				}
			}
		});

		/**
		 * 扫码弹出框
		 */
		productRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is sized to the parent's height minus the icon's height; a parent of
				// 800 px and an icon of 48 px give 752 px.
				int popupHeight = parent.getHeight() - v.getHeight();// 选择框在按钮上面
				DefectCommonPopMenu recordPopMenu = new DefectCommonPopMenu(
						ProductScrapActivity.this,
						popupHeight);
				// A new menu is built on every click, so the isShowing check applies to that new
				// window.
				mPopupWindow = recordPopMenu.getMenu();
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					} else {
						mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0,
								0);
						LinearLayout scanLay = (LinearLayout) recordPopMenu.menu
								.findViewById(R.id.scanlay);
						ImageView scanImg = (ImageView) recordPopMenu.menu
								.findViewById(R.id.scanimg);
						TextView title = (TextView) recordPopMenu.menu
								.findViewById(R.id.scantitle);
						title.setText("扫一扫");
						scanImg.setBackgroundResource(R.drawable.scan);
						scanLay.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent openCameraIntent = new Intent(
										ProductScrapActivity.this,
										CaptureActivity.class);
								// Request code 102 is the one onActivityResult checks before using
								// the scan result.
								startActivityForResult(openCameraIntent, 102);
								if (mPopupWindow.isShowing()) {
									mPopupWindow.dismiss();
								}
							}
						});
					}
				}
			}
		});

		/**
		 * 选择责任工序事件
		 */
		scrapProcedureSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Skipped while flag is false, which happens on the first callback and
						// after saveHandler resets it; flag becomes true after every callback.
						if (arg0 != null && flag == true) {
							procedure = (ResponsibilityProcedure) arg0
									.getItemAtPosition(arg2);
							// The placeholder row reopens the work number field for manual entry;
							// any real procedure locks that field and loads the users tied to its
							// production data.
							if (!procedure.getDutyProcedureName().equals("请选择责任工序")) {
								worknoEdt.setEnabled(false);
								// 设置不可获得焦点
								worknoEdt.setFocusable(false);
								worknoEdt.setFocusableInTouchMode(false);
								if (dutypersonList != null
										&& dutypersonList.size() > 0) {
									dutypersonList.removeAll(dutypersonList);
									if (dutypersonAdapter != null) {
										dutypersonAdapter
												.notifyDataSetChanged();
									}
								}
								// Stored in a field because responsibilityWorkNoRunnable reads it
								// when it runs on the worker thread.
								procedureProductionDataId = procedure
										.getProductionDataId();
								HandlerThread thread = new HandlerThread(
										"worknoThread", 5);
								thread.start();
								mHandler = new Handler(thread.getLooper());
								mHandler.post(responsibilityWorkNoRunnable);
							} else {
								// Placeholder chosen: the work number is cleared and unlocked, and
								// the staff list is emptied and hidden if it had rows.
								worknoEdt.setEnabled(true);
								worknoEdt.setText("");
								worknoEdt.setFocusable(true);
								worknoEdt.setFocusableInTouchMode(true);
								if (dutypersonList != null
										&& dutypersonList.size() > 0) {
									dutypersonList.removeAll(dutypersonList);
									if (dutypersonAdapter != null) {
										dutypersonAdapter
												.notifyDataSetChanged();
									}
									listlin.setVisibility(View.GONE);
								}
							}
						}
						flag = true;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		/**
		 * 完善按钮保存数据
		 */
		updateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The barcode is read from the display filled after a successful lookup, not from
				// the edit field, so an update is only possible after a lookup.
				barcode = barcodeTxt.getText().toString().trim();
						if (TextUtils.isEmpty(barcode)) {
							CustomToast.showToast(getApplicationContext(),
									"产品条码信息不能为空", 2000);
						} else {
							scrapDate = dateEdt.getText().toString().trim();
							df = (DefectFines) auditSpinner
									.getSelectedItem();
							// An audit status id of -1 is the placeholder row; with no selection
							// at all df stays null and the check passes.
							if (df != null && df.getDefectFinesId() == -1) {
								CustomToast.showToast(getApplicationContext(),
										"审核状态不能为空", 2000);
							} else {
								scrapFines = scrapFinesEdt.getText().toString()
										.trim();
								// The fine is optional, but a non-empty value must pass
								// CommonUtil.isCurrency; a failure clears the field and stops
								// here.
								if (!TextUtils.isEmpty(scrapFines)) {
									boolean b = CommonUtil
											.isCurrency(scrapFines);
									/**
									 * 判断是否是数字
									 */
									if (!b) {
										CustomToast.showToast(
												getApplicationContext(),
												"数字格式不正确", 2000);
										scrapFinesEdt.setText("");
										// 设置可以获得焦点
										scrapFinesEdt.setFocusable(true);
										scrapFinesEdt.requestFocus();
										return;
									}
								}
								memo = memoEdt.getText().toString().trim();
								String workno = worknoEdt.getText().toString();
								if (TextUtils.isEmpty(workno)) {
									CustomToast.showToast(
											getApplicationContext(), "责任工号不能为空",
											2000);
								} else {
									procedure = (ResponsibilityProcedure) scrapProcedureSpinner
											.getSelectedItem();

									// The rejection branches all show the same toast; to pass,
									// dutypersonList must be non-empty and
									// CommonUtil.CheckedDutyPersonStatus must return true for it.
									if (procedure != null
											&& procedure.getDutyProcedureId() >= 0
											&& dutypersonList == null) {
										ResponType = 1;
										CustomToast
												.showToast(
														getApplicationContext(),
														"必须选中一个责任人", 2000);
									} else if (dutypersonList == null
											|| (dutypersonList != null && dutypersonList
													.size() == 0)) {
										CustomToast
												.showToast(
														getApplicationContext(),
														"必须选中一个责任人", 2000);

									} else if (dutypersonList != null
											&& dutypersonList.size() > 0
											&& !CommonUtil
													.CheckedDutyPersonStatus(dutypersonList)) {
										CustomToast
												.showToast(
														getApplicationContext(),
														"必须选中一个责任人", 2000);
									} else if (procedure == null
											&& dutypersonList == null) {
										ResponType = 1;
										CustomToast
												.showToast(
														getApplicationContext(),
														"必须选中一个责任人", 2000);
									} else if (dutypersonList != null
											&& dutypersonList.size() > 0
											&& !CommonUtil
													.CheckedDutyPersonStatus(dutypersonList)
											&& procedure != null
											&& procedure.getDutyProcedureId() == 0) {
										ResponType = 1;
										CustomToast
												.showToast(
														getApplicationContext(),
														"必须选中一个责任人", 2000);
									} else if (dutypersonList != null
											&& dutypersonList.size() > 0
											&& !CommonUtil
													.CheckedDutyPersonStatus(dutypersonList)
											&& procedure == null) {
										ResponType = 1;
										CustomToast
												.showToast(
														getApplicationContext(),
														"必须选中一个责任人", 2000);
									} else {
										// Responsibility type: procedure id 0 (the placeholder) or
										// no procedure gives 2, an id above 0 gives 3. With the
										// placeholder selected and one person checked, ResponType
										// becomes 2 and checkedDutyPersonList holds that person.
										if (procedure != null
												&& procedure
														.getDutyProcedureId() == 0
												&& dutypersonList != null
												&& dutypersonList.size() > 0
												&& CommonUtil
														.CheckedDutyPersonStatus(dutypersonList)) {
											// 责任工序id为0并且选中了责任人
											ResponType = 2;
											checkedDutyPersonList = CommonUtil
													.getCheckedDutyPersonList(dutypersonList);
										} else if (procedure == null
												&& dutypersonList != null
												&& dutypersonList.size() > 0
												&& CommonUtil
														.CheckedDutyPersonStatus(dutypersonList)) {
											// 只选择责任人
											ResponType = 2;
											checkedDutyPersonList = CommonUtil
													.getCheckedDutyPersonList(dutypersonList);
										} else if (procedure != null
												&& procedure
														.getDutyProcedureId() > 0
												&& dutypersonList != null
												&& dutypersonList.size() > 0
												&& CommonUtil
														.CheckedDutyPersonStatus(dutypersonList)) {
											// 选择责任工序
											ResponType = 3;
											checkedDutyPersonList = CommonUtil
													.getCheckedDutyPersonList(dutypersonList);
										}
										
										// The reason must be selected and must not be the
										// placeholder, whose dictionary id is 0.
										if (scrapReasonSpinner.getSelectedItem() == null ) {
											CustomToast.showToast(
													getApplicationContext(),
													"损坯原因不能为空", 2000);
										} else {
											if (scrapReasonSpinner
													.getSelectedItem() != null) {
												sr = (ScrapReason) scrapReasonSpinner
														.getSelectedItem();
												if (sr != null
														&& sr.getDictionaryId() == 0) {
													CustomToast.showToast(
															getApplicationContext(),
															"损坯原因不能为空", 2000);
													return;
												}
											}

											// Disabling the button before posting blocks a second
											// update until a reply re-enables it, in saveHandler
											// case 5 or barcodeHandler cases 0, 2 or 9.
											if (updateBtn.isEnabled()) {
												updateBtn.setEnabled(false);
												ProcessDialogUtils
														.showProcessDialog(ProductScrapActivity.this);
												HandlerThread thread = new HandlerThread(
														"BarCoderThread", 5);
												thread.start();
												mHandler = new Handler(
														thread.getLooper());
												UpdateRunnable updateRunnable = new UpdateRunnable(
														obj);
												mHandler.post(updateRunnable);
											}
										}
									}
								}
							}
						}
					}
		});

		/**
		 * 报损主页面发送按钮事件
		 */
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same checks as updateBtn, except that the progress dialog is shown before the
				// enabled check and SaveRunnable receives a copy of ResponType.
				scrapDate = dateEdt.getText().toString().trim();
				barcode = barcodeTxt.getText().toString().trim();
						if (TextUtils.isEmpty(barcode)) {
							CustomToast.showToast(getApplicationContext(),
									"产品条码信息不能为空", 2000);
						} else {
							df = (DefectFines) auditSpinner
									.getSelectedItem();
							if (df != null && df.getDefectFinesId() == -1) {
								CustomToast.showToast(getApplicationContext(),
										"审核状态不能为空", 2000);
							} else {
								scrapFines = scrapFinesEdt.getText().toString()
										.trim();
								if (!TextUtils.isEmpty(scrapFines)) {
									boolean b = CommonUtil
											.isCurrency(scrapFines);
									/**
									 * 判断是否是数字
									 */
									if (!b) {
										CustomToast.showToast(
												getApplicationContext(),
												"数字格式不正确", 2000);
										scrapFinesEdt.setText("");
										// 设置可以获得焦点
										scrapFinesEdt.setFocusable(true);
										scrapFinesEdt.requestFocus();
										return;
									}
								}
								memo = memoEdt.getText().toString().trim();
								String workno = worknoEdt.getText().toString();
								if (TextUtils.isEmpty(workno)) {
									CustomToast.showToast(
											getApplicationContext(), "责任工号不能为空",
											2000);
								} else {
									procedure = (ResponsibilityProcedure) scrapProcedureSpinner
											.getSelectedItem();

									if (procedure != null
											&& procedure.getDutyProcedureId() >= 0
											&& dutypersonList == null) {
										ResponType = 1;
										CustomToast
												.showToast(
														getApplicationContext(),
														"必须选中一个责任人", 2000);
									} else if (dutypersonList == null
											|| (dutypersonList != null && dutypersonList
													.size() == 0)) {
										CustomToast
												.showToast(
														getApplicationContext(),
														"必须选中一个责任人", 2000);

									} else if (dutypersonList != null
											&& dutypersonList.size() > 0
											&& !CommonUtil
													.CheckedDutyPersonStatus(dutypersonList)) {
										CustomToast
												.showToast(
														getApplicationContext(),
														"必须选中一个责任人", 2000);
									} else if (procedure == null
											&& dutypersonList == null) {
										ResponType = 1;
										CustomToast
												.showToast(
														getApplicationContext(),
														"必须选中一个责任人", 2000);
									} else if (dutypersonList != null
											&& dutypersonList.size() > 0
											&& !CommonUtil
													.CheckedDutyPersonStatus(dutypersonList)
											&& procedure != null
											&& procedure.getDutyProcedureId() == 0) {
										ResponType = 1;
										CustomToast
												.showToast(
														getApplicationContext(),
														"必须选中一个责任人", 2000);
									} else if (dutypersonList != null
											&& dutypersonList.size() > 0
											&& !CommonUtil
													.CheckedDutyPersonStatus(dutypersonList)
											&& procedure == null) {
										ResponType = 1;
										CustomToast
												.showToast(
														getApplicationContext(),
														"必须选中一个责任人", 2000);
									} else {
										if (procedure != null
												&& procedure
														.getDutyProcedureId() == 0
												&& dutypersonList != null
												&& dutypersonList.size() > 0
												&& CommonUtil
														.CheckedDutyPersonStatus(dutypersonList)) {
											// 责任工序id为0并且选中了责任人
											ResponType = 2;
											checkedDutyPersonList = CommonUtil
													.getCheckedDutyPersonList(dutypersonList);
										} else if (procedure == null
												&& dutypersonList != null
												&& dutypersonList.size() > 0
												&& CommonUtil
														.CheckedDutyPersonStatus(dutypersonList)) {
											// 只选择责任人
											ResponType = 2;
											checkedDutyPersonList = CommonUtil
													.getCheckedDutyPersonList(dutypersonList);
										} else if (procedure != null
												&& procedure
														.getDutyProcedureId() > 0
												&& dutypersonList != null
												&& dutypersonList.size() > 0
												&& CommonUtil
														.CheckedDutyPersonStatus(dutypersonList)) {
											// 选择责任工序
											ResponType = 3;
											checkedDutyPersonList = CommonUtil
													.getCheckedDutyPersonList(dutypersonList);
										}
										
										if (scrapReasonSpinner.getSelectedItem() == null ) {
											CustomToast.showToast(
													getApplicationContext(),
													"损坯原因不能为空", 2000);
										} else {
											if (scrapReasonSpinner
													.getSelectedItem() != null) {
												sr = (ScrapReason) scrapReasonSpinner
														.getSelectedItem();
												if (sr != null
														&& sr.getDictionaryId() == 0) {
													CustomToast.showToast(
															getApplicationContext(),
															"损坯原因不能为空", 2000);
													return;
												}
											}

											ProcessDialogUtils
													.showProcessDialog(ProductScrapActivity.this);
											// Disabling send blocks a second add until saveHandler
											// case 4 or barcodeHandler case 2 or 3 re-enables it.
											if (send.isEnabled()) {
												send.setEnabled(false);
												HandlerThread thread = new HandlerThread(
														"BarCoderThread", 5);
												thread.start();
												mHandler = new Handler(
														thread.getLooper());
												// ResponType is passed in, so the value computed by
												// this click is used even if the field changes
												// before the job runs.
												SaveRunnable saveRunnable = new SaveRunnable(
														obj, ResponType);
												mHandler.post(saveRunnable);
											}
										}
									}
								}
							}
						}
					}
		});

		/**
		 * 返回按钮
		 */
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
						finish();
					}
		});

		/**
		 * 返回按钮
		 */
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
						finish();
					}
		});

		/**
		 * 处理通过优盘枪或者pad进行条形码扫描
		 */
		barcodeEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 条码自动转换为大写
				barcodeUpper = barcodeEdt.getText().toString();
				// Same uppercase scheme as the work number field, with BarcodeUpperCase posted 300
				// ms later for each letter from a to z.
				for (int i = 0; i < barcodeUpper.length(); i++) {
					if (barcodeUpper.charAt(i) + 0 >= 97
							&& barcodeUpper.charAt(i) + 0 <= 122) {
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				
				// A newline in the text marks the end of a scanner input, which starts the lookup
				// without pressing Go.
				if (barcodeEdt.getText().toString().contains("\n")) {
					// Newlines are removed from the whole text, not only its ends: "12\n34\n"
					// becomes "1234".
					barcode = barcodeEdt.getText().toString().trim().replaceAll("\\n", "");
					// Every view and list left from the previous product is cleared before the new
					// lookup writes fresh data into the shared fields.
					ProcessDialogUtils.showProcessDialog(ProductScrapActivity.this);
					barcodeTxt.setText("");
					productCode.setText("");
					productLine.setText("");
					groutingLineView.setText("");
					mouldCodeView.setText("");
					completeProcedureTxt.setText("");
					groutingUserCodeView.setText("");
					// The lists are cleared in place and their adapters notified, so each spinner
					// empties without a new adapter.
					if (dutySpinnerAdapter != null) {
						if (scrapProcedurelist != null
								&& scrapProcedurelist.size() > 0) {
							scrapProcedurelist.clear();
						}
						dutySpinnerAdapter.notifyDataSetChanged();
					}
					if (auditadapter != null) {
						if (auditList != null && auditList.size() > 0) {
							auditList.clear();
						}
						auditadapter.notifyDataSetChanged();
					}
					dateEdt.setText("");
					scrapFinesEdt.setText("");
					scrapFinesEdt.setEnabled(false);
					scrapFinesEdt.setFocusable(false);
					// 设置不可获得焦点
					scrapFinesEdt.setFocusableInTouchMode(false);
					// This filter freezes the field: a deletion (empty source) returns the deleted
					// text, which puts it back, and any insertion returns "", which adds nothing.
					// A later setFilters call with a pass-through filter lifts it.
					scrapFinesEdt.setFilters(new InputFilter[] { new InputFilter() {

						public CharSequence filter(CharSequence source, int ss,
								int se, Spanned dd, int ds, int de) {
							// 判断若字符长度为0
							if (source.length() < 1) // 删除字符
								return dd.subSequence(ds, de);
							// 其他情况返回空，不做任何操作
							return "";
						}
					} });
					worknoEdt.setText("");
					worknoEdt.setEnabled(false);
					// 设置不可获得焦点
					worknoEdt.setFocusable(false);
					worknoEdt.setFocusableInTouchMode(false);
					// Staff lists are only cleared when their adapter exists; before the first
					// lookup there is nothing on screen to refresh.
					if (dutypersonAdapter != null) {
						if (dutypersonList != null && dutypersonList.size() > 0) {
							dutypersonList.clear();
						}
						if (checkedDutyPersonList != null
								&& checkedDutyPersonList.size() > 0) {
							checkedDutyPersonList.clear();
						}
						dutypersonAdapter.notifyDataSetChanged();
					}
					if (scrapReasonAdapter != null) {
						if (scrapReasonList != null && scrapReasonList.size() > 0) {
							scrapReasonList.clear();
						}
						scrapReasonAdapter.notifyDataSetChanged();
					}
					memoEdt.setText("");
					memoEdt.setEnabled(false);
					// 设置不可获得焦点
					memoEdt.setFocusable(false);
					memoEdt.setFocusableInTouchMode(false);
					// The barcode field is disabled and frozen for the whole lookup, so no second
					// scan starts while this one runs.
					barcodeEdt.setEnabled(false);
					barcodeEdt.setFocusable(false);
					barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {

						public CharSequence filter(CharSequence source, int ss,
								int se, Spanned dd, int ds, int de) {
							// 判断若字符长度为0
							if (source.length() < 1) // 删除字符
								return dd.subSequence(ds, de);
							// 其他情况返回空，不做任何操作
							return "";
						}
					} });
					// Each lookup gets its own HandlerThread; the handler case that answers it
					// quits that looper.
					HandlerThread thread = new HandlerThread("BarCoderThread",
							5);				
					thread.start();
					mHandler = new Handler(thread.getLooper());
					BarcodeRunnable barcoderunnable = new BarcodeRunnable(obj);
					mHandler.post(barcoderunnable);
				}
			}
		});

		/**
		 * 处理通过输入法进行数据输入
		 */
		barcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Manual entry path: pressing Go with a non-empty barcode clears and freezes the
				// form exactly as a scanner newline does, then starts the same lookup.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					barcode = barcodeEdt.getText().toString().trim();
					// Returning false for an empty barcode leaves the editor's default Go handling
					// in place.
					if (TextUtils.isEmpty(barcode)) {
						CustomToast.showToast(getApplicationContext(),
								"产品条码不能为空", 2000);
						return false;
					} else {
						ProcessDialogUtils.showProcessDialog(ProductScrapActivity.this);
						completeProcedureTxt.setText("");
						barcodeTxt.setText("");
						productCode.setText("");
						productLine.setText("");
						groutingLineView.setText("");
						mouldCodeView.setText("");
						groutingUserCodeView.setText("");
						if (dutySpinnerAdapter != null) {
							if (scrapProcedurelist != null
									&& scrapProcedurelist.size() > 0) {
								scrapProcedurelist.clear();
							}
							dutySpinnerAdapter.notifyDataSetChanged();
						}
						if (auditadapter != null) {
							if (auditList != null && auditList.size() > 0) {
								auditList.clear();
							}
							auditadapter.notifyDataSetChanged();
						}
						dateEdt.setText("");
						scrapFinesEdt.setText("");
						scrapFinesEdt.setEnabled(false);
						scrapFinesEdt.setFocusable(false);
						// 设置不可获得焦点
						scrapFinesEdt.setFocusableInTouchMode(false);
						scrapFinesEdt.setFilters(new InputFilter[] { new InputFilter() {

							public CharSequence filter(CharSequence source,
									int ss, int se, Spanned dd, int ds, int de) {
								// 判断若字符长度为0
								if (source.length() < 1) // 删除字符
									return dd.subSequence(ds, de);
								// 其他情况返回空，不做任何操作
								return "";
							}
						} });
						worknoEdt.setText("");
						worknoEdt.setEnabled(false);
						// 设置不可获得焦点
						worknoEdt.setFocusable(false);
						worknoEdt.setFocusableInTouchMode(false);
						if (dutypersonAdapter != null) {
							if (dutypersonList != null
									&& dutypersonList.size() > 0) {
								dutypersonList.clear();
							}
							if (checkedDutyPersonList != null
									&& checkedDutyPersonList.size() > 0) {
								checkedDutyPersonList.clear();
							}
							dutypersonAdapter.notifyDataSetChanged();
						}
						if (scrapReasonAdapter != null) {
							if (scrapReasonList != null && scrapReasonList.size() > 0) {
								scrapReasonList.clear();
							}
							scrapReasonAdapter.notifyDataSetChanged();
						}
						memoEdt.setText("");
						memoEdt.setEnabled(false);
						// 设置不可获得焦点
						memoEdt.setFocusable(false);
						memoEdt.setFocusableInTouchMode(false);
						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {

							public CharSequence filter(CharSequence source,
									int ss, int se, Spanned dd, int ds, int de) {
								// 判断若字符长度为0
								if (source.length() < 1) // 删除字符
									return dd.subSequence(ds, de);
								// 其他情况返回空，不做任何操作
								return "";
							}
						} });

						HandlerThread thread = new HandlerThread(
								"BarCoderThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcoderunnable = new BarcodeRunnable(
								obj);
						mHandler.post(barcoderunnable);
					}
				}
				// Returns true for every other action, consuming it.
				return true;
			}
		});
	}

	@Override
	public Resources getResources() {
		// Each call applies a Configuration reset by setToDefaults, which sets font scale to 1, so
		// text on this screen keeps the default scale whatever the system setting.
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
		// The scan result is only used for request code 102 with RESULT_OK, and it is written into
		// whichever EditText has focus.
		if (requestCode == 102 && resultCode == RESULT_OK) {
			String text = data.getExtras().getString("result");
			View rootview = getWindow().getDecorView();
			View focusView = rootview.findFocus();
			// With no focused view, findFocus returns null and instanceof is false, so the result
			// is dropped.
			if (!(focusView instanceof EditText)) {
				return;
			}
			EditText v = (EditText) focusView;
			int id = v.getId();
			v.setText(text);
			v.setSelection(text.length());
			// Only the barcode field starts a lookup; a scan into any other EditText simply
			// replaces its text.
			switch (id) {
			case R.id.barcode_txt:
				barcode = v.getText().toString();
				ProcessDialogUtils.showProcessDialog(ProductScrapActivity.this);
				// A scanned barcode must pass CommonUtil.isNumber; otherwise the dialog is closed,
				// the field cleared and nothing is queried.
				if(!CommonUtil.isNumber(barcode)){
					//不是数字，无效条码号
					ProcessDialogUtils.closeProgressDilog();
					CustomToast.showToast(getApplicationContext(), barcode+"格式不匹配", 2000);
					barcodeEdt.setText("");
					barcodeEdt.setFocusable(true);
					barcodeEdt.requestFocus();
					return;
				}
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
				// Same freezing filter as in the text watcher: deletions are put back and
				// insertions become empty.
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
				// Starts the same BarcodeRunnable as the keyboard and scanner paths.
				HandlerThread thread=new HandlerThread("BarCoderThread",5);
				thread.start();
				mHandler=new Handler(thread.getLooper());
				BarcodeRunnable barcodeRunnable = new BarcodeRunnable(obj);
				mHandler.post(barcodeRunnable);
				break;
			}
		}
	}

	// 后台校验条码并加载报损所需数据，结果发给 barcodeHandler / saveHandler
	private class BarcodeRunnable implements Runnable {
		/**
		 * The lock object passed in by the caller; every caller passes the activity's shared obj.
		 */
		Object obj = null;

		public BarcodeRunnable(Object obj){
			this.obj = obj;
		}

		@Override
		public void run() {
			// The chain runs in this order: ScrapProductChack, GetInProductionAndProductionData,
			// an optional grouting-daily query, GetScrapProductAuditStatus, the existing-record
			// queries, GetDictionaryData for reasons and GetScrapProductFuntion for audit
			// statuses. Any refusal or exception posts a barcodeHandler message and returns; full
			// success posts saveHandler case 1.
			synchronized (obj) {
				try {
					String url;
					// Stays 0 for a new record; set from the saved RESPONTYPE in update mode and
					// sent to saveHandler case 1, which copies it into ResponType.
					int responType = 0;
					WebClient client = new WebClient();
					try {
						// 请求是否在产
						JSONObject paramerter = new JSONObject();
						paramerter.put("accountCode", accountCode);
						paramerter.put("userCode", productScrap_userCode);
						paramerter.put("userPassword", password);
						paramerter.put("sessionKey", sessionkey);
						paramerter.put("barCode", barcode);
						String result = client.doPost(
								"http://"
										+ ServerAddress_ip
										+ ":"
										+ ServerAddress_duankou
										+ Constants.serverAction
										+ "/ScrapProductChack",
								paramerter.toString(), "application/json");
						JSONObject jo = new JSONObject(result);
						JSONObject jobj = (JSONObject) jo.opt("d");
						int status = jobj.optInt("Status");
						String message = jobj.optString("Message");
						String rest = jobj.optString("Result");

						// A non-zero Status stops the chain at once and goes to barcodeHandler
						// case 1 with the status and message.
						if (status != 0) {
							Message m = new Message();
							m.what = 1;
							Bundle b = new Bundle();
							b.putInt("status", status);
							b.putString("message", message);
							m.setData(b);
							barcodeHandler.sendMessage(m);
							return;
						}
						// 确定是否是在产状态，是在产就返回Result为1,不是在产状态的话就返回Result == 2
						if (rest.equals("1")) {
							// 在产，继续后续校验
						} else if (rest.equals("2")) {
							// Result "2", "3" and "4" each stop the chain through barcodeHandler
							// case 0; "3" puts the server message inside a fixed text and "4"
							// shows the message as it is.
							Message m = new Message();
							m.what = 0;
							Bundle b = new Bundle();
							b.putString("message", "不是在产产品不能报损");
							m.setData(b);
							barcodeHandler.sendMessage(m);
							return;
						} else if (rest.equals("3")) {
							Message m = new Message();
							m.what = 0;
							Bundle b = new Bundle();
							b.putString("message", "当前工号没有此产品所在工序[" + message
									+ "]的操作权限，不能报损!");
							m.setData(b);
							barcodeHandler.sendMessage(m);
							return;
						} else if (rest.equals("4")) {
							Message m = new Message();
							m.what = 0;
							Bundle b = new Bundle();
							b.putString("message", message);
							m.setData(b);
							barcodeHandler.sendMessage(m);
							return;
						} else {
							// Any other Result value returns without posting a message.
							return;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						Message m = new Message();
						m.what = 0;
						Bundle b = new Bundle();
						b.putString("message", "网络连接异常");
						m.setData(b);
						barcodeHandler.sendMessage(m);
						return;
					}
					try {
						// 获取在产产品和注浆数据信息
						client = new WebClient();
						JSONObject paramerter = new JSONObject();
						paramerter.put("accountCode", accountCode);
						paramerter.put("userCode", productScrap_userCode);
						paramerter.put("userPassword", password);
						paramerter.put("sessionKey", sessionkey);
						paramerter.put("barCode", barcode);
						String result = client.doPost("http://"	+ ServerAddress_ip+ ":"+ ServerAddress_duankou+ Constants.serverAction+ "/GetInProductionAndProductionData", paramerter.toString(), "application/json");
						JSONObject jo = new JSONObject(result);
						JSONObject jobj = (JSONObject) jo.opt("d");
						int status = jobj.optInt("Status");
						String message = jobj.optString("Message");
						if (status == 0) {
							String rest = jobj.optString("Result");
							JSONObject jrest = new JSONObject(rest);
							// A Result object with no keys stops the chain with a fixed message.
							if (jrest.length() == 0) {
								Message m = new Message();
								m.what = 0;
								Bundle b = new Bundle();
								b.putString("message", "此日期已存在注浆登记，请重新选择注浆日期");
								m.setData(b);
								barcodeHandler.sendMessage(m);
								return;
							} 
							
							JSONArray jarry1 = jrest.optJSONArray("Table1");
							JSONArray jarry2 = jrest.optJSONArray("Table2");
							// When both arrays are present and empty, the barcode's grouting daily
							// record decides the message: Status 0 gives a fixed refusal, any
							// other status is shown through case 1.
							if ((jarry1 != null && jarry1.length() == 0)
									&& (jarry2 != null && jarry2.length() == 0)) {
								// 两表都为空时，查询条码的注浆登记
								client = new WebClient();
								JSONObject paramerter20 = new JSONObject();
								paramerter20.put("accountCode", accountCode);
								paramerter20.put("userCode", productScrap_userCode);
								paramerter20.put("userPassword", password);
								paramerter20.put("sessionKey", sessionkey);
								paramerter20.put("barcode", barcode);
								String result20 = client.doPost("http://"+ ServerAddress_ip+ ":"+ ServerAddress_duankou+ Constants.serverAction+ "/GetBarCodeInGroutingDailyDetail", paramerter20.toString(), "application/json");
								JSONObject jo20 = new JSONObject(result20);
								JSONObject jobj20 = jo20.optJSONObject("d");
								int status20 = jobj20.optInt("Status");
								String message20 = jobj20.optString("Message");
								if (status20 == 0) {
									Message m = new Message();
									m.what = 0;
									Bundle b = new Bundle();
									b.putString("message", "不是在产产品不能报损");
									m.setData(b);
									barcodeHandler.sendMessage(m);
									return;
								}
								Message m = new Message();
								m.what = 1;
								Bundle b = new Bundle();
								b.putInt("status", status20);
								b.putString("message", message20);
								m.setData(b);
								barcodeHandler.sendMessage(m);
								return;
							} else {
								// Only the first Table1 row is used. A procedure model type of 1,
								// 2 or 3, an ENDMODE of 2, or a rework flag of 1 each stop the
								// chain with its own message.
								if (jarry1 != null && jarry1.length() > 0) {
									JSONObject jo1 = jarry1.optJSONObject(0);
									int procedureModelTypeId = (int) jo1 .optDouble("PROCEDUREMODELTYPEID");
									if (procedureModelTypeId == 1
											|| procedureModelTypeId == 2 || procedureModelTypeId == 3) {
										Message m = new Message();
										Bundle b = new Bundle();
										b.putString("message", "该产品处于无法报损的特殊工序中");
										m.setData(b);
										m.what = 0;
										barcodeHandler.sendMessage(m);
										return;
									}
									int endmode = jo1.optInt("ENDMODE");
									// The flag text is parsed as an int; a missing or non-numeric
									// value throws NumberFormatException, which the catch at the
									// end of this block reports through case 0.
									int reworkFlag = Integer.parseInt(jo1.optString("ISREWORKFLAG")+ "");
									if (endmode==2) {
										Message m = new Message();
										Bundle b = new Bundle();
										b.putString("message", "包装后不可以报损");
										m.setData(b);
										m.what = 0;
										barcodeHandler.sendMessage(m);
										return;
									}
									if (reworkFlag == 1) {
										Message m = new Message();
										Bundle b = new Bundle();
										b.putString("message", "该产品条码已经是返工状态，无法报损!");
										m.setData(b);
										m.what = 0;
										barcodeHandler.sendMessage(m);
										return;
									}
									// From here the row is copied into activity fields that
									// saveHandler, SaveRunnable and UpdateRunnable read later, so
									// each lookup overwrites the previous product's data.
									spl = new ScrapProductionLine();
									int productionLineId = (int) jo1.optDouble("PRODUCTIONLINEID");
									spl.setProductLineId(productionLineId);
									String productionLineCode = jo1.optString("PRODUCTIONLINECODE");
									spl.setProductLineCode(productionLineCode);
									String productionLineName = jo1.optString("PRODUCTIONLINENAME");
									spl.setProductLineName(productionLineName);
									completeProcedure = new ResponsibilityProcedure();
									int completeProcedureId = (int) jo1.optDouble("PROCEDUREID");
									String completeProcedureCode = jo1
											.optString("PROCEDURECODE");
									String completeProcedureName = jo1
											.optString("PROCEDURENAME");
									completeProcedure
											.setDutyProcedureId(completeProcedureId);
									completeProcedure
											.setDutyProcedureCode(completeProcedureCode);
									completeProcedure
											.setDutyProcedureName(completeProcedureName);
									goods = new Goods();
									int goodsId = (int) jo1.optDouble("GOODSID");
									String goodsCode = jo1.optString("GOODSCODE");
									String goodsName = jo1.optString("GOODSNAME");
									goods.setGoodsId(goodsId);
									goods.setGoodsCode(goodsCode);
									goods.setGoodsName(goodsName);
									mouldCode = jo1.optString("MOULDCODE");
									groutingLine = new GroutingLine();
									int groutingLineId = (int) jo1.optDouble("GROUTINGLINEID");
									String groutingLineCode = jo1
											.optString("GROUTINGLINECODE");
									String groutingLineName = jo1
											.optString("GROUTINGLINENAME");
									int gMouldTypeId = (int) jo1.optDouble("GMOULDTYPEID");
									int groutingLineDetailId = (int) jo1
											.optDouble("GROUTINGLINEDETAILID");
									// Read with optInt, so a missing LOGOID becomes 0; it is sent
									// as LogoID.
									trademarkId = jo1.optInt("LOGOID");
									groutingLine.setgMouldTypeId(gMouldTypeId);
									groutingLine.setGroutingLineDetailId(groutingLineDetailId);
									groutingLine.setGroutingLineId(groutingLineId);
									groutingLine.setGroutingLineCode(groutingLineCode);
									groutingLine.setGroutingLineName(groutingLineName);
									groutingMouldCode = jo1.optString("GROUTINGMOULDCODE");
									groutingUser = new GroutingUser();
									int groutingUserId = (int) jo1.optDouble("GROUTINGUSERID");
									String groutingUserCode = jo1.optString("GROUTINGUSERCODE");
									int groutingNum = jo1.optInt("GROUTINGNUM");
									groutingUser.setGroutingNum(groutingNum);
									groutingUser.setGroutingUserId(groutingUserId);
									groutingUser.setGroutingUserCode(groutingUserCode);
									gd = new GroutingDaily();
									int groutingDailyId = (int) jo1.optDouble("GROUTINGDAILYID");
									int groutingDailyDetailId = (int) jo1.optDouble("GROUTINGDAILYDETAILID");
									String groutingDate = jo1.optString("GROUTINGDATE");
									gd.setGroutingDailyId(groutingDailyId);
									gd.setGroutingDailyDetailId(groutingDailyDetailId);
									gd.setGroutingDate(groutingDate);
									IsPublicBody = jo1.optString("ISPUBLICBODY");
									IsRefire = jo1.optString("ISREFIRE");
									repairFlag = jo1.optString("SPECIALREPAIRFLAG");
								}
								// Builds the responsible-procedure list with the placeholder
								// first, so spinner index 0 is always the row the selection
								// listener treats as none.
								if (jarry2 != null && jarry2.length() > 0) {
									scrapProcedurelist = new ArrayList<ResponsibilityProcedure>();
									ResponsibilityProcedure responsibilityProcedure0 = new ResponsibilityProcedure();
									responsibilityProcedure0
											.setDutyProcedureId(0.0);
									responsibilityProcedure0
											.setDutyProcedureCode("0");
									responsibilityProcedure0
											.setDutyProcedureName("请选择责任工序");
									scrapProcedurelist
											.add(responsibilityProcedure0);
									for (int i = 0; i < jarry2.length(); i++) {
										JSONObject jobj2 = jarry2
												.optJSONObject(i);
										int procedureId = (int) jobj2
												.optDouble("PROCEDUREID");
										String procedureCode = jobj2
												.optString("PROCEDURECODE");
										String procedureName = jobj2
												.optString("PROCEDURENAME");
										int productionDataId = (int) jobj2
												.optDouble("PRODUCTIONDATAID");
										ResponsibilityProcedure sp = new ResponsibilityProcedure();
										sp.setDutyProcedureId(procedureId);
										sp.setDutyProcedureCode(procedureCode);
										sp.setDutyProcedureName(procedureName);
										sp.setProductionDataId(productionDataId);
										scrapProcedurelist.add(sp);
									}

								}
								// A Result above 0 is an existing record's id and leads to the
								// record queries; 0 or less sets add mode and goes straight to the
								// reason and audit lookups.
								try {
									// 产品报损时是否已经存在数据登记
									client = new WebClient();
									JSONObject paramerter2 = new JSONObject();
									paramerter2.put("accountCode", accountCode);
									paramerter2.put("userCode", productScrap_userCode);
									paramerter2.put("userPassword", password);
									paramerter2.put("sessionKey", sessionkey);
									paramerter2.put("barCode", barcode);
									String result2 = client.doPost("http://"+ ServerAddress_ip+ ":"+ ServerAddress_duankou+ Constants.serverAction+ "/GetScrapProductAuditStatus", paramerter2.toString(), "application/json");
									JSONObject jo2 = new JSONObject(result2);
									JSONObject jobj2 = (JSONObject) jo2.opt("d");
									int status2 = jobj2.optInt("Status");
									String message2 = jobj2.optString("Message");
									if (status2 == 0) {
										String rest2 = jobj2.optString("Result");
										// The Result text must be an integer; anything else throws
										// and is reported through case 0.
										productId = Integer.parseInt(rest2);
										if (productId > 0) {	
											try {
												client = new WebClient();
												JSONObject paramerter3 = new JSONObject();
												paramerter3.put("accountCode", accountCode);
												paramerter3.put("userCode", productScrap_userCode);
												paramerter3.put("userPassword",password);
												paramerter3.put("sessionKey", sessionkey);
												paramerter3.put("barCode", barcode);
												paramerter3.put("scrapProductID", productId);

												String result3 = client.doPost("http://"+ ServerAddress_ip+ ":"+ ServerAddress_duankou+ Constants.serverAction+ "/GetScrapProduct", paramerter3.toString(), "application/json");
												JSONObject jo3 = new JSONObject(result3);
												JSONObject json = (JSONObject) jo3.opt("d");
												int status3 = json.optInt("Status");
												String message3 = json.optString("Message");
												// Only the first record row is read; an AUDITSTATUS
												// of 2 makes the barcode a new record, and any other
												// value starts update mode with the saved values
												// copied into fields.
												if (status3 == 0) {
													String rest3 = json.optString("Result");
													JSONArray jarry3 = new JSONArray(rest3);
													if (jarry3 != null && jarry3.length() > 0) {
														JSONObject jobj3 = jarry3.optJSONObject(0);
														int auditStatus = jobj3.optInt("AUDITSTATUS");
														ProductScrapActivity.this.auditStatus = auditStatus;
														if (auditStatus == 2) {
															operationFlag = "add";
														} else {
															operationFlag = "update";
															String scrapDate = jobj3.optString("SCRAPDATE");
															selectedDate = scrapDate;
															String remarks = jobj3.optString("REMARKS");
															memo = remarks;
															String rreason = jobj3.optString("RREASON");
															scrapReason = rreason;
															String settlementFlag1 = jobj3.optString("SETTLEMENTFLAG");
															settlementFlag = settlementFlag1;
															// The saved responsibility type: 3 also fetches the
															// main responsible procedure, and any value above 1
															// fetches the saved responsible people.
															responType = Integer.parseInt(jobj3.optString("RESPONTYPE"));
															int goodslevelId1 = jobj3.optInt("GOODSLEVELID");
															goodslevelId = goodslevelId1;
															int goodsLevelTypeId = jobj3.optInt("GOODSLEVELTYPEID");
															ProductScrapActivity.this.goodsLevelTypeId = goodsLevelTypeId;
															// Formatted by String.valueOf(double): 12.5 becomes
															// "12.5", 0 becomes "0.0" and a missing value
															// becomes "NaN".
															String scrapFines = String.valueOf(jobj3.optDouble("SCRAPFINE"));
															ProductScrapActivity.this.scrapFines = scrapFines;
															int procedureId = jobj3.optInt("PROCEDUREID");
															ProductScrapActivity.this.procedureId = procedureId;
															int responProcedureId = jobj3.optInt("RESPONPROCEDUREID");
															ProductScrapActivity.this.responProcedureId = responProcedureId;
															// Only the first row's RESPONPROCEDUREID is kept, in
															// mainResponProcedureId.
															if (responType == 3) {
																try {
																	// 获取报损记录的责任工序
																	client = new WebClient();
																	JSONObject paramerter10 = new JSONObject();
																	paramerter10.put("accountCode",
																			accountCode);
																	paramerter10.put("userCode",
																			productScrap_userCode);
																	paramerter10.put("userPassword",
																			password);
																	paramerter10.put("sessionKey",
																			sessionkey);
																	paramerter10.put("scrapProductID",
																			productId);
																	String result10 = client
																			.doPost(
																					"http://"
																							+ ServerAddress_ip
																							+ ":"
																							+ ServerAddress_duankou
																							+ Constants.serverAction
																							+ "/GetResponProcedureBySPId",
																					paramerter10
																							.toString(),
																					"application/json");
																	JSONObject jo10 = new JSONObject(
																			result10);
																	JSONObject jobj10 = (JSONObject) jo10
																			.opt("d");
																	int status10 = jobj10
																			.optInt("Status");
																	String message10 = jobj10
																			.optString("Message");
																	if (status10 == 0) {
																		String rest10 = jobj10
																				.optString("Result");
																		JSONArray jarry10 = new JSONArray(
																				rest10);
																		JSONObject jobj21 = (JSONObject) jarry10
																				.opt(0);
																		int mainResponProcedureId1 = (int) jobj21
																				.optDouble("RESPONPROCEDUREID");
																		mainResponProcedureId = mainResponProcedureId1;

																	} else {
																		Message m = new Message();
																		m.what = 1;
																		Bundle b = new Bundle();
																		b.putInt("status", status10);
																		b.putString("message", message10);
																		m.setData(b);
																		barcodeHandler
																				.sendMessage(m);
																		return;
																	}
																} catch (Exception e) {
																	e.printStackTrace();
																	Message m = new Message();
																	m.what = 0;
																	Bundle b = new Bundle();
																	b.putString("message",
																			"网络连接异常");
																	m.setData(b);
																	barcodeHandler.sendMessage(m);
																	return;
																}
															}

															// Loads the people saved on the record, then
															// rebuilds the current staff list either from the
															// responsible procedure's users or from the first
															// saved person's work number.
															if (responType > 1) {
																try {
																	// 获取报损记录的责任人
																	client = new WebClient();
																	JSONObject pa5 = new JSONObject();
																	pa5.put("accountCode",
																			accountCode);
																	pa5.put("userCode",
																			productScrap_userCode);
																	pa5.put("userPassword",
																			password);
																	pa5.put("sessionKey",
																			sessionkey);
																	pa5.put("scrapProductID",
																			productId);
																	String result5 = client
																			.doPost(
																					"http://"
																							+ ServerAddress_ip
																							+ ":"
																							+ ServerAddress_duankou
																							+ Constants.serverAction
																							+ "/GetScrapResponsibleBySPId",
																					pa5.toString(),
																					"application/json");
																	JSONObject jo5 = new JSONObject(
																			result5);
																	JSONObject jobj5 = (JSONObject) jo5
																			.opt("d");
																	int status5 = jobj5
																			.optInt("Status");
																	String message5 = jobj5
																			.optString("Message");
																	if (status5 == 0) {
																		// Every saved person is marked checked so
																		// CompareDutyPersonList can carry those marks into a
																		// freshly loaded staff list.
																		originalDutyPersonList = new ArrayList<DutyPerson>();
																		String rest5 = jobj5
																				.optString("Result");
																		JSONArray jarry5 = new JSONArray(
																				rest5);
																		if (jarry5 != null
																				&& jarry5
																						.length() > 0) {
																			for (int i = 0; i < jarry5
																					.length(); i++) {
																				JSONObject jobj6 = (JSONObject) jarry5
																						.opt(i);
																				String barcodef = jobj6
																						.optString("BARCODE");
																				int staffId = (int) jobj6
																						.optDouble("STAFFID");
																				int userId = (int) jobj6
																						.optDouble("USERID");
																				String userCode = jobj6
																						.optString("USERCODE");
																				int staffstatus = (int) jobj6
																						.optDouble("STAFFSTATUS");
																				int responsibleProcedureid = (int) jobj6
																						.optDouble("RESPONPROCEDUREID");
																				int responsibleId = (int) jobj6
																						.optDouble("RESPONSIBLEID");
																				String responseTypef = jobj6
																						.optString("RESPONTYPE");
																				int ujobsId = (int) jobj6
																						.optDouble("UJOBSID");
																				int sJobsId = (int) jobj6
																						.optDouble("SJOBSID");
																				int scrapProductId = (int) jobj6
																						.optDouble("SCRAPPRODUCTID");
																				String userName = jobj6
																						.optString("USERNAME");
																				DutyPerson dp1 = new DutyPerson();
																				dp1.setCheckStatus(true);
																				dp1.setBarCode(barcodef);
																				dp1.setResponsibilityProcedureId(responsibleProcedureid);
																				dp1.setResponsibleId(responsibleId);
																				dp1.setResponseType(Integer.parseInt(responseTypef));
																				dp1.setScrapProductID(scrapProductId);
																				dp1.setsJobsId(sJobsId);
																				dp1.setStaffId(staffId);
																				dp1.setStaffStatus(staffstatus);
																				dp1.setuJobsId(ujobsId);
																				dp1.setsJobsId(sJobsId);
																				dp1.setUserId(userId);
																				dp1.setUserCode(userCode);
																				dp1.setUserName(userName);
																				originalDutyPersonList
																						.add(dp1);
																			}
																			// The first saved person becomes the responsible
																			// user wn; with an empty result array nothing after
																			// this point runs, and dutypersonList is left
																			// unchanged.
																			DutyPerson dutyperson = originalDutyPersonList
																					.get(0);
																			wn = new WorkNo();
																			wn.setUserId(dutyperson
																					.getUserId());
																			wn.setUserCode(dutyperson
																					.getUserCode());
																			wn.setUserName(dutyperson
																					.getUserName());

																			// 通过责任工序ID找到责任工序
																			if (responProcedureId != 0) {
																				// A non-zero responsible procedure id is looked up
																				// in scrapProcedurelist to find its production data,
																				// which is queried for its users.
																				ResponsibilityProcedure pres = CommonUtil
																						.getResponsibilityProcedureById(
																								responProcedureId,
																								scrapProcedurelist);
																				{
																					// 通过责任工序ID找到责任工号
																					JSONObject paramerter18 = new JSONObject();
																					url = "/GetScrapProductUserCodeByProductionDataID";
																					paramerter18
																							.put("accountCode",
																									accountCode);
																					paramerter18
																							.put("userCode",
																									productScrap_userCode);
																					paramerter18
																							.put("userPassword",
																									password);
																					paramerter18
																							.put("sessionKey",
																									sessionkey);
																					paramerter18
																							.put("ProductionDataID",
																									pres.getProductionDataId());
																					try {
																						client = new WebClient();
																						String result18 = client
																								.doPost(
																										"http://"
																												+ ServerAddress_ip
																												+ ":"
																												+ ServerAddress_duankou
																												+ Constants.serverAction
																												+ url,
																										paramerter18
																												.toString(),
																										"application/json");
																						JSONObject jo18 = new JSONObject(
																								result18);
																						JSONObject jobj18 = (JSONObject) jo18
																								.opt("d");
																						int status18 = jobj18
																								.optInt("Status");
																						String message18 = jobj18
																								.optString("Message");
																						// A non-zero status goes to case 4, which leaves the
																						// work number field alone.
																						if (status18 != 0) {
																							Message m = new Message();
																							m.what = 4;
																							Bundle b = new Bundle();
																							b.putInt(
																									"status",
																									status18);
																							b.putString(
																									"message",
																									message18);
																							m.setData(b);
																							barcodeHandler
																									.sendMessage(m);
																							return;
																						} else {

																							String rest18 = jobj18
																									.optString("Result");
																							worknolist = null;
																							worknolist = new ArrayList<WorkNo>();
																							JSONArray jarry18 = new JSONArray(
																									rest18);
																							for (int i = 0; i < jarry18
																									.length(); i++) {
																								JSONObject jobj16 = (JSONObject) jarry18
																										.opt(i);
																								WorkNo w = new WorkNo();
																								double userId = jobj16
																										.optDouble("USERID");
																								w.setUserId(userId);
																								String userCode = jobj16
																										.optString("USERCODE");
																								w.setUserCode(userCode);
																								String userName = jobj16
																										.optString("USERNAME");
																								w.setUserName(userName);
																								worknolist
																										.add(w);
																							}
																							// Only the first user's staff info is loaded; an
																							// empty user list skips the query and leaves
																							// dutypersonList unchanged.
																							if (worknolist
																									.size() > 0) {
																								WorkNo w = worknolist
																										.get(0);
																								// 找到工号对应的员工信息
																								try {
																									client = new WebClient();
																									JSONObject paramerter19 = new JSONObject();
																									paramerter19
																											.put("accountCode",
																													accountCode);
																									paramerter19
																											.put("userCode",
																													productScrap_userCode);
																									paramerter19
																											.put("userPassword",
																													password);
																									paramerter19
																											.put("sessionKey",
																													sessionkey);
																									paramerter19
																											.put("userId",
																													w.getUserId());
																									String result19 = client
																											.doPost(
																													"http://"
																															+ ServerAddress_ip
																															+ ":"
																															+ ServerAddress_duankou
																															+ Constants.serverAction
																															+ "/SearchHrStaffInfo",
																													paramerter19
																															.toString(),
																													"application/json");
																									JSONObject jo19 = new JSONObject(
																											result19);
																									JSONObject jobj19 = (JSONObject) jo19
																											.opt("d");
																									int status19 = jobj19
																											.optInt("Status");
																									String message19 = jobj19
																											.optString("Message");
																									if (status19 == 0) {
																										dutypersonList = new ArrayList<DutyPerson>();
																										String rest19 = jobj19
																												.optString("Result");
																										JSONArray jarry19 = new JSONArray(
																												rest19);
																										for (int i = 0; i < jarry19
																												.length(); i++) {
																											JSONObject jobj110 = (JSONObject) jarry19
																													.opt(i);
																											DutyPerson dp2 = new DutyPerson();
																											int staffId = (int) jobj110
																													.optDouble("STAFFID");
																											dp2.setStaffId(staffId);
																											String staffName = jobj110
																													.optString("STAFFNAME");
																											dp2.setStaffName(staffName);
																											String staffCode = jobj110
																													.optString("STAFFCODE");
																											dp2.setStaffCode(staffCode);
																											int uJobsId = (int) jobj110
																													.optDouble("UJOBSID");
																											dp2.setuJobsId(uJobsId);
																											String uJobsName = jobj110
																													.optString("UJOBSNAME");
																											dp2.setuJobsName(uJobsName);
																											int staffStatus = (int) jobj110
																													.optDouble("STAFFSTATUS");
																											dp2.setStaffStatus(staffStatus);
																											int jobsId = (int) jobj110
																													.optDouble("JOBS");
																											dp2.setsJobsId(jobsId);
																											String jobsName = jobj110
																													.optString("JOBSNAME");
																											dp2.setJobsName(jobsName);
																											dp2.setCheckStatus(false);
																											dutypersonList
																													.add(dp2);
																										}
																										// Saved people are merged into the fresh list so
																										// they appear checked when saveHandler binds it.
																										if (originalDutyPersonList != null
																												&& originalDutyPersonList
																														.size() > 0) {
																											dutypersonList = CommonUtil
																													.CompareDutyPersonList(
																															originalDutyPersonList,
																															dutypersonList);
																										}

																									} else {
																										Message m = new Message();
																										m.what = 4;
																										Bundle b = new Bundle();
																										b.putInt(
																												"status",
																												status19);
																										b.putString(
																												"message",
																												message19);
																										m.setData(b);
																										barcodeHandler
																												.sendMessage(m);
																										return;
																									}
																								} catch (Exception e) {
																									e.printStackTrace();
																									Message m = new Message();
																									m.what = 0;
																									Bundle b = new Bundle();
																									b.putString(
																											"message",
																											"网络连接异常");
																									m.setData(b);
																									barcodeHandler
																											.sendMessage(m);
																									return;
																								}
																							}

																						}
																					} catch (Exception e) {
																						e.printStackTrace();
																						Message m = new Message();
																						m.what = 0;
																						Bundle b = new Bundle();
																						b.putString(
																								"message",
																								"网络连接异常");
																						m.setData(b);
																						barcodeHandler
																								.sendMessage(m);
																						return;
																					}
																				}
																			} else {
																				{
																					// 通过工号找到员工
																					JSONObject paramerter17 = new JSONObject();
																					// Without a responsible procedure, the first saved
																					// person's work number is resolved through
																					// GetUserCode and then SearchHrStaffInfo.
																					url = "/GetUserCode";
																					paramerter17
																							.put("accountCode",
																									accountCode);
																					paramerter17
																							.put("userCode",
																									productScrap_userCode);
																					paramerter17
																							.put("userPassword",
																									password);
																					paramerter17
																							.put("sessionKey",
																									sessionkey);
																					paramerter17
																							.put("usercode",
																									wn.getUserCode());
																					try {
																						client = new WebClient();
																						String result17 = client
																								.doPost(
																										"http://"
																												+ ServerAddress_ip
																												+ ":"
																												+ ServerAddress_duankou
																												+ Constants.serverAction
																												+ url,
																										paramerter17
																												.toString(),
																										"application/json");
																						JSONObject jo17 = new JSONObject(
																								result17);
																						JSONObject jobj17 = jo17
																								.optJSONObject("d");
																						int status17 = jobj17
																								.optInt("Status");
																						String message17 = jobj17
																								.optString("Message");
																						// A non-zero status goes to case 1; an empty TUser
																						// array means the work number no longer exists and
																						// goes to case 7.
																						if (status17 != 0) {
																							Message m = new Message();
																							m.what = 1;
																							Bundle b = new Bundle();
																							b.putInt(
																									"status",
																									status17);
																							b.putString(
																									"message",
																									message17);
																							m.setData(b);
																							barcodeHandler
																									.sendMessage(m);
																							return;
																						} else {
																							String rest17 = jobj17
																									.optString("Result");
																							JSONObject jobj18 = new JSONObject(
																									rest17);
																							JSONArray TUser = jobj18
																									.optJSONArray("TUser");
																							if (TUser != null
																									&& TUser.length() > 0) {
																								JSONObject u = TUser
																										.optJSONObject(0);
																								double userId = u
																										.optDouble("USERID");
																								String userCode = u
																										.optString("USERCODE");
																								String userName = u
																										.optString("USERNAME");
																								WorkNo w = new WorkNo();
																								w.setUserId(userId);
																								w.setUserCode(userCode);
																								w.setUserName(userName);
																								// 找到工号对应的员工信息
																								try {
																									client = new WebClient();
																									JSONObject paramerter1 = new JSONObject();
																									paramerter1
																											.put("accountCode",
																													accountCode);
																									paramerter1
																											.put("userCode",
																													productScrap_userCode);
																									paramerter1
																											.put("userPassword",
																													password);
																									paramerter1
																											.put("sessionKey",
																													sessionkey);
																									paramerter1
																											.put("userId",
																													w.getUserId());
																									String result1 = client
																											.doPost(
																													"http://"
																															+ ServerAddress_ip
																															+ ":"
																															+ ServerAddress_duankou
																															+ Constants.serverAction
																															+ "/SearchHrStaffInfo",
																													paramerter1
																															.toString(),
																													"application/json");
																									JSONObject jo1 = new JSONObject(
																											result1);
																									JSONObject jobj1 = (JSONObject) jo1
																											.opt("d");
																									int status1 = jobj1
																											.optInt("Status");
																									String message1 = jobj1
																											.optString("Message");
																									if (status1 == 0) {
																										dutypersonList = new ArrayList<DutyPerson>();
																										String rest1 = jobj1
																												.optString("Result");
																										JSONArray jarry11 = new JSONArray(
																												rest1);
																										for (int i = 0; i < jarry11
																												.length(); i++) {
																											JSONObject jobj11 = (JSONObject) jarry11
																													.opt(i);
																											DutyPerson dp = new DutyPerson();
																											int staffId = (int) jobj11
																													.optDouble("STAFFID");
																											dp.setStaffId(staffId);
																											String staffName = jobj11
																													.optString("STAFFNAME");
																											dp.setStaffName(staffName);
																											String staffCode = jobj11
																													.optString("STAFFCODE");
																											dp.setStaffCode(staffCode);
																											int uJobsId = (int) jobj11
																													.optDouble("UJOBSID");
																											dp.setuJobsId(uJobsId);
																											String uJobsName = jobj11
																													.optString("UJOBSNAME");
																											dp.setuJobsName(uJobsName);
																											int staffStatus = (int) jobj11
																													.optDouble("STAFFSTATUS");
																											dp.setStaffStatus(staffStatus);
																											int jobsId = (int) jobj11
																													.optDouble("JOBS");
																											dp.setsJobsId(jobsId);
																											String jobsName = jobj11
																													.optString("JOBSNAME");
																											dp.setJobsName(jobsName);
																											dp.setCheckStatus(false);
																											dutypersonList
																													.add(dp);
																										}
																										if (originalDutyPersonList != null
																												&& originalDutyPersonList
																														.size() > 0) {
																											dutypersonList = CommonUtil
																													.CompareDutyPersonList(
																															originalDutyPersonList,
																															dutypersonList);
																										}

																									} else {
																										// Staff info failure on this path goes to case 6,
																										// which hands all four fields to the dialog helper.
																										Message m = new Message();
																										m.what = 6;
																										Bundle b = new Bundle();
																										b.putInt(
																												"status",
																												status1);
																										b.putString(
																												"message",
																												message1);
																										m.setData(b);
																										barcodeHandler
																												.sendMessage(m);
																										return;
																									}
																								} catch (Exception e) {
																									e.printStackTrace();
																									Message m = new Message();
																									m.what = 0;
																									Bundle b = new Bundle();
																									b.putString(
																											"message",
																											"网络连接异常");
																									m.setData(b);
																									barcodeHandler
																											.sendMessage(m);
																									return;
																								}
																							} else {
																								Message m = new Message();
																								m.what = 7;
																								Bundle b = new Bundle();
																								b.putString(
																										"message",
																										"此工号不存在");
																								m.setData(b);
																								barcodeHandler
																										.sendMessage(m);
																								return;
																							}
																						}
																					} catch (Exception e) {
																						e.printStackTrace();
																						Message m = new Message();
																						m.what = 0;
																						Bundle b = new Bundle();
																						b.putString(
																								"message",
																								"网络连接异常");
																						m.setData(b);
																						barcodeHandler
																								.sendMessage(m);
																						return;
																					}
																				}

																			}

																		}

																	} else {
																		Message m = new Message();
																		m.what = 1;
																		Bundle b = new Bundle();
																		b.putInt("status", status5);
																		b.putString("message", message5);
																		m.setData(b);
																		barcodeHandler
																				.sendMessage(m);
																		return;
																	}
																} catch (Exception e) {
																	e.printStackTrace();
																	Message m = new Message();
																	m.what = 0;
																	Bundle b = new Bundle();
																	b.putString("message", "网络连接异常");
																	m.setData(b);
																	barcodeHandler.sendMessage(m);
																	return;
																}
															}

														}
													} else {
														Message m = new Message();
														m.what = 0;
														Bundle b = new Bundle();
														b.putString("message",	"该产品编辑数据信息不存在");
														m.setData(b);
														barcodeHandler
																.sendMessage(m);
														return;
													}
												} else {
													Message m = new Message();
													m.what = 1;
													Bundle b = new Bundle();
													b.putInt("status", status3);
													b.putString("message", message3);
													m.setData(b);
													barcodeHandler.sendMessage(m);
													return;
												}
											} catch (Exception e) {
												e.printStackTrace();
												Message m = new Message();
												m.what = 0;
												Bundle b = new Bundle();
												b.putString("message", "网络连接异常");
												m.setData(b);
												barcodeHandler.sendMessage(m);
												return;
											}
										}
										else {
											// No existing record: the entry is saved as a new one.
											operationFlag = "add";
										}
										// The reason list gets a placeholder with dictionary id 0
										// first; an empty dictionary stops the chain, and a
										// non-zero status goes to case 1.
										try {
											// 获取损坏原因
											client = new WebClient();
											JSONObject paramerter8 = new JSONObject();
											paramerter8.put("accountCode",
													accountCode);
											paramerter8.put("userCode",
													productScrap_userCode);
											paramerter8.put("userPassword",
													password);
											paramerter8.put("sessionKey",
													sessionkey);
											paramerter8.put("Pvalue", 0);
											paramerter8.put("dictionaryType",
													"TPC008");
											String result8 = client
													.doPost(
															"http://"
																	+ ServerAddress_ip
																	+ ":"
																	+ ServerAddress_duankou
																	+ Constants.serverAction
																	+ "/GetDictionaryData",
															paramerter8
																	.toString(),
															"application/json");
											JSONObject jo8 = new JSONObject(
													result8);
											JSONObject jobj8 = (JSONObject) jo8
													.opt("d");
											int status8 = jobj8
													.optInt("Status");
											String message8 = jobj8
													.optString("Message");
											String rest8 = jobj8
													.optString("Result");
											// Assigned before the status check, so a failing reply
											// still replaces the previous product's reasons with
											// an empty list.
											scrapReasonList = new ArrayList<ScrapReason>();
											if (status8 == 0) {

												JSONArray jarry8 = new JSONArray(
														rest8);
												ScrapReason df1 = new ScrapReason();
												df1.setDictionaryId(0);
												df1.setDictionaryValue("请选择损坏原因");
												scrapReasonList.add(df1);
												if (jarry8 != null
														&& jarry8.length() > 0) {
													for (int i = 0; i < jarry8
															.length(); i++) {
														JSONObject jobj81 = (JSONObject) jarry8
																.opt(i);
														int dictionaryId = (int) jobj81
																.optDouble("DICTIONARYID");
														String dictionaryValue = jobj81
																.optString("DICTIONARYVALUE");
														ScrapReason sr = new ScrapReason();
														sr.setDictionaryId(dictionaryId);
														sr.setDictionaryValue(dictionaryValue);
														scrapReasonList.add(sr);
													}
												} else {
													Message m = new Message();
													m.what = 0;
													Bundle b = new Bundle();
													b.putString("message",
															"损坯原因不存在");
													m.setData(b);
													barcodeHandler
															.sendMessage(m);
													return;
												}
											} else {
												Message m = new Message();
												m.what = 1;
												Bundle b = new Bundle();
												b.putInt("status", status8);
												b.putString("message",
														message8);
												m.setData(b);
												barcodeHandler.sendMessage(m);
												return;
											}
										} catch (Exception e) {
											e.printStackTrace();
											Message m = new Message();
											m.what = 0;
											Bundle b = new Bundle();
											b.putString("message",
													"网络连接异常");
											m.setData(b);
											barcodeHandler.sendMessage(m);
											return;
										}
										// Result decides the audit choices: above 0 gives the
										// placeholder (-1) plus ids 0, 1 and 2, exactly 0 gives
										// the placeholder and id 0, and a negative value leaves
										// auditList as it was.
										try {
											// 其他功能权限
											client = new WebClient();
											JSONObject paramerter9 = new JSONObject();
											paramerter9.put("accountCode",
													accountCode);
											paramerter9.put("userCode",
													productScrap_userCode);
											paramerter9.put("userPassword",
													password);
											paramerter9.put("sessionKey",
													sessionkey);
											String result9 = client.doPost(
													"http://" + ServerAddress_ip
															+ ":"
															+ ServerAddress_duankou
															+ Constants.serverAction
															+ "/GetScrapProductFuntion",
													paramerter9.toString(),
													"application/json");
											JSONObject jo9 = new JSONObject(
													result9);
											JSONObject jobj9 = (JSONObject) jo9
													.opt("d");
											int status9 = jobj9
													.optInt("Status");
											String message9 = jobj9
													.optString("Message");
											if (status9 == 0) {
												String rest9 = jobj9
														.optString("Result");
												// The Result text must be an integer; anything else
												// throws and is reported through case 0.
												int funtionValue = Integer
														.parseInt(rest9);
												if (funtionValue > 0) {
													auditList = new ArrayList<DefectFines>();
													DefectFines df1 = new DefectFines();
													df1.setDefectFinesId(-1);
													df1.setDefectFinesName("请选择审核状态");
													auditList.add(df1);
													DefectFines df2 = new DefectFines();
													df2.setDefectFinesId(0);
													df2.setDefectFinesName("待审核");
													auditList.add(df2);
													DefectFines df3 = new DefectFines();
													df3.setDefectFinesId(1);
													df3.setDefectFinesName("审核通过");
													auditList.add(df3);
													DefectFines df4 = new DefectFines();
													df4.setDefectFinesId(2);
													df4.setDefectFinesName("审核驳回");
													auditList.add(df4);
												} else {
													if (funtionValue == 0) {
														auditList = new ArrayList<DefectFines>();
														DefectFines df1 = new DefectFines();
														df1.setDefectFinesId(-1);
														df1.setDefectFinesName("请选择审核状态");
														auditList.add(df1);
														DefectFines df2 = new DefectFines();
														df2.setDefectFinesId(0);
														df2.setDefectFinesName("待审核");
														auditList.add(df2);
													}
												}
											} else {
												Message m = new Message();
												m.what = 1;
												Bundle b = new Bundle();
												b.putInt("status", status9);
												b.putString("message",
														message9);
												m.setData(b);
												barcodeHandler.sendMessage(m);
												return;
											}
										} catch (Exception e) {
											e.printStackTrace();
											Message m = new Message();
											m.what = 0;
											Bundle b = new Bundle();
											b.putString("message", "网络连接异常");
											m.setData(b);
											barcodeHandler.sendMessage(m);
											return;
										}
										// Every lookup succeeded; saveHandler case 1 receives the
										// barcode and the responsibility type and fills the form
										// from the fields written above.
										Message m = new Message();
										m.what = 1;
										Bundle b = new Bundle();
										b.putString("barcode", barcode);
										b.putInt("ResponType", responType);
										m.setData(b);
										saveHandler.sendMessage(m);
										return;

									} else {
										// A non-zero status from the audit-status query goes to
										// case 1.
										Message m = new Message();
										m.what = 1;
										Bundle b = new Bundle();
										b.putInt("status", status2);
										b.putString("message", message2);
										m.setData(b);
										barcodeHandler.sendMessage(m);
										return;
									}
								} catch (Exception e) {
									e.printStackTrace();
									Message m = new Message();
									m.what = 0;
									Bundle b = new Bundle();
									b.putString("message", "网络连接异常");
									m.setData(b);
									barcodeHandler.sendMessage(m);
									return;
								}
							}
						} else {
							// A non-zero status from GetInProductionAndProductionData goes to case
							// 1.
							Message m = new Message();
							m.what = 1;
							Bundle b = new Bundle();
							b.putInt("status", status);
							b.putString("message", message);
							m.setData(b);
							barcodeHandler.sendMessage(m);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message m = new Message();
						m.what = 0;
						Bundle b = new Bundle();
						b.putString("message", "网络连接异常");
						m.setData(b);
						barcodeHandler.sendMessage(m);
						return;
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					barcodeHandler.sendMessage(m);
					return;
				}
			}
		}
	}

    
	/**
	 * Resolves a typed work number: GetUserCode returns the user, whose first entry becomes wn,
	 * then SearchHrStaffInfo is posted and its raw reply goes to saveHandler case 3 for parsing on
	 * the main thread. No user goes to barcodeHandler case 10, a non-zero status to case 8, and
	 * any exception to case 5; this job does not take the shared lock.
	 */
	private class DutyPersonRunnable implements Runnable{
		String workno;
		
		public DutyPersonRunnable(String workno){
			this.workno = workno;
		}

		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				JSONObject js1 = new JSONObject();
				js1.put("accountCode", accountCode);
				js1.put("userCode", productScrap_userCode);
				js1.put("userPassword", password);
				js1.put("sessionKey", sessionkey);
				js1.put("usercode", workno);
				String result1 = client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetUserCode", js1.toString(),
						"application/json");
				JSONObject j1 = new JSONObject(result1);
				JSONObject j2 = j1.optJSONObject("d");
				int status2 = j2.optInt("Status");
				String message2 = j2.optString("Message");
				if(status2 == 0){
					String result2 = j2.optString("Result");
					JSONObject jo3 = new JSONObject(result2);
					JSONArray jarray3 = jo3.optJSONArray("TUser");
					if(jarray3 != null && jarray3.length() >0){
						JSONObject j4 = jarray3.optJSONObject(0);
						// Only the first TUser entry is used.
						double userId = j4.optDouble("USERID");
						String userCode = j4.optString("USERCODE");
						String userName = j4.optString("USERNAME");
						
						wn = new WorkNo();
						wn.setUserId(userId);
						wn.setUserCode(userCode);
						wn.setUserName(userName);
						
						//获取此员工所有信息
						client = new WebClient();
						JSONObject js2 = new JSONObject();
						js2.put("accountCode", accountCode);
						js2.put("userCode", productScrap_userCode);
						js2.put("userPassword", password);
						js2.put("sessionKey", sessionkey);
						js2.put("userId", wn.getUserId());
						String result3 = client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/SearchHrStaffInfo", js2.toString(),
								"application/json");
						Bundle b = new Bundle();
						Message m = new Message();
						m.what = 3;
						b.putString("result", result3);
						m.setData(b);
						saveHandler.sendMessage(m);
					}else {
						Message m = new Message();
						m.what = 10;
						Bundle b = new Bundle();
						b.putString("message", "此工号不存在");
						m.setData(b);
						barcodeHandler.sendMessage(m);
					}

				}else {
					Message m = new Message();
					m.what = 8;
					Bundle b = new Bundle();
					b.putInt("status", status2);
					b.putString("message", message2);
					m.setData(b);
					barcodeHandler.sendMessage(m);
				}
				
			} catch (JSONException e) {
				// JSONException is caught before Exception, so malformed replies get their own
				// message, while both go to case 5.
				e.printStackTrace();
				Message m = new Message();
				m.what = 5;
				Bundle b = new Bundle();
				b.putString("message", "json数据异常");
				m.setData(b);
				barcodeHandler.sendMessage(m);
			}catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 5;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				barcodeHandler.sendMessage(m);
			}
			
		}

		
		
	}
	
	/**
	 * Adds a new scrap record: first queries the goods level for a fixed level type, then builds
	 * SProductEntity from the shared fields, with RProcedureEntity when responType is 3 and
	 * SResponsibleList when people are checked, posts AddScrapProduct and forwards the raw reply
	 * to saveHandler case 4.
	 */
	private class SaveRunnable implements Runnable{
		
		Object obj = null;
		int responType = 0;
		
		/**
		 * responType is a copy taken at click time; every other value is read from the activity
		 * fields when the job runs.
		 */
		public SaveRunnable(Object obj, int ResponType){
			this.obj = obj;
			this.responType = ResponType;
		}

		@Override
		public void run() {
			// Holds the shared lock so the fields BarcodeRunnable writes cannot change while this
			// request is built.
			synchronized (obj) {
				try {
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", productScrap_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					//此处写死
					js.put("GoodsLevelTypeID", 8);
					// A non-zero status goes to barcodeHandler case 3, which re-enables send.
					String result = client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetGoodsLevelDataById", js.toString(), "application/json");
					JSONObject jo = new JSONObject(result);
					JSONObject jo1 = (JSONObject)jo.opt("d");
					int status = jo1.optInt("Status");//0成功
					String message = jo1.optString("Message");
					if(status == 0){
						String rest = jo1.optString("Result");
						JSONArray jarray = new JSONArray(rest);
						// Only the first row's GOODSLEVELID is used; an empty array makes opt(0)
						// return null, and the resulting exception is reported through case 2.
						JSONObject js1 = (JSONObject)jarray.opt(0);
						goodslevelId = (int) js1.optDouble("GOODSLEVELID");
						
						//获取登录信息
						client = new WebClient();
						JSONObject js2 = new JSONObject();
						js2.put("accountCode", accountCode);
						js2.put("userCode", productScrap_userCode);
						js2.put("userPassword", password);
						js2.put("sessionKey", sessionkey);
						
						//报废信息
						JSONObject js3 = new JSONObject();
						// Groups guarded by a null check are left out of the entity when their
						// source is null; the others are always sent.
						js3.put("BarCode", barcode);
						//生产线
						if(spl != null){
							js3.put("ProductionLineID", spl.getProductLineId());
							js3.put("ProductionLineCode", spl.getProductLineCode());
							js3.put("ProductionLineName", spl.getProductLineName());
						}
						//商品
						if(goods != null){
							js3.put("GoodsID", goods.getGoodsId());
							js3.put("GoodsCode", goods.getGoodsCode());
							js3.put("GoodsName", goods.getGoodsName());
						}
						//注浆日报
						if(gd != null){
							js3.put("GroutingDailyID", gd.getGroutingDailyId());
							js3.put("GroutingDailyDetailID", gd.getGroutingDailyDetailId());
							js3.put("GroutingDatePDA", gd.getGroutingDate());
						}
						//注浆线
						if(groutingLine != null){
							js3.put("GroutingLineID", groutingLine.getGroutingLineId());
							js3.put("GroutingLineCode", groutingLine.getGroutingLineCode());
							js3.put("GroutingLineName", groutingLine.getGroutingLineName());
							js3.put("GMouldTypeID", groutingLine.getgMouldTypeId());
							js3.put("GroutingLineDetailID", groutingLine.getGroutingLineDetailId());
						}
						//工位
						js3.put("GroutingMouldCode", groutingMouldCode);
						//层次ID
						js3.put("GoodsLevelTypeID", 8);
						// goodslevelId is the value just read from GetGoodsLevelDataById, not one
						// kept from an earlier record.
						js3.put("GoodsLevelID", goodslevelId);
						js3.put("MouldCode", mouldCode);
						//废品日期
						if(!TextUtils.isEmpty(scrapDate)){
							js3.put("ScrapDatePDA", scrapDate);
						}
						//报废原因
						if(sr != null){
							js3.put("Rreason", sr.getDictionaryValue());
						}
						//责任人
						if(wn != null){
							js3.put("ResponUserID", wn.getUserId());
							js3.put("ResponUserCode", wn.getUserCode());
							js3.put("ResponUserName", wn.getUserName());
						}
						//备注
						if(!TextUtils.isEmpty(memo)){
							js3.put("Remarks", memo);
						}
						//处置方式
						if(df.getDefectFinesId() != -1){
							js3.put("AuditStatus", df.getDefectFinesId());
						}
						//是否已结算 默认0 未结算
						js3.put("SettlementFlag", 0);
						//责任类型
						js3.put("ResponType", responType);
						//注浆工号
						if(groutingUser != null){
							js3.put("GroutingUserID", groutingUser.getGroutingUserId());
							js3.put("GroutingUserCode", groutingUser.getGroutingUserCode());
							js3.put("GroutingNum", groutingUser.getGroutingNum());
						}
						// IsPublicBody holds the text read from Table1 and must be an integer;
						// IsReFire is sent as text.
						js3.put("IsPublicBody", Integer.parseInt(IsPublicBody));
						js3.put("IsReFire", IsRefire);
						//工序
						if(completeProcedure != null){
							js3.put("ProcedureID", completeProcedure.getDutyProcedureId());
							js3.put("ProcedureCode", completeProcedure.getDutyProcedureCode());
							js3.put("ProcedureName", completeProcedure.getDutyProcedureName());
						}
						js3.put("SpecialRepairflag", repairFlag);
						//罚款
						if(!TextUtils.isEmpty(scrapFines)){
							// The fine is sent as the text typed, already checked by
							// CommonUtil.isCurrency.
							js3.put("ScrapFine", scrapFines);
						}
						//品牌
						js3.put("LogoID", trademarkId);
						
						js2.put("SProductEntity", js3);
						
						//责任工序
						if(responType == 3){
							// Responsibility type 3 adds the procedure entity; the procedure
							// fields go in only when the selected procedure's id is above 0.
							JSONObject js4 = new JSONObject();
							js4.put("BarCode", barcode);
							if(spl != null){
								js4.put("ProductionLineID", spl.getProductLineId());
								js4.put("ProductionLineCode", spl.getProductLineCode());
								js4.put("ProductionLineName", spl.getProductLineName());
							}
							if(procedure != null && procedure.getDutyProcedureId() > 0){
								js4.put("ProductionDataID", procedure.getProductionDataId());
								js4.put("ProcedureID", procedure.getDutyProcedureId());
								js4.put("ProcedureCode", procedure.getDutyProcedureCode());
								js4.put("ProcedureName", procedure.getDutyProcedureName());
							}
							if(wn != null){
								js4.put("UserID", wn.getUserId());
								js4.put("UserCode", wn.getUserCode());
								js4.put("UserName", wn.getUserName());
							}
							
							js2.put("RProcedureEntity", js4);
						}
						
						//牵连责任人
						JSONArray staffArray = new JSONArray();
						// Each checked person is sent with their own staff and job ids but the
						// responsible user's id and code from wn; with nobody checked the list is
						// left out.
						if(checkedDutyPersonList != null && checkedDutyPersonList.size() > 0){
							for(DutyPerson dp : checkedDutyPersonList){
								JSONObject js5 = new JSONObject();
								js5.put("BarCode", barcode);
								js5.put("StaffID", dp.getStaffId());
								js5.put("StaffStatus", dp.getStaffStatus());
								js5.put("UserID", wn.getUserId());
								js5.put("UserCode", wn.getUserCode());
								js5.put("UJobsID", dp.getuJobsId());
								js5.put("SJobsID", dp.getsJobsId());
								
								staffArray.put(js5);
							}
							
							js2.put("SResponsibleList", staffArray);
						}
						
						
						
						// The raw reply is handed to saveHandler case 4, which parses it on the
						// main thread.
						String result2 = client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/AddScrapProduct", js2.toString(),
								"application/json");
						
						Message m = new Message();
						Bundle b = new Bundle();
						b.putString("result", result2);
						m.setData(b);
						m.what = 4;
						saveHandler.sendMessage(m);
						
					}else {
						// Goods level failure: case 3 shows the status and re-enables send.
						Message m = new Message();
						m.what = 3;
						Bundle b5 = new Bundle();
						b5.putInt("status", status);
						b5.putString("message", message);
						m.setData(b5);
						barcodeHandler.sendMessage(m);
					}
					
					
				} catch (JSONException e) {
					// Both exception types go to case 2 with different messages; case 2 re-enables
					// both buttons.
					e.printStackTrace();
					Message m = new Message();
					m.what = 2;
					Bundle b = new Bundle();
					b.putString("message", "json数据异常");
					m.setData(b);
					barcodeHandler.sendMessage(m);
				}catch (Exception e) {
					e.printStackTrace();
					Message m = new Message();
					m.what = 2;
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					barcodeHandler.sendMessage(m);
				}
				
			}
			
		}
		
	}
	


	/**
	 * Builds the scrap product update request, posts it to the server and
	 * reports the result through the handlers.
	 */
	private class UpdateRunnable implements Runnable
	{
		/**
		 * The lock object passed in by the caller; the update button passes the activity's shared
		 * obj.
		 */
		Object obj = null;

		public UpdateRunnable(Object obj)
		{
			this.obj = obj;
		}

		/**
		 * Builds UpdateSProductEntity, an optional UpdateRProcedureEntity, UpdateSResponsibleList
		 * and YSResponsibleList from the shared fields, posts UpdateScrapProduct and forwards the
		 * raw reply to saveHandler case 5; any exception goes to barcodeHandler case 2.
		 */
		@SuppressWarnings({ })
		@Override
		public void run()
		{
			synchronized (obj)
			{
				// Declared outside the try block and assigned first thing inside it.
				JSONObject js2 = null;
				try
				{
					client = new WebClient();
					js2 = new JSONObject();
					js2.put("accountCode", accountCode);
					js2.put("userCode", productScrap_userCode);
					js2.put("userPassword", password);
					js2.put("sessionKey", sessionkey);

					// UpdateSProductEntity
					JSONObject js3 = new JSONObject();
					js3.put("BarCode", barcode);
					if (spl != null)
					{
						js3.put("ProductionLineID", spl.getProductLineId());
						js3.put("ProductionLineCode", spl.getProductLineCode());
						js3.put("ProductionLineName", spl.getProductLineName());
					}

					// Precondition: a successful lookup has set goods, gd, groutingLine and
					// groutingUser; these are read without null checks, and a null one throws and
					// is reported through case 2.
					js3.put("GoodsID", goods.getGoodsId());
					js3.put("GoodsCode", goods.getGoodsCode());
					js3.put("GoodsName", goods.getGoodsName());
					js3.put("GroutingDailyID", gd.getGroutingDailyId());
					js3.put("GroutingDailyDetailID", gd.getGroutingDailyDetailId());
					js3.put("GroutingDatePDA", gd.getGroutingDate());

					js3.put("GroutingLineID", groutingLine.getGroutingLineId());
					js3.put("GroutingLineCode", groutingLine.getGroutingLineCode());
					js3.put("GroutingLineName", groutingLine.getGroutingLineName());
					js3.put("GMouldTypeID", groutingLine.getgMouldTypeId());
					js3.put("GroutingMouldCode", groutingMouldCode);
					js3.put("GroutingLineDetailID", groutingLine.getGroutingLineDetailId());

					// The goods level type and id come from the existing record, where
					// SaveRunnable uses fixed or freshly queried values.
					js3.put("GoodsLevelTypeID", goodsLevelTypeId);
					js3.put("GoodsLevelID", goodslevelId);
					js3.put("MouldCode", mouldCode);
					// productId identifies the record being changed; it comes from
					// GetScrapProductAuditStatus.
					js3.put("ScrapProductID", productId);
					if (!TextUtils.isEmpty(scrapDate))
					{
						js3.put("ScrapDatePDA", scrapDate);
					}
					js3.put("Rreason", sr.getDictionaryValue());
					if (wn != null)
					{
						js3.put("ResponUserID", wn.getUserId());
						js3.put("ResponUserCode", wn.getUserCode());
						js3.put("ResponUserName", wn.getUserName());
					}
					if (!TextUtils.isEmpty(memo))
					{
						js3.put("Remarks", memo);
					}
					if (df.getDefectFinesId() != -1)
					{
						js3.put("AuditStatus", df.getDefectFinesId());
					}

					// The settlement flag text from the saved record must be an integer, or the
					// build stops with an exception.
					js3.put("SettlementFlag", Integer.parseInt(settlementFlag));
					// ResponType is read from the field at run time, so it holds the value the
					// last click computed.
					js3.put("ResponType", ResponType);
					js3.put("GroutingUserID", groutingUser.getGroutingUserId());
					js3.put("GroutingUserCode", groutingUser.getGroutingUserCode());
					js3.put("GroutingNum", groutingUser.getGroutingNum());
					js3.put("IsPublicBody", Integer.parseInt(IsPublicBody));
					js3.put("IsReFire", IsRefire);
					if (!TextUtils.isEmpty(scrapFines))
					{
						js3.put("ScrapFine", scrapFines);
					}

					js2.put("UpdateSProductEntity", js3);

					// UpdateRProcedureEntity
					JSONObject js4 = new JSONObject();
					// One js4 object serves both cases: a responsible procedure id above 0 adds
					// ResponProcedureID and ValueFlag, and type 3 adds the barcode, line,
					// procedure and user to the same object. A record with responProcedureId 5 and
					// type 3 sends all these keys together.
					if (responProcedureId > 0)
					{
						js4.put("ResponProcedureID", mainResponProcedureId);
						js4.put("ValueFlag", 0);
						js2.put("UpdateRProcedureEntity", js4);
					}

					if (ResponType == 3)
					{
						js4.put("BarCode", barcode);
						js4.put("ProductionLineID", spl.getProductLineId());
						js4.put("ProductionLineCode", spl.getProductLineCode());
						js4.put("ProductionLineName", spl.getProductLineName());
						if (procedure.getDutyProcedureId() > 0)
						{
							js4.put("ProductionDataID", procedure.getProductionDataId());
							js4.put("ProcedureID", procedure.getDutyProcedureId());
							js4.put("ProcedureCode", procedure.getDutyProcedureCode());
							js4.put("ProcedureName", procedure.getDutyProcedureName());
						}
						js4.put("UserID", wn.getUserId());
						js4.put("UserCode", wn.getUserCode());
						js4.put("UserName", wn.getUserName());
						js2.put("UpdateRProcedureEntity", js4);
					}

					// UpdateSResponsibleList
					JSONArray staffArray = new JSONArray();
					// Each checked person gets the responsible user's id and code from wn, as in
					// SaveRunnable.
					if (checkedDutyPersonList != null && checkedDutyPersonList.size() > 0)
					{
						for (DutyPerson dp : checkedDutyPersonList)
						{
							JSONObject js5 = new JSONObject();
							js5.put("BarCode", barcode);
							js5.put("StaffID", dp.getStaffId());
							js5.put("StaffStatus", dp.getStaffStatus());
							js5.put("UserID", wn.getUserId());
							js5.put("UserCode", wn.getUserCode());
							js5.put("UJobsID", dp.getuJobsId());
							js5.put("SJobsID", dp.getsJobsId());
							staffArray.put(js5);
						}
						js2.put("UpdateSResponsibleList", staffArray);
					}

					// YSResponsibleList
					JSONArray originalStaffArray = new JSONArray();
					// The people saved on the record are sent back with their responsible ids so
					// the server gets both the old and the new lists.
					if (originalDutyPersonList != null && originalDutyPersonList.size() > 0)
					{
						for (DutyPerson dp : originalDutyPersonList)
						{
							JSONObject js6 = new JSONObject();
							js6.put("ResponsibleID", dp.getResponsibleId());
							js6.put("ScrapProductID", dp.getScrapProductID());
							js6.put("BarCode", dp.getBarCode());
							js6.put("ResponType", dp.getResponseType());
							js6.put("ResponProcedureID", dp.getResponsibilityProcedureId());
							js6.put("StaffID", dp.getStaffId());
							js6.put("UserID", dp.getUserId());
							js6.put("UserCode", dp.getUserCode());
							js6.put("UJobsID", dp.getuJobsId());
							js6.put("SJobsID", dp.getsJobsId());
							js6.put("StaffStatus", dp.getStaffStatus());
							js6.put("UserName", dp.getUserName());
							originalStaffArray.put(js6);
						}
						js2.put("YSResponsibleList", originalStaffArray);
					}

					// The raw reply goes to saveHandler case 5, which parses it on the main
					// thread.
					String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/UpdateScrapProduct",
							js2.toString(), "application/json");

					Message m = new Message();
					Bundle b = new Bundle();
					b.putString("result", result);
					m.setData(b);
					m.what = 5;
					saveHandler.sendMessage(m);

				}
				catch (JSONException e)
				{
					e.printStackTrace();
					Message m = new Message();
					m.what = 2;
					Bundle b = new Bundle();
					b.putString("message", "json数据异常");
					m.setData(b);
					barcodeHandler.sendMessage(m);

				}
				catch (Exception e)
				{
					e.printStackTrace();
					Message m = new Message();
					m.what = 2;
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					barcodeHandler.sendMessage(m);
				}

			}
		}
	}

	/**
	 * Uppercases the barcode text seen last by the watcher and puts the cursor at its end; setText
	 * fires the watcher again, which finds no letters from a to z and posts nothing more.
	 */
	Runnable BarcodeUpperCase = new Runnable() {
		@Override
		public void run() {
			barcodeEdt.setText(barcodeUpper.toUpperCase());
			barcodeEdt.setSelection(barcodeUpper.length());
		}
	};
}
