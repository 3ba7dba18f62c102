/*
 * Builds a two-level menu of production-line groups and their procedures from a list of
 * ProductLineModel, and starts the screen each entry maps to. The constructor copies each group
 * name and each procedure's attributes into parallel arrays indexed [group][child]; the inner
 * adapter reads them to draw rows, and onChildClick reads them to pick a target. Groups matched by
 * menu name or code open a screen directly, while children are matched by procedure name, then by
 * menu code, and any other child triggers a GetProcedureByID POST on a HandlerThread. The reply
 * reaches handler on the view's own thread, which opens a screen or starts a second worker for an
 * edit-permission lookup; failures go to exceptionHandler, which closes the progress dialog, stops
 * the worker looper and shows a toast or alert.
 */
package com.braritra.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braritra.activity.AntiCounterfeitingCodeVerification;
import com.braritra.activity.AddInvoiceActivity;
import com.braritra.activity.BadBilletDataStatisticsActivity;
import com.braritra.activity.BarcodePrintActivity;
import com.braritra.activity.BeforeInKilnDefectActivity;
import com.braritra.activity.BindingBarcodeActivity;
import com.braritra.activity.CancelFinishedProductHandOverActivity;
import com.braritra.activity.CancelFinishedProductInspectionActivity;
import com.braritra.activity.CancelGroutingScrapActivity;
import com.braritra.activity.CancelMakeBilletActivity;
import com.braritra.activity.CancelPackingActivity;
import com.braritra.activity.CancelPieceActivity;
import com.braritra.activity.CancelRecheckActivity;
import com.braritra.activity.CancelScrapActivity;
import com.braritra.activity.CancelSemiCheckReworkActivity;
import com.braritra.activity.CancelSuspendActivity;
import com.braritra.activity.ChangeBarcodeActivity;
import com.braritra.activity.CheckCollectAddActivity;
import com.braritra.activity.CheckCollectHandOverActivity;
import com.braritra.activity.CheckCollectModifyActivity;
import com.braritra.activity.CheckCollectPartialActivity;
import com.braritra.activity.ClockInActivity;
import com.braritra.activity.ComponentsBreakageQuantityOkActivity;
import com.braritra.activity.ComponentsBreakageScanOkActivity;
import com.braritra.activity.CoverPlateModelActivity;
import com.braritra.activity.DryRepairActivity;
import com.braritra.activity.EditGroutingRegisterActivity;
import com.braritra.activity.ExternalPackingBarcodePrintActivity;
import com.braritra.activity.FinishedProductEditActivity;
import com.braritra.activity.FinishedProductHandOverActivity;
import com.braritra.activity.FinishedProductHandOverSumReportActivity;
import com.braritra.activity.FinishedProductQualityAnalysisActivity;
import com.braritra.activity.FinishedProductRegistrationActivity;
import com.braritra.activity.FinishedProductTrademarkActivity;
import com.braritra.activity.FrequencyAllocationActivity;
import com.braritra.activity.GlazeModelActivity;
import com.braritra.activity.GlazeSetActivity;
import com.braritra.activity.GoodsLevelActivity;
import com.braritra.activity.GroutingInventoryActivity;
import com.braritra.activity.GroutingLineMouldManagementActivity;
import com.braritra.activity.GroutingRegisterActivity;
import com.braritra.activity.GroutingScrapActivity;
import com.braritra.activity.GroutingWorkNoActivity;
import com.braritra.activity.InKilnActivity;
import com.braritra.activity.InventoryActivity;
import com.braritra.activity.LoadKilnCarActivity;
import com.braritra.activity.MakeBilletActivity;
import com.braritra.activity.MolderMonthlySettlementReportActivity;
import com.braritra.activity.MouldAddActivity;
import com.braritra.activity.MouldInventoryActivity;
import com.braritra.activity.MouldScrapActivity;
import com.braritra.activity.MouldTrackReportActivity;
import com.braritra.activity.NewWaterEfficiencyLabelActivity;
import com.braritra.activity.OutKilnActivity;
import com.braritra.activity.PieceActivity;
import com.braritra.activity.PlcGoodActivity;
import com.braritra.activity.PrinterSetActivity;
import com.braritra.activity.ProductInStorageActivity;
import com.braritra.activity.ProductOutStorageActivity;
import com.braritra.activity.ProductScrapActivity;
import com.braritra.activity.ProductSuspendActivity;
import com.braritra.activity.ProductTestSheetActivity;
import com.braritra.activity.ProductionQuantityAndQualityStatisticsActivity;
import com.braritra.activity.PublicBilletSetActivity;
import com.braritra.activity.R;
import com.braritra.activity.RecheckRegisterActivity;
import com.braritra.activity.RecoveryBarcodeActivity;
import com.braritra.activity.RecycleActivity;
import com.braritra.activity.SecurityCodeChangeActivity;
import com.braritra.activity.SemiCheckDataStatisticsActivity;
import com.braritra.activity.SemiCheckRegisterActivity;
import com.braritra.activity.SemiCheckRegisterModifyActivity;
import com.braritra.activity.SemiCheckReworkActivity;
import com.braritra.activity.SpotCheckActivity;
import com.braritra.activity.SpotCheckRecordActivity;
import com.braritra.activity.StationBarcodePrintActivity;
import com.braritra.activity.StationBarcodeSupplementaryPrintActivity;
import com.braritra.activity.StationPrinterSetActivity;
import com.braritra.activity.TrademarkSetActivity;
import com.braritra.activity.UnBindingBarcodeActivity;
import com.braritra.activity.UnloadKilnCarActivity;
import com.braritra.activity.WorkNoProductionQuantityAndQualityStatisticsActivity;
import com.braritra.activity.WorkNoQualityStatisticsActivity;
import com.braritra.model.ProcedureModel;
import com.braritra.model.ProductLineModel;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductLineExpandableListView extends ExpandableListView implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
	/**
	 * Shared by every worker runnable; each one replaces it with a new WebClient before its POST,
	 * so after several clicks it holds the instance of the most recent request.
	 */
	private WebClient client;
	private List<ProductLineModel> productList;
	/**
	 * Raw GetProcedureByID response, written on the worker thread by ProcedureRunnable; the value
	 * reaches the UI side through a Bundle, not by reading this field back.
	 */
	private String result = null;
	/**
	 * Used to inflate rows, start activities and show dialogs and toasts.
	 */
	private Context mContext;
	private SharedPreferences sp;
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	/**
	 * These three values, with accountCode, form the body of every request sent from this class.
	 */
	private String productLine_userCode;
	private String userPassword;
	private String sessionKey;
	/**
	 * One label per ProductLineModel, in the same order as productList, so a group position
	 * indexes both.
	 */
	private String[] group;
	/**
	 * child[i] stays null when group i has no procedures; getChildrenCount turns that into 0, so
	 * no child click can index a null row.
	 */
	private String[][] child;
	/**
	 * Parallel to child: for any [i][j], glazeChange, procedureCode, modelType, procedureModel and
	 * procedureIds describe the same procedure as child[i][j].
	 */
	public int[][] glazeChange;
	private String[][] procedureCode;
	private int modelType[][];
	/**
	 * Built in the constructor over the arrays above; the arrays are filled only there, so the
	 * adapter shows the list as it was at construction.
	 */
	ExpandInfoAdapter adapter;
	/**
	 * Per-child mode strings; handler compares the value captured at click time with "1" and "2"
	 * to choose a branch.
	 */
	public String[][] procedureModel;
    /**
     * Snapshot of the last clicked child, overwritten at the start of every onChildClick and
     * handed to ProcedureRunnable for the server lookup.
     */
    private String selectedProcedureModel;
    private String procedureName;
    /**
     * Worker thread and the handler posting onto its looper; both fields are replaced whenever a
     * request starts, so exceptionHandler and handler always stop the latest worker.
     */
    private HandlerThread thread;
    private Handler mHandler;
    private int modeltype;
    /**
     * Also read by onGroupClick for code 062801, where it is the id of the last clicked child, or
     * 0 if no child has been clicked since construction.
     */
    private int procedureId;
    private int procedureIds[][];
    private String procedureMenuCode;
    private int isGlazeChange;
    /**
     * Web server address from preferences; onGroupClick checks only whether the ip is empty before
     * opening the screens that need it.
     */
    private String ServerAddress_web_ip;
    private String ServerAddress_web_port;
    private boolean webPortValid;
    /**
     * Sent as the first key of every request body.
     */
    private String accountCode;
    /**
	 * 错误提示
	 */
	private Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String message;
			switch (msg.what) {
			case 0:
				// 网络异常 或者其它异常
				ProcessDialogUtils.closeProgressDilog();
				// Drops pending runnables and quits the worker looper so its HandlerThread can
				// end; the null check skips this when no worker has been started yet.
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// Toast text supplied by the worker under "message", shown for 2000 ms.
				message = msg.getData().getString("message");
				CustomToast.showToast(mContext, message, 2000);
				break;
			case 1:
				// 服务端返回的错误状态
				ProcessDialogUtils.closeProgressDilog();
				// Same worker shutdown as case 0, so a server-side failure also leaves no thread
				// running.
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// Status code and message come from the server's "d" object, copied by the worker;
				// showAlertDialog receives both unchanged.
				Bundle b1 = msg.getData();
				int status1 = b1.getInt("status");
				String message1 = b1.getString("message");
				CommonUtil.showAlertDialog(status1, message1, mContext);
				break;
			}
		}
	};

	/**
	 * Receives GetProcedureByID results as what 1 on the constructing thread and routes the
	 * procedure to its screen; any other what value is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int status;
			String message;
			switch (msg.what) {
			case 1:
				// Closes the dialog opened in onChildClick before any branch runs, so it also
				// closes when no branch below matches.
				ProcessDialogUtils.closeProgressDilog();
				Bundle b = msg.getData();
				// The Bundle carries the raw JSON plus the menu-side procedureModel, modeltype and
				// isGlazeChange captured when the child was clicked.
				String jsonResult = (String) b.get("procedureResult");
				String procedureModel = b.getString("procedureModel");
				int modetype = b.getInt("modeltype");
				int isGlazeChange = b.getInt("isGlazeChange");
				JSONObject jo;
				try {
					// The response wraps its payload in "d" holding Status, Message and Result;
					// getJSONObject throws when "d" is absent, which lands in the catch block
					// below.
					jo = new JSONObject(jsonResult);
					JSONObject jresult = jo.getJSONObject("d");
					status = jresult.optInt("Status");
					message = jresult.optString("Message");
					// Status 0 means success; Result is itself a JSON string and is parsed a
					// second time.
					if (status == 0) {
						String re = jresult.optString("Result");
						JSONObject js = new JSONObject(re);
						// Server-side fields; the local modeltype here shadows the field and is
						// the server's ModelType, while modetype is the menu value, and the
						// branches below test one or the other as written, so edits must keep
						// which one each condition reads.
						int procedureId = js.optInt("ProcedureID");
						int deliveryType = js.optInt("DeliverType");
						int nodeType = js.optInt("NodeType");
						String procedureName = js.optString("ProcedureName");
						int modeltype = js.optInt("ModelType");
						int collectType = js.optInt("CollectType");
						// The GetProcedureByID worker has finished its single request, so its
						// looper is quit here; branches that need another request start a fresh
						// thread.
						if (mHandler != null) {
				            mHandler.removeCallbacksAndMessages(null);
				            mHandler.getLooper().quit();
						}
						// Mode "2" with menu modetype -1: a new worker asks
						// GetFinishedProductEditFuntion, and CheckCollectRunnable then chooses the
						// add or modify screen from the reply.
						if (procedureModel.equals("2") && modetype == -1) {
							thread = null;
							// The new thread and handler go into the fields so that
							// exceptionHandler can stop this worker if its request fails.
							thread = new HandlerThread("userHandlerThread", 5);
							thread.start();
							mHandler = null;
							mHandler = new Handler(thread.getLooper());
							CheckCollectRunnable checkCollectRunnable = new CheckCollectRunnable(
									procedureId, collectType, modeltype,
									procedureName, nodeType);
							mHandler.post(checkCollectRunnable);
						} else if (procedureModel.equals("2") && modetype == 0) {
							thread = null;
							thread = new HandlerThread("checkCollectPartialThread", 5);
							thread.start();
							mHandler = null;
							mHandler = new Handler(thread.getLooper());
							CheckCollectPartialRunnable checkCollectPartialRunnable = new CheckCollectPartialRunnable(
									procedureId, collectType, modeltype,
									procedureName, nodeType);
							mHandler.post(checkCollectPartialRunnable);
						} else if (procedureModel.equals("2") && modetype == -3) {
							Intent i = new Intent();
							Bundle b1 = new Bundle();
							b1.putInt("procedureId", procedureId);
							b1.putInt("collectType", collectType);
							b1.putInt("modelType", modetype);
							b1.putInt("nodeType", nodeType);
							b1.putString("procedureName", procedureName);
							i.putExtras(b1);
							// Procedure ids 90 and 96 go to the rework screen; every other id goes
							// to the modify screen.
							if (procedureId == 90 || procedureId == 96) {
								i.setClass(mContext,
										SemiCheckReworkActivity.class);
								mContext.startActivity(i);
							} else {
								i.setClass(mContext, SemiCheckRegisterModifyActivity.class);
								mContext.startActivity(i);
							}
						} else if (procedureModel.equals("1") && modetype == 0) {
							Intent i = new Intent();
							Bundle b1 = new Bundle();
							b1.putInt("procedureId", procedureId);
							b1.putInt("collectType", collectType);
							b1.putInt("nodeType", nodeType);
							b1.putString("procedureName", procedureName);
							b1.putInt("isGlazeChange", isGlazeChange);
							i.putExtras(b1);
							i.setClass(mContext, PieceActivity.class);
							mContext.startActivity(i);
						} else if (procedureModel.equals("1") && modetype == 5) {
							Intent i = new Intent();
							Bundle b1 = new Bundle();
							b1.putInt("procedureId", procedureId);
							b1.putInt("collectType", collectType);
							b1.putString("procedureName", procedureName);
							b1.putInt("deliveryType", deliveryType);
							i.putExtras(b1);
							i.setClass(mContext, MakeBilletActivity.class);
							mContext.startActivity(i);
						} else if (procedureModel.equals("1") && modetype == 1) {
							Intent i = new Intent();
							Bundle b1 = new Bundle();
							b1.putInt("procedureId", procedureId);
							b1.putInt("modelType", modeltype);
							b1.putString("procedureName", procedureName);
							b1.putInt("collectType", collectType);
							i.putExtras(b1);
							i.setClass(mContext, LoadKilnCarActivity.class);
							mContext.startActivity(i);
						} else if (procedureModel.equals("1") && modetype == 4) {
							Intent i = new Intent();
							Bundle b1 = new Bundle();
							b1.putInt("procedureId", procedureId);
							b1.putInt("modelType", modeltype);
							b1.putInt("collectType", collectType);
							b1.putString("procedureName", procedureName);
							i.putExtras(b1);
							i.setClass(mContext, UnloadKilnCarActivity.class);
							mContext.startActivity(i);
						} else if (procedureModel.equals("1") && modetype == 2) {
							Intent i = new Intent();
							Bundle b1 = new Bundle();
							b1.putInt("procedureId", procedureId);
							b1.putInt("modelType", modeltype);
							b1.putInt("collectType", collectType);
							b1.putString("procedureName", procedureName);
							i.putExtras(b1);
							i.setClass(mContext, InKilnActivity.class);
							mContext.startActivity(i);
						} else if (procedureModel.equals("1") && modetype == 3) {
							Intent i = new Intent();
							Bundle b1 = new Bundle();
							b1.putInt("procedureId", procedureId);
							b1.putInt("modelType", modeltype);
							b1.putInt("collectType", collectType);
							b1.putString("procedureName", procedureName);
							i.putExtras(b1);
							i.setClass(mContext, OutKilnActivity.class);
							mContext.startActivity(i);
						} else if (procedureModel.equals("1") && modeltype == 7) {
							Intent i = new Intent();
							Bundle b1 = new Bundle();
							b1.putInt("procedureId", procedureId);
							b1.putInt("modelType", modeltype);
							b1.putInt("collectType", collectType);
							b1.putString("procedureName", procedureName);
							i.putExtras(b1);
							i.setClass(mContext, PieceActivity.class);
							mContext.startActivity(i);
						} else if (procedureModel.equals("1") && modeltype == 10) {
							Intent i = new Intent();
							Bundle b1 = new Bundle();
							b1.putInt("procedureId", procedureId);
							b1.putInt("modelType", modeltype);
							b1.putInt("collectType", collectType);
							b1.putString("procedureName", procedureName);
							i.putExtras(b1);
							i.setClass(mContext, PieceActivity.class);
							mContext.startActivity(i);
						} else if (procedureModel.equals("2") && modeltype == -2) {
							thread = null;
							thread = new HandlerThread("checkCollectPartialThread", 5);
							thread.start();
							mHandler = null;
							mHandler = new Handler(thread.getLooper());
							CheckBeforeInKilnRunnable checkCollectPartialRunnable = new CheckBeforeInKilnRunnable(
									procedureId, collectType, modeltype,
									procedureName, nodeType);
							mHandler.post(checkCollectPartialRunnable);
						}else if (procedureModel.equals("1") && modeltype == 6) {
							Intent i = new Intent();
							Bundle b1 = new Bundle();
							b1.putInt("procedureId", procedureId);
							b1.putInt("modelType", modeltype);
							b1.putString("procedureName", procedureName);
							b1.putInt("collectType", collectType);
							i.putExtras(b1);
							i.setClass(mContext, LoadKilnCarActivity.class);
							mContext.startActivity(i);
						}else if (procedureModel.equals("1") && modeltype == 8) {
							Intent i = new Intent();
							Bundle b1 = new Bundle();
							b1.putInt("procedureId", procedureId);
							b1.putInt("modelType", modeltype);
							b1.putString("procedureName", procedureName);
							b1.putInt("collectType", collectType);
							i.putExtras(b1);
							i.setClass(mContext, DryRepairActivity.class);
							mContext.startActivity(i);
						}else if (procedureModel.equals("1") && modeltype == 9) {
							Intent intent = new Intent();
							Bundle b1 = new Bundle();
							b1.putInt("procedureId", procedureId);
							b1.putInt("modelType", modeltype);
							b1.putString("procedureName", procedureName);
							b1.putInt("collectType", collectType);
							intent.putExtras(b1);
							intent.setClass(mContext, RecycleActivity.class);
							mContext.startActivity(intent);
						}else if (procedureModel.equals("2") && modeltype == -4) {
							Intent intent = new Intent();
							Bundle b1 = new Bundle();
							b1.putInt("procedureId", procedureId);
							b1.putInt("modelType", modeltype);
							b1.putString("procedureName", procedureName);
							b1.putInt("collectType", collectType);
							intent.putExtras(b1);
							intent.setClass(mContext, CheckCollectHandOverActivity.class);
							mContext.startActivity(intent);
						}
					} else {

						// A non-zero Status shows the server's own code and message in an alert.
						CommonUtil.showAlertDialog(status, message, mContext);
					}
				} catch (JSONException e) {
					// Unparseable JSON is reported to the user as a network failure after the
					// worker is stopped.
					e.printStackTrace();
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					CustomToast.showToast(mContext, "网络连接异常", 2000);
				}

				break;
			}
		}
	};

	/**
	 * Runs on procedureThread. It POSTs credentials and procedureID to GetProcedureByID and
	 * forwards a non-empty response, with the menu values captured at click time, to handler as
	 * what 1; an empty response or any exception sends what 0 to exceptionHandler instead.
	 */
	private class ProcedureRunnable implements Runnable {
		int procedureId;
		String proceduremodel;
		int modeltype;
		int isGlazeChange;
		
		public ProcedureRunnable(int procedureId, String proceduremodel,
				int modeltype, int isGlazeChange) {
			this.procedureId = procedureId;
			this.proceduremodel = proceduremodel;
			this.modeltype = modeltype;
			this.isGlazeChange = isGlazeChange;
		}

		public void run() {
			try {
				client = new WebClient();
				// Request body: accountCode, userCode, userPassword and sessionKey, plus
				// procedureID for this lookup.
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", productLine_userCode);
				js.put("userPassword", userPassword);
				js.put("sessionKey", sessionKey);
				js.put("procedureID", procedureId);
				// doPost returns the body as a String and blocks until the call ends, which is why
				// the call runs on the worker thread.
				result = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction
						+ "/GetProcedureByID", js.toString(),
						"application/json");
				// A null or empty body counts as a network failure, the same as an exception.
				if (!TextUtils.isEmpty(result)) {
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putString("procedureResult", result);
					b.putString("procedureModel", proceduremodel);
					b.putInt("modeltype", modeltype);
					b.putInt("isGlazeChange", isGlazeChange);
					m.setData(b);
					handler.sendMessage(m);
				} else {
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}
			} catch (Exception e) {
				// Any exception, including one thrown inside doPost, becomes the toast text
				// 网络连接异常.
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
	 * Runs on a worker thread posted by handler for mode "2" and menu modetype 0. It asks
	 * GetNormalCheckEditFuntion and parses Result as an int into permitEditFlag; if "d" is absent,
	 * opt returns null and the next call throws, and a Result that is not an integer throws
	 * NumberFormatException, so both reach the catch block as a network failure.
	 */
	private class CheckCollectPartialRunnable implements Runnable {
		private int procedureId;
		private int collectType;
		private int modelType;
		private String procedureName;
		private int nodeType;

		public CheckCollectPartialRunnable(int procedureId, int collectType,
				int modelType, String procedureName, int nodeType) {
			this.procedureId = procedureId;
			this.collectType = collectType;
			this.modelType = modelType;
			this.procedureName = procedureName;
			this.nodeType = nodeType;
		}

		public void run() {
			try {
				client = null;
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", productLine_userCode);
				js.put("userPassword", userPassword);
				js.put("sessionKey", sessionKey);
				// The body holds only the four credential keys; the procedure data stays in this
				// object and goes into the Intent.
				String result1 = client.doPost("http://" + ServerAddress_ip
						+ ":" + ServerAddress_duankou + Constants.serverAction
						+ "/GetNormalCheckEditFuntion", js.toString(),
						"application/json");

				JSONObject jo = new JSONObject(result1);
				JSONObject jo1 = (JSONObject) jo.opt("d");
				int status = jo1.optInt("Status");
				String message = jo1.optString("Message");
				if (status == 0) {
					String result2 = jo1.optString("Result");
					// Example: Result "1" gives rest 1, which CheckCollectPartialActivity receives
					// under permitEditFlag.
					int rest = Integer.parseInt(result2);
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putInt("procedureId", procedureId);
					b.putInt("collectType", collectType);
					b.putString("procedureName", procedureName);
					b.putInt("modelType", modelType);
					b.putInt("nodeType", nodeType);
					b.putInt("permitEditFlag", rest);
					i.putExtras(b);
					i.setClass(mContext, CheckCollectPartialActivity.class);
					mContext.startActivity(i);
					// The runnable quits its own looper after starting the activity so the thread
					// ends; on a failure, exceptionHandler quits it instead.
					Looper.myLooper().quit();
				} else {
					// Non-zero Status is sent as what 1, so the user sees the server's status and
					// message in an alert.
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putInt("status", status);
					b.putString("message", message);
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}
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
	 * Runs on a worker thread for mode "2" and menu modetype -1. It asks
	 * GetFinishedProductEditFuntion and uses the integer Result to choose a screen: 0 opens the
	 * add screen and 1 the modify screen, while any other value opens nothing.
	 */
	private class CheckCollectRunnable implements Runnable {
		private int procedureId;
		private int collectType;
		private int modelType;
		private String procedureName;
		private int nodeType;
		
		public CheckCollectRunnable(int procedureId, int collectType,
				int modelType, String procedureName, int nodeType) {
			this.procedureId = procedureId;
			this.collectType = collectType;
			this.modelType = modelType;
			this.procedureName = procedureName;
			this.nodeType = nodeType;
		}
		
		public void run() {
			try {
				client = null;
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", productLine_userCode);
				js.put("userPassword", userPassword);
				js.put("sessionKey", sessionKey);
				// Same credential-only body as the other permission lookups; only the method name
				// differs.
				String result1 = client.doPost("http://" + ServerAddress_ip
						+ ":" + ServerAddress_duankou + Constants.serverAction
						+ "/GetFinishedProductEditFuntion", js.toString(),
						"application/json");

				JSONObject jo = new JSONObject(result1);
				JSONObject jo1 = (JSONObject) jo.opt("d");
				int status = jo1.optInt("Status");
				String message = jo1.optString("Message");
				if (status == 0) {
					String result2 = jo1.optString("Result");
					int rest = Integer.parseInt(result2);
					// Example: Result "0" opens CheckCollectAddActivity and Result "1" opens
					// CheckCollectModifyActivity, both with the same five extras.
					if (rest == 0) {
						Intent i = new Intent();
						Bundle b = new Bundle();
						b.putInt("procedureId", procedureId);
						b.putInt("collectType", collectType);
						b.putString("procedureName", procedureName);
						b.putInt("modelType", modelType);
						b.putInt("nodeType", nodeType);
						i.putExtras(b);
						i.setClass(mContext, CheckCollectAddActivity.class);
						mContext.startActivity(i);
					} else if (rest == 1) {
						Intent i = new Intent();
						Bundle b = new Bundle();
						b.putInt("procedureId", procedureId);
						b.putInt("collectType", collectType);
						b.putString("procedureName", procedureName);
						b.putInt("modelType", modelType);
						b.putInt("nodeType", nodeType);
						i.putExtras(b);
						i.setClass(mContext, CheckCollectModifyActivity.class);
						mContext.startActivity(i);
					}
					// Reached for every Result value, so the worker ends even when no screen was
					// opened.
					Looper.myLooper().quit();
				} else {
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putInt("status", status);
					b.putString("message", message);
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}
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
	 * Runs on a worker thread for mode "2" and server ModelType -2. It asks
	 * GetIntoKilnCheckEditFuntion and passes the integer Result as permitEditFlag to
	 * BeforeInKilnDefectActivity, following the same error routing as the other lookups.
	 */
	private class CheckBeforeInKilnRunnable implements Runnable {
		private int procedureId;
		private int collectType;
		private int modelType;
		private String procedureName;
		private int nodeType;
		
		public CheckBeforeInKilnRunnable(int procedureId, int collectType,
				int modelType, String procedureName, int nodeType) {
			this.procedureId = procedureId;
			this.collectType = collectType;
			this.modelType = modelType;
			this.procedureName = procedureName;
			this.nodeType = nodeType;
		}
		
		public void run() {
			try {
				client = null;
				client = new WebClient();
				JSONObject js1 = new JSONObject();
				js1.put("accountCode", accountCode);
				js1.put("userCode", productLine_userCode);
				js1.put("userPassword", userPassword);
				js1.put("sessionKey", sessionKey);
				// Same four credential keys, sent to the before-kiln permission method.
				String result1 = client.doPost("http://" + ServerAddress_ip
						+ ":" + ServerAddress_duankou + Constants.serverAction
						+ "/GetIntoKilnCheckEditFuntion", js1.toString(),
						"application/json");

				JSONObject jo1 = new JSONObject(result1);
				JSONObject jresult = (JSONObject) jo1.opt("d");
				int status = jresult.optInt("Status");
				String message = jresult.optString("Message");
				if (status == 0) {
					String result2 = jresult.optString("Result");
					int rest = Integer.parseInt(result2);
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putInt("procedureId", procedureId);
					b.putInt("collectType", collectType);
					b.putString("procedureName", procedureName);
					b.putInt("modelType", modelType);
					b.putInt("nodeType", nodeType);
					b.putInt("permitEditFlag", rest);
					i.putExtras(b);
					i.setClass(mContext, BeforeInKilnDefectActivity.class);
					mContext.startActivity(i);
					// Ends this worker thread once the screen has been started.
					Looper.myLooper().quit();
				} else {
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putInt("status", status);
					b.putString("message", message);
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}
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
	 * Reads server settings and credentials once, then builds the group and child arrays from
	 * productList, which must not be null because size() is called on it.
	 */
	public ProductLineExpandableListView(Context context,
			List<ProductLineModel> productList) {
		super(context);
		this.mContext = context;
		this.productList = productList;

		// Every value is read with a default ("" or false), so a missing key gives an empty string
		// rather than null.
		sp = mContext.getSharedPreferences("user", mContext.MODE_PRIVATE);
		ServerAddress_ip = sp.getString("ServerAddress_ip", "");
		ServerAddress_duankou = sp.getString("ServerAddress_duankou", "");
		ServerAddress_web_ip= sp.getString("WebServerAddress_ip", "");
        ServerAddress_web_port= sp.getString("WebServerAddress_port", "");
		accountCode = sp.getString("AccountCode", "");
		productLine_userCode = sp.getString("UserCode", "");
		userPassword = sp.getString("UserPassword", "");
		sessionKey = sp.getString("SessionKey", "");
		webPortValid= sp.getBoolean("webPortValid", false);
		// Example: three lines whose second has four procedures give group of length 3 and
		// child[1] of length 4; a line with no procedures leaves its child entry null.
		int size = productList.size();
		group = new String[size];
		child = new String[size][];
		glazeChange = new int[size][];
		procedureCode = new String[size][];
		modelType = new int[size][];
		procedureModel = new String[size][];
		procedureIds = new int[size][];
		
		// Group labels come from getProductionMenuName, in list order.
		for (int i = 0; i < size; i++) {
			ProductLineModel p = productList.get(i);
			group[i] = p.getProductionMenuName();
		}
		for (int i = 0; i < child.length; i++) {
			ProductLineModel childmodel = productList.get(i);
			List<ProcedureModel> procedureList = childmodel.getProcedureList();
			// A null or empty procedure list leaves the row null in all six per-child arrays, and
			// the adapter reports zero children for that group.
			if (procedureList != null && procedureList.size() > 0) {
				int childsize = procedureList.size();
				child[i] = new String[childsize];
				glazeChange[i] = new int[childsize];
				procedureCode[i] = new String[childsize];
				modelType[i] = new int[childsize];
				procedureModel[i] = new String[childsize];
				procedureIds[i] = new int[childsize];
				// Each procedure fills the same j slot in every parallel array, which keeps them
				// aligned for onChildClick.
				for (int j = 0; j < child[i].length; j++) {
					child[i][j] = procedureList.get(j).getProcedureMenuName();
					procedureModel[i][j] = procedureList.get(j)
							.getProcedureModel();
					procedureCode[i][j] = procedureList.get(j)
							.getProcedureMenuCode();
					modelType[i][j] = procedureList.get(j).getModelType();
					procedureIds[i][j] = procedureList.get(j).getProcedureId();
					glazeChange[i][j] = procedureList.get(j).getIsGlazeChange();
				}
			}
			// getGroupView draws its own arrow, so the default group indicator is removed; group
			// dividers are hidden and only child rows get the qingcolor divider.
			this.setGroupIndicator(null);
			this.setOnChildClickListener(this);
			this.setOnGroupClickListener(this);
			this.setDivider(null);
			this.setDividerHeight(0);
			this.setChildDivider(new ColorDrawable(getResources().getColor(
					R.color.qingcolor)));
			// The adapter reads the shared arrays directly rather than keeping copies.
			adapter = new ExpandInfoAdapter();
			this.setAdapter(adapter);
		}

	}

	/**
	 * Serves group and child labels from the arrays, using positions as ids; hasStableIds is
	 * false, so the list does not rely on ids staying fixed across data changes.
	 */
	public class ExpandInfoAdapter extends BaseExpandableListAdapter {
		LinearLayout mGroupLayout;

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return child[groupPosition][childPosition];
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A null row, meaning a group without procedures, counts as 0 children.
			return child[groupPosition] == null ? 0
					: child[groupPosition].length;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// child_lay is inflated only when the list supplies no recycled view.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.child_lay, null);

			}
			// The divider shows only under a group's last child; other rows set it to GONE
			// explicitly because a recycled view may still have it visible.
			View separator = convertView.findViewById(R.id.childDividerV);
			// The last-row test uses the procedure list's size, which equals
			// child[groupPosition].length since both come from the same list.
			if (productList.get(groupPosition).getProcedureList() != null
					&& productList.get(groupPosition).getProcedureList().size() > 0) {
				if (childPosition == productList.get(groupPosition)
						.getProcedureList().size() - 1) {
					separator.setVisibility(View.VISIBLE);
				} else {
					separator.setVisibility(View.GONE);
				}
			}
			// Row text is the procedure menu name stored in child.
			TextView tv = (TextView) convertView.findViewById(R.id.ctv);
			tv.setText(getChild(groupPosition, childPosition).toString());
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return group.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// group_layout is inflated only when no recycled view is supplied.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.group_layout, null);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.gv);
			// Groups listed here by menu name, then by menu code, show iv_right instead of an
			// expand arrow; these checks only pick the icon, and the groups that actually launch a
			// screen are chosen separately in onGroupClick.
			if (productList.get(groupPosition).getProductionMenuName()
					.equals("产品报损")
					|| productList.get(groupPosition).getProductionMenuName()
							.equals("条码变更")) {
				iv.setImageResource(R.drawable.iv_right);
			} else if (productList.get(groupPosition).getProductionMenuName()
					.equals("班次配置")) {
				iv.setImageResource(R.drawable.iv_right);
			} else if (productList.get(groupPosition).getProductionMenuName()
					.equals("在产盘点")) {
				iv.setImageResource(R.drawable.iv_right);
			} else if (productList.get(groupPosition).getProductionMenuName()
					.equals("成型盘点")) {
				iv.setImageResource(R.drawable.iv_right);
			} else if (productList.get(groupPosition).getProductionMenuName()
					.equals("公坯设定")) {
				iv.setImageResource(R.drawable.iv_right);
			} else if (productList.get(groupPosition).getProductionMenuName()
					.equals("商标设定")) {
				iv.setImageResource(R.drawable.iv_right);
			} else if (productList.get(groupPosition).getProductionMenuName()
					.equals("条码恢复")) {
				iv.setImageResource(R.drawable.iv_right);
			} else if (productList.get(groupPosition).getProductLineMenuCode()
					.equals("M0402")) {
				iv.setImageResource(R.drawable.iv_right);
			} else if (productList.get(groupPosition).getProductLineMenuCode()
					.equals("0402")) {
				iv.setImageResource(R.drawable.iv_right);
			} else if (productList.get(groupPosition).getProductLineMenuCode()
					.equals("060106")) {
				iv.setImageResource(R.drawable.iv_right);
			} else if (productList.get(groupPosition).getProductLineMenuCode()
					.equals("0625")) {
				iv.setImageResource(R.drawable.iv_right);
			} else if (productList.get(groupPosition).getProductLineMenuCode()
					.equals("9001")) {
				iv.setImageResource(R.drawable.iv_right);
			} else if (productList.get(groupPosition).getProductLineMenuCode()
					.equals("9002")) {
				iv.setImageResource(R.drawable.iv_right);
			} else if (productList.get(groupPosition).getProductLineMenuCode()
					.equals("PDA9003")) {
				iv.setImageResource(R.drawable.iv_right);
			} else if (productList.get(groupPosition).getProductLineMenuCode()
					.equals("060301")) {
				iv.setImageResource(R.drawable.iv_right);
			} else if (productList.get(groupPosition).getProductLineMenuCode()
					.equals("805002")) {
				iv.setImageResource(R.drawable.iv_right);
			} else if (productList.get(groupPosition).getProductLineMenuCode()
					.equals("805003")) {
				iv.setImageResource(R.drawable.iv_right);
			} else if (productList.get(groupPosition).getProductLineMenuCode()
					.equals("060206")) {
				iv.setImageResource(R.drawable.iv_right);
			} else if (productList.get(groupPosition).getProductLineMenuCode()
					.equals("PDA9004")) {
				iv.setImageResource(R.drawable.iv_right);
			} else if (productList.get(groupPosition).getProductLineMenuCode()
					.equals("0628")) {
				iv.setImageResource(R.drawable.iv_right);
			} else if (productList.get(groupPosition).getProductLineMenuCode()
					.equals("0630")) {
				iv.setImageResource(R.drawable.iv_right);
			} else if (productList.get(groupPosition).getProductLineMenuCode()
					.equals("062801")) {
				iv.setImageResource(R.drawable.iv_right);
			}else {
				// Every other group shows iv_shang when expanded and iv_xia when collapsed; the
				// list redraws group rows when the expand state changes, so the icon follows it.
				if (isExpanded) {
					iv.setImageResource(R.drawable.iv_shang);
				} else {
					iv.setImageResource(R.drawable.iv_xia);
				}
			}

			TextView tv = (TextView) convertView.findViewById(R.id.gtv);
			tv.setText(getGroup(groupPosition).toString());
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Every child row can be selected, which lets onChildClick receive the click.
			return true;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, so they are not declared stable.
			return false;
		}
	}

	/**
	 * Matches the group by menu name or menu code and starts the mapped screen; an unmatched group
	 * only expands or collapses. It returns false in nearly every case, so the list still applies
	 * its default expand or collapse after a launch, and returns true only when the web ip is
	 * missing for PDA9004, 805002 or 805003, which consumes the click after the alert.
	 */
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Names and codes are tested in this order and the first match wins; getProductionMenuName
		// and getProductLineMenuCode must be non-null for the equals calls.
		if (productList.get(groupPosition).getProductionMenuName()
				.equals("产品报损")) {
			Intent i = new Intent();
			i.setClass(mContext, ProductScrapActivity.class);
			mContext.startActivity(i);
		} else if (productList.get(groupPosition).getProductionMenuName()
				.equals("条码变更")) {
			Intent i = new Intent();
			i.setClass(mContext, ChangeBarcodeActivity.class);
			mContext.startActivity(i);
		} else if (productList.get(groupPosition).getProductionMenuName()
				.equals("班次配置")) {
			Intent i = new Intent();
			i.setClass(mContext, FrequencyAllocationActivity.class);
			mContext.startActivity(i);
		} else if (productList.get(groupPosition).getProductionMenuName()
				.equals("在产盘点")) {
			Intent i = new Intent();
			i.setClass(mContext, InventoryActivity.class);
			mContext.startActivity(i);
		} else if (productList.get(groupPosition).getProductionMenuName()
				.equals("成型盘点")) {
			Intent i = new Intent();
			i.setClass(mContext, GroutingInventoryActivity.class);
			mContext.startActivity(i);
		} else if (productList.get(groupPosition).getProductionMenuName()
				.equals("商标设定")) {
			Intent i = new Intent();
			// The title screens receive the group's own menu name under "title".
			String menuname = productList.get(groupPosition)
					.getProductionMenuName();
			Bundle b = new Bundle();
			b.putString("title", menuname);
			i.putExtras(b);
			i.setClass(mContext, TrademarkSetActivity.class);
			mContext.startActivity(i);
		} else if (productList.get(groupPosition).getProductLineMenuCode()
				.equals("060206")) {
			Intent i = new Intent();
			String menuname = productList.get(groupPosition)
					.getProductionMenuName();
			Bundle b = new Bundle();
			b.putString("title", menuname);
			i.putExtras(b);
			i.setClass(mContext, GlazeSetActivity.class);
			mContext.startActivity(i);
		} else if (productList.get(groupPosition).getProductionMenuName()
				.equals("公坯设定")) {
			Intent i = new Intent();
			i.setClass(mContext, PublicBilletSetActivity.class);
			mContext.startActivity(i);
		} else if (productList.get(groupPosition).getProductionMenuName()
				.equals("条码恢复")) {
			Intent i = new Intent();
			i.setClass(mContext, RecoveryBarcodeActivity.class);
			mContext.startActivity(i);
		} else if (productList.get(groupPosition).getProductLineMenuCode()
				.equals("9001")) {
			Intent i = new Intent();
			i.setClass(mContext, NewWaterEfficiencyLabelActivity.class);
			mContext.startActivity(i);
		} else if (productList.get(groupPosition).getProductLineMenuCode()
				.equals("9002")) {
			Intent i = new Intent();
			i.setClass(mContext, CoverPlateModelActivity.class);
			mContext.startActivity(i);
			// 修改釉
		} else if (productList.get(groupPosition).getProductLineMenuCode()
				.equals("PDA9003")) {
			Intent i = new Intent();
			i.setClass(mContext, GlazeModelActivity.class);
			mContext.startActivity(i);
			// 模具盘点
		} else if (productList.get(groupPosition).getProductLineMenuCode()
				.equals("M0402")) {
			Intent i = new Intent();
			i.setClass(mContext, MouldInventoryActivity.class);
			mContext.startActivity(i);
			// 模具管理
		} else if (productList.get(groupPosition).getProductLineMenuCode()
				.equals("0402")) {
			Intent i = new Intent();
			i.setClass(mContext, GroutingLineMouldManagementActivity.class);
			mContext.startActivity(i);
			// 成型报损
		} else if (productList.get(groupPosition).getProductLineMenuCode()
				.equals("060106")) {
			Intent i = new Intent();
			i.setClass(mContext, GroutingScrapActivity.class);
			mContext.startActivity(i);
		} else if (productList.get(groupPosition).getProductLineMenuCode()
				.equals("0625")) {
			Intent i = new Intent();
			i.setClass(mContext, FinishedProductEditActivity.class);
			mContext.startActivity(i);
		} else if (productList.get(groupPosition).getProductLineMenuCode()
				.equals("0628")) {
			Intent i = new Intent();
			i.setClass(mContext, GoodsLevelActivity.class);
			Bundle b = new Bundle();
			String groupPositionName = productList.get(groupPosition)
					.getProductionMenuName();
			b.putString("title", groupPositionName);
			i.putExtras(b);
			mContext.startActivity(i);
		} else if (productList.get(groupPosition).getProductLineMenuCode()
				.equals("062801")) {
			Intent i = new Intent();
			// 进入半检登记修改页面
			i.setClass(mContext, SemiCheckRegisterModifyActivity.class);
			Bundle b = new Bundle();
			String groupPositionName = productList.get(groupPosition)
					.getProductionMenuName();
			b.putString("title", groupPositionName);
			b.putString("ProductLineMenuCode",
					productList.get(groupPosition).getProductLineMenuCode());
			// Uses the procedureId field, which belongs to the last clicked child and is 0 before
			// any child click.
			b.putInt("procedureId", procedureId);
			i.putExtras(b);
			mContext.startActivity(i);
		} else if (productList.get(groupPosition).getProductLineMenuCode()
				.equals("900501")) {
			Intent i = new Intent();
			// 进入验证码变更页面
			i.setClass(mContext, SecurityCodeChangeActivity.class);
			mContext.startActivity(i);
		} else if (productList.get(groupPosition).getProductLineMenuCode()
				.equals("900502")) {
			Intent i = new Intent();
			// 进入防伪码验证页面
			i.setClass(mContext, AntiCounterfeitingCodeVerification.class);
			mContext.startActivity(i);
		} else if (productList.get(groupPosition).getProductLineMenuCode()
				.equals("PDA9004")) {
			// The ip was read in the constructor, so a setting changed later is not seen by this
			// view; the alert uses status -5.
			if (TextUtils.isEmpty(ServerAddress_web_ip)) {
				CommonUtil.showAlertDialog(-5, "请设置web ip", mContext);
				return true ;
			}
			Intent i = new Intent();
			// 进入上下班打卡页面
			 i.setClass(mContext, ClockInActivity.class);
			mContext.startActivity(i);
		} 
		else if (productList.get(groupPosition).getProductLineMenuCode()
				.equals("805002")) {
			if (TextUtils.isEmpty(ServerAddress_web_ip)) {
				CommonUtil.showAlertDialog(-5, "请设置web ip", mContext);
				return true ;
			}
			Intent i = new Intent();
	
			i.setClass(mContext, ProductInStorageActivity.class);
			mContext.startActivity(i);
		} 
		else if (productList.get(groupPosition).getProductLineMenuCode()
				.equals("805003")) {
			if (TextUtils.isEmpty(ServerAddress_web_ip)) {
				CommonUtil.showAlertDialog(-5, "请设置web ip", mContext);
				return true ;
			}
			Intent i = new Intent();
	
			i.setClass(mContext, ProductOutStorageActivity.class);
			mContext.startActivity(i);
		} 
		else if (productList.get(groupPosition).getProductLineMenuCode()
				.equals("0630")) {
			Intent i = new Intent();
	
			i.setClass(mContext, PlcGoodActivity.class);
			mContext.startActivity(i);
		} 
		// false lets the ExpandableListView apply its default group click handling.
		return false;
	}

	/**
	 * Copies the clicked child's attributes from the parallel arrays into fields, then matches
	 * procedureName, then procedureMenuCode, and opens a screen; any child left unmatched goes to
	 * the server lookup. It always returns true, consuming the click.
	 */
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// All six arrays are indexed together; the positions are valid because getChildrenCount
		// reports the row's length.
		selectedProcedureModel = procedureModel[groupPosition][childPosition];
		modeltype = modelType[groupPosition][childPosition];
		procedureId = procedureIds[groupPosition][childPosition];
		procedureName = child[groupPosition][childPosition];
		procedureMenuCode = procedureCode[groupPosition][childPosition];
		isGlazeChange = glazeChange[groupPosition][childPosition];

		// A name match takes precedence over any menu code, so a procedure with one of these names
		// is routed by name whatever its code; procedureName must be non-null for equals.
		if (procedureName.equals("交坯撤销")) {// 交坯撤销
			Intent i = new Intent(); // 直接跳转 不管模型
			Bundle b = new Bundle();
			b.putString("procedureName", procedureName);
			i.putExtras(b);
			i.setClass(mContext, CancelMakeBilletActivity.class);
			mContext.startActivity(i);
		} else if (procedureName.equals("成品撤销")) { // 进入成品撤销
			Intent i = new Intent(); // 直接跳转 不管模型
			Bundle b = new Bundle();
			b.putString("procedureName", procedureName);
			i.putExtras(b);
			i.setClass(mContext, CancelPackingActivity.class);
			mContext.startActivity(i);
		} else if (procedureName.equals("损坯撤销")) { // 进入报损撤销
			Intent i = new Intent(); // 直接跳转 不管模型
			Bundle b = new Bundle();
			b.putString("procedureName", procedureName);
			i.putExtras(b);
			i.setClass(mContext, CancelScrapActivity.class);
			mContext.startActivity(i);
		} else if (procedureName.equals("改洗撤销")) { // 改洗撤销
			// 改洗撤销 and 计件撤销 open the same CancelPieceActivity, with the name passed along under
			// "procedureName".
			Intent i = new Intent(); // 直接跳转 不管模型
			Bundle b = new Bundle();
			b.putString("procedureName", procedureName);
			i.putExtras(b);
			i.setClass(mContext, CancelPieceActivity.class);
			mContext.startActivity(i);
		} else if (procedureName.equals("计件撤销")) { // 计件撤销
			Intent i = new Intent(); // 直接跳 无模型
			Bundle b = new Bundle();
			b.putString("procedureName", procedureName);
			i.putExtras(b);
			i.setClass(mContext, CancelPieceActivity.class);
			mContext.startActivity(i);
		} else if (procedureName.equals("产成品质量分析表")) { // 进入 产成品质量分析表
			Intent i = new Intent();
			i.setClass(mContext, FinishedProductQualityAnalysisActivity.class);
			mContext.startActivity(i);
		} else if (procedureName.equals("产量&质量统计表")) { // 产量&质量统计表
			Intent i = new Intent();
			i.setClass(mContext, ProductionQuantityAndQualityStatisticsActivity.class);
			mContext.startActivity(i);
		} else if (procedureName.equals("工号产量质量统计")) { // 工号产量质量统计
			Intent i = new Intent();
			i.setClass(mContext, WorkNoProductionQuantityAndQualityStatisticsActivity.class);
			mContext.startActivity(i);
		} else if (procedureName.equals("半检登记")) { // 半检登记
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putString("title", procedureName);
			i.putExtras(b);
			i.setClass(mContext, SemiCheckRegisterActivity.class);
			mContext.startActivity(i);
		} else if (procedureName.equals("复检登记")) { // 复检登记
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putString("title", procedureName);
			i.putExtras(b);
			i.setClass(mContext, RecheckRegisterActivity.class);
			mContext.startActivity(i);
		} else if (procedureName.equals("撤销复检")) { // 撤销复检
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putString("title", procedureName);
			i.putExtras(b);
			i.setClass(mContext, CancelRecheckActivity.class);
			mContext.startActivity(i);
		} else if (procedureName.equals("半检数据统计表")) { // 半检数据统计表
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putString("title", procedureName);
			i.putExtras(b);
			i.setClass(mContext, SemiCheckDataStatisticsActivity.class);
			mContext.startActivity(i);
		} else if (procedureName.equals("损坯数据统计表")) { // 损坯数据统计表
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putString("title", procedureName);
			i.putExtras(b);
			i.setClass(mContext, BadBilletDataStatisticsActivity.class);
			mContext.startActivity(i);
		} else if (procedureName.equals("成型月度结算表")) { // 结算
			Intent i = new Intent();
			i.setClass(mContext, MolderMonthlySettlementReportActivity.class);
			mContext.startActivity(i);
		} else if (procedureName.equals("工号质量统计表")) { // 工号质量统计表
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putString("title", procedureName);
			i.putExtras(b);
			i.setClass(mContext, WorkNoQualityStatisticsActivity.class);
			mContext.startActivity(i);
		} else {

			// Code matching follows; procedureMenuCode comes from getProcedureMenuCode and must be
			// non-null for equals.
			if (procedureMenuCode.equals("062201")) {
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("title", "产成品交接");
				i.putExtras(b);
				i.setClass(mContext, FinishedProductHandOverActivity.class);
				mContext.startActivity(i);
			}
			else if (procedureMenuCode.equals("062202")) {
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("title", "产成品交接撤销");
				i.putExtras(b);
				i.setClass(mContext,
						CancelFinishedProductHandOverActivity.class);
				mContext.startActivity(i);
			}else if (procedureMenuCode.equals("06200301")) {
				Intent i = new Intent();
				Bundle b = new Bundle();
				// This screen gets fixed extras set here (id 12, collectType 2, modelType -1,
				// nodeType 3) rather than values from the clicked entry.
				b.putString("procedureName", "成检登记");
				b.putInt("procedureId", 12);
				b.putInt("collectType", 2);
				b.putInt("modelType", -1);
				b.putInt("nodeType", 3);
				i.putExtras(b);
				i.setClass(mContext, FinishedProductRegistrationActivity.class);
				mContext.startActivity(i);
			} else if (procedureMenuCode.equals("06200302")) {
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("title", "撤销成检");
				i.putExtras(b);
				i.setClass(mContext,
						CancelFinishedProductInspectionActivity.class);
				mContext.startActivity(i);
			}else if (procedureMenuCode.equals("M0401")) {
				Intent i = new Intent();
				i.setClass(mContext, MouldAddActivity.class);
				mContext.startActivity(i);
			}else if (procedureMenuCode.equals("070303")) {
				Intent i = new Intent();
				i.setClass(mContext, MouldTrackReportActivity.class);
				mContext.startActivity(i);
			} else if (procedureMenuCode.equals("M040103")) {// 模具报废
				// The M0401xx codes share MouldScrapActivity and differ only by mouldStatus and
				// mouldOperationType; for example M040103 sends 4 and 2, while M040107 sends 0 and
				// -2.
				Intent i = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("mouldStatus", 4);// 模具状态（用以筛选模具类型）
				bundle.putInt("mouldOperationType", 2);// 操作类型
				bundle.putString("title", procedureName);
				i.putExtras(bundle);
				i.setClass(mContext, MouldScrapActivity.class);
				mContext.startActivity(i);
			} else if (procedureMenuCode.equals("M040104")) {// 返厂报废
				Intent i = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("mouldStatus", 1);// 模具状态
				bundle.putInt("mouldOperationType", 3);// 操作类型
				bundle.putString("title", procedureName);
				i.putExtras(bundle);
				i.setClass(mContext, MouldScrapActivity.class);
				mContext.startActivity(i);
			} else if (procedureMenuCode.equals("M040105")) {// 成品返厂入库
				Intent i = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("mouldStatus", 3);// 模具状态
				bundle.putInt("mouldOperationType", 4);// 操作类型
				bundle.putString("title", procedureName);
				i.putExtras(bundle);
				i.setClass(mContext, MouldScrapActivity.class);
				mContext.startActivity(i);
			} else if (procedureMenuCode.equals("M040106")) {// 返厂入库
				Intent i = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("mouldStatus", 1);// 模具状态
				bundle.putInt("mouldOperationType", 5);// 操作类型
				bundle.putString("title", procedureName);
				i.putExtras(bundle);
				i.setClass(mContext, MouldScrapActivity.class);
				mContext.startActivity(i);
			} else if (procedureMenuCode.equals("M040108")) {// 成品返厂维修
				Intent i = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("mouldStatus", 0);// 模具状态
				bundle.putInt("mouldOperationType", -1);// 操作类型
				bundle.putString("title", procedureName);
				i.putExtras(bundle);
				i.setClass(mContext, MouldScrapActivity.class);
				mContext.startActivity(i);
			} else if (procedureMenuCode.equals("M040107")) {// 返厂维修
				Intent i = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("mouldStatus", 0);// 模具状态
				bundle.putInt("mouldOperationType", -2);// 操作类型
				bundle.putString("title", procedureName);
				i.putExtras(bundle);
				i.setClass(mContext, MouldScrapActivity.class);
				mContext.startActivity(i);
			} else if (procedureMenuCode.equals("060107")) {// 成型报损撤销
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("procedureName", procedureName);
				i.putExtras(b);
				i.setClass(mContext, CancelGroutingScrapActivity.class);
				mContext.startActivity(i);
			} else if (procedureMenuCode.equals("062401")) {// 产成品悬置
				Intent i = new Intent();
				i.setClass(mContext, ProductSuspendActivity.class);
				mContext.startActivity(i);
			} else if (procedureMenuCode.equals("062402")) {// 撤销悬置
				Intent i = new Intent();
				i.setClass(mContext, CancelSuspendActivity.class);
				mContext.startActivity(i);
			} else if (procedureMenuCode.equals("070713")) {// 产成品交接汇总表
				Intent i = new Intent();
				i.setClass(mContext, FinishedProductHandOverSumReportActivity.class);
				mContext.startActivity(i);
			} else if (procedureMenuCode.equals("062201商标")) {// 产成品商标
				Intent i = new Intent();
				i.setClass(mContext, FinishedProductTrademarkActivity.class);
				mContext.startActivity(i);
			} else if (procedureMenuCode.equals("062601")) {// 产成品在线抽检
				Intent i = new Intent();
				i.setClass(mContext, SpotCheckActivity.class);
				mContext.startActivity(i);
			} else if (procedureMenuCode.equals("0626")) {// 产成品在线抽检记录表
				Intent i = new Intent();
				i.setClass(mContext, SpotCheckRecordActivity.class);
				mContext.startActivity(i);
			}else if (procedureMenuCode.equals("06200201")) {// 半检返修
				Intent i = new Intent();
				i.setClass(mContext, SemiCheckReworkActivity.class);
				mContext.startActivity(i);
			}else if (procedureMenuCode.equals("06200203")) {// 半检撤销
				Intent i = new Intent();
				i.setClass(mContext, CancelSemiCheckReworkActivity.class);
				mContext.startActivity(i);
			}
			else if (procedureMenuCode.equals("06010105")) {
				Intent i = new Intent();
				i.setClass(mContext, GroutingWorkNoActivity.class);
				mContext.startActivity(i);
			}else if (procedureMenuCode.equals("06010101")) {// 注浆登记
				Intent i = new Intent();
				i.setClass(mContext, GroutingRegisterActivity.class);
				mContext.startActivity(i);
			}else if (procedureMenuCode.equals("06010102")) {// 修改注浆登记单
				Intent i = new Intent();
				i.setClass(mContext, EditGroutingRegisterActivity.class);
				mContext.startActivity(i);
			}else if (procedureMenuCode.equals("06010103")) {// 绑定条码
				Intent i = new Intent();
				i.setClass(mContext, BindingBarcodeActivity.class);
				mContext.startActivity(i);
			}else if (procedureMenuCode.equals("06010104")) {// 解绑条码
				Intent i = new Intent();
				i.setClass(mContext, UnBindingBarcodeActivity.class);
				mContext.startActivity(i);
			} else if (procedureMenuCode.equals("060204")) {// 外包装条码打印
				Intent i = new Intent();
				i.setClass(mContext, ExternalPackingBarcodePrintActivity.class);
				mContext.startActivity(i);
			} else if (procedureMenuCode.equals("01070802")) {// 条码流水号补打印
				Intent i1 = new Intent();
				i1.setClass(mContext, BarcodePrintActivity.class);
				mContext.startActivity(i1);
			} else if (procedureMenuCode.equals("01070801")) {// 条码打印机设置
				Intent intent1 = new Intent();
				intent1.setClass(mContext, PrinterSetActivity.class);
				mContext.startActivity(intent1);
			} else if (procedureMenuCode.equals("01070804")) {// 工位条码打印机设置
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("procedureName", procedureName);
				i.putExtras(b);
				i.setClass(mContext, StationPrinterSetActivity.class);
				mContext.startActivity(i);
			} else if (procedureMenuCode.equals("01070806")) {// 工位条码流水号补打印
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("procedureName", procedureName);
				i.putExtras(b);
				i.setClass(mContext, StationBarcodeSupplementaryPrintActivity.class);
				mContext.startActivity(i);
			} else if (procedureMenuCode.equals("01070805")) {// 工位条码打印
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("procedureName", procedureName);
				i.putExtras(b);
				i.setClass(mContext, StationBarcodePrintActivity.class);
				mContext.startActivity(i);
			} else if (procedureMenuCode.equals("900501")) {// 验证码变更
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("procedureName", procedureName);
				i.putExtras(b);
				i.setClass(mContext, SecurityCodeChangeActivity.class);
				mContext.startActivity(i);
			} else if (procedureMenuCode.equals("900502")) {// 防伪码验证
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("procedureName", procedureName);
				i.putExtras(b);
				i.setClass(mContext, AntiCounterfeitingCodeVerification.class);
				mContext.startActivity(i);
			}else if (procedureMenuCode.equals("900601")) {// 成品测试单
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("procedureName", procedureName);
				i.putExtras(b);
				i.setClass(mContext, ProductTestSheetActivity.class);
				mContext.startActivity(i);
			}else if (procedureMenuCode.equals("SAP011001")) {// 配件扫描
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("procedureName", procedureName);
				i.putExtras(b);
				i.setClass(mContext, ComponentsBreakageScanOkActivity.class);
				mContext.startActivity(i);
			}else if (procedureMenuCode.equals("SAP011002")) {// 配件数量
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("procedureName", procedureName);
				i.putExtras(b);
				i.setClass(mContext, ComponentsBreakageQuantityOkActivity.class);
				mContext.startActivity(i);
			}else if (procedureMenuCode.equals("952701")) {// 新建发货单
				Intent i = new Intent();
				i.setClass(mContext, AddInvoiceActivity.class);
				mContext.startActivity(i);
			}else if (procedureMenuCode.equals("SAP011003")) {// 返修扫描
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("procedureName", procedureName);
				i.putExtras(b);
				i.setClass(mContext, ComponentsBreakageScanOkActivity.class);
				mContext.startActivity(i);
			} else {// 其余工序先向服务端查询工序信息，再按模型跳转
				// The dialog stays up until handler or exceptionHandler closes it.
				ProcessDialogUtils.showProcessDialog(mContext);
				// A new worker thread is started for every such click, and the thread and mHandler
				// fields are replaced so the callbacks stop this one.
				thread = new HandlerThread("procedureThread", 5);
				thread.start();
				ProcedureRunnable procedureRunnable = new ProcedureRunnable(
						procedureId, selectedProcedureModel, modeltype,
						isGlazeChange);
				// The handler is bound to the worker's looper, so the network call in
				// ProcedureRunnable runs off the constructing thread.
				mHandler = new Handler(thread.getLooper());
				mHandler.post(procedureRunnable);
			}
		}
		// Always true, so the list takes no further action on a child click.
		return true;
	}
}
