/*
 * Runs an outbound-stock screen: it loads a warehouse list, looks up each scanned barcode in the
 * chosen warehouse and appends the matching goods rows to a list, then posts all rows with their
 * outbound quantities in one save request. Each network call runs as a Runnable on a fresh
 * HandlerThread held in mThread and mHandlerPost, quitting any earlier one first. Results come
 * back to the UI-thread handler keyed by what (0 warehouses, 1 barcode lookup, 2 save), and every
 * failure goes to exceptionHandler. The barcode field is locked with a blocking InputFilter while
 * a lookup runs and unlocked when a reply or failure is handled.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.R;
import com.braritra.adapter.OutStorageAdapter;
import com.braritra.adapter.WarehouseSpinnerAdapter;
import com.braritra.model.InStorageGoodsModel;
import com.braritra.model.WarehouseModel;
import com.braritra.net.OkAsyncHttpClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ExitAppDialog;
import com.braritra.utils.ProcessDialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//出库单
public class ProductOutStorageActivity extends Activity {
	/**
	 * Header text, set to the outbound title after initView because the layout is shared with the
	 * inbound screen.
	 */
	private TextView title;
	public Button btnSave;
	private EditText edtBarcode, edtFocus;
	private TextView tvWorkNo;
	private ListView outStorageLst;
	private OutStorageAdapter adapter;
	private Spinner spWarehouse;
	/**
	 * Credentials and server address read once from the "user" preferences in onCreate and sent
	 * with every request; missing keys become empty strings.
	 */
	private String accountCode = "";
	private String product_out_storage_userCode;
	private String userPassword = "";
	private String sessionKey = "";
	private String serverAddress_ip;
	private String serverAddress_port;
	private OkAsyncHttpClient mClient;
	/**
	 * Rows shown by the adapter; the same list object is handed to OutStorageAdapter, so adding or
	 * removing items followed by notifyDataSetChanged is what updates the screen.
	 */
	private List<InStorageGoodsModel> outStorageList;
	/**
	 * Selected warehouse id as a string, refreshed from the spinner just before each lookup and
	 * each save so the worker thread reads the current choice.
	 */
	private String warehouseId;
	private List<WarehouseModel> warehouseList;
	private WarehouseSpinnerAdapter warehouseAdapter;
	private SharedPreferences sp;
	private String FILE = "user"; // 保存用户登录信息的文件名
	/**
	 * Trimmed barcode text, written on the UI thread before BarcodeRunnable is posted and read by
	 * that runnable on the worker thread.
	 */
	private String barcode;// 扫描的条码
	/**
	 * Raw field text captured in onTextChanged and later upper-cased by BarcodeUpperCase.
	 */
	private String barcodeUpper;
	/**
	 * Worker thread for the current request; only one is kept, and starting a new request quits
	 * the previous one.
	 */
	private HandlerThread mThread; // 线程
	private Handler mHandlerPost; // handler
	/**
	 * Snapshot of outStorageList taken when save is pressed, so the rows sent and the rows later
	 * removed are the same set even if more are scanned meanwhile.
	 */
	private List<InStorageGoodsModel> savingList;
	/**
	 * Created on the UI thread, so the delayed upper-casing runs where the EditText may be
	 * touched.
	 */
	private Handler barcodeUpperH = new Handler();
	private ImageButton btnBack;
	private TextView tvBack;
	private ExitAppDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_in_storage);
		// Login details are read before initView and the warehouse load, which both depend on them
		// being set.
		sp = getSharedPreferences(FILE, MODE_PRIVATE);
		accountCode = sp.getString("AccountCode", "");
		product_out_storage_userCode = sp.getString("UserCode", "");
		userPassword = sp.getString("UserPassword", "");
		sessionKey = sp.getString("SessionKey", "");
		serverAddress_ip = sp.getString("WebServerAddress_ip", "");
		serverAddress_port = sp.getString("WebServerAddress_port", "");
		mClient = OkAsyncHttpClient.getInstance(this);
		outStorageList = new ArrayList<>();
		initView();
		title.setText("出库管理");
		tvWorkNo.setText(product_out_storage_userCode);
		allListeners();
		// Starts the warehouse request; its reply (handler case 0) fills the spinner, and scans
		// are refused until a warehouse is selected.
		loadWarehouseData();
	}

	/**
	 * Binds views; the worker number, warehouse spinner and barcode field live in a header view
	 * added to the list, so they scroll with the rows.
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		btnSave = (Button) findViewById(R.id.btnSave);
		View head = View.inflate(this, R.layout.in_storage_head_view, null);
		tvWorkNo = (TextView) head.findViewById(R.id.worknoTv);
		spWarehouse = (Spinner) head.findViewById(R.id.warehouseSpinner);
		edtBarcode = (EditText) head.findViewById(R.id.barcodeEdt);
		outStorageLst = (ListView) findViewById(R.id.in_storage_listview);
		// The header is added before setAdapter, which the list needs for the header to show.
		outStorageLst.addHeaderView(head);
		adapter = new OutStorageAdapter(this, outStorageList);
		outStorageLst.setAdapter(adapter);
		btnBack = (ImageButton) findViewById(R.id.left_img);
		tvBack = (TextView) findViewById(R.id.back);
		edtFocus = (EditText) findViewById(R.id.edtFocus);
	}

	/**
	 * Wires the two ways a scan is submitted (the Go action and a newline typed into the field),
	 * the back controls and the save button.
	 */
	private void allListeners() {
		edtBarcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Submits only on the Go action; the return is true only when no warehouse is
				// selected, otherwise false so default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					barcode = edtBarcode.getText().toString().trim();
					WarehouseModel warehouseModel = (WarehouseModel) spWarehouse.getSelectedItem();
					if (warehouseModel ==null) {
						Toast.makeText(getApplicationContext(), "请选择仓库", Toast.LENGTH_SHORT).show();
						return true;
					}
					warehouseId = String.valueOf(warehouseModel.getWarehouseId());
					if (!TextUtils.isEmpty(barcode)) {
						ProcessDialogUtils.showProcessDialog(ProductOutStorageActivity.this);
						edtBarcode.setEnabled(false);
						edtBarcode.setFocusable(false);
						// Locks the field while the lookup runs: the filter below refuses every
						// edit until the reply handler installs a pass-through filter.
						edtBarcode.setFilters(new InputFilter[] { new InputFilter() {
							// 查询期间禁止输入
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
									int dstart, int dend) {
								// A deletion arrives with an empty source, so returning the
								// replaced span keeps the old text; any insertion returns "" and
								// is discarded.
								if (source.length() < 1)
									return dest.subSequence(dstart, dend);
								return "";
							}
						} });
						// quitSafely lets the earlier thread finish work already due before it
						// stops, then a new thread and handler take the lookup.
						if (mThread != null) mThread.quitSafely();
						mThread = new HandlerThread("BarcodeThread", Thread.NORM_PRIORITY);
						mThread.start();
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable();
						mHandlerPost = new Handler(mThread.getLooper());
						mHandlerPost.post(barcodeRunnable);
					}
				}
				// Returning false here means a successful submit does not consume the action.
				return false;
			}
		});
		edtBarcode.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Checks for ASCII 'a' to 'z' (97 to 122) and schedules an upper-case rewrite 300
				// ms later.
				barcodeUpper = edtBarcode.getText().toString();
				// 含有小写字母时延时转为大写
				for (int i = 0; i < barcodeUpper.length(); i++) {
					// One run is posted per lowercase letter, so "ab1" queues two runs; each
					// writes the same upper-cased text, and the rewrite then has no lowercase
					// letters, so it schedules nothing further.
					if (barcodeUpper.charAt(i) + 0 >= 97 && barcodeUpper.charAt(i) + 0 <= 122) {
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300L);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A newline in the text, as a scanner that ends with Enter produces, submits the
				// scan the same way as the Go action; trim removes the newline from the barcode
				// sent.
				if(edtBarcode.getText().toString().contains("\n")){
					barcode = edtBarcode.getText().toString().trim();
					WarehouseModel warehouseModel = (WarehouseModel) spWarehouse.getSelectedItem();
					if (warehouseModel ==null) {
						Toast.makeText(getApplicationContext(), "请选择仓库", Toast.LENGTH_SHORT).show();
					}else {
						warehouseId = String.valueOf(warehouseModel.getWarehouseId());
						if (!TextUtils.isEmpty(barcode)) {
							ProcessDialogUtils.showProcessDialog(ProductOutStorageActivity.this);
							edtBarcode.setEnabled(false);
							edtBarcode.setFocusable(false);
							edtBarcode.setFilters(new InputFilter[] { new InputFilter() {
								// 查询期间禁止输入
								public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
										int dstart, int dend) {
									if (source.length() < 1)
										return dest.subSequence(dstart, dend);
									return "";
								}
							} });
							if (mThread != null) mThread.quitSafely();
							mThread = new HandlerThread("BarcodeThread", Thread.NORM_PRIORITY);
							mThread.start();
							BarcodeRunnable barcodeRunnable = new BarcodeRunnable();
							mHandlerPost = new Handler(mThread.getLooper());
							mHandlerPost.post(barcodeRunnable);
						}
					}
				}
			}
		});
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Validates before saving: a warehouse must be selected, the list must be non-empty and
		// every row needs a non-zero outbound quantity; the first failure shows a toast and stops.
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WarehouseModel warehouseModel = (WarehouseModel) spWarehouse.getSelectedItem();
				if (warehouseModel ==null) {
					Toast.makeText(getApplicationContext(), "请选择仓库", Toast.LENGTH_SHORT).show();
					return;
				}
				if (outStorageList == null || outStorageList.size() == 0) {
					Toast.makeText(getApplicationContext(), "产品列表不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				edtFocus.setFocusable(true);
				edtFocus.requestFocus();
				if (outStorageList != null && outStorageList.size() > 0) {
					for (int i = 0; i < outStorageList.size(); i++) {
						InStorageGoodsModel goodsModel = outStorageList.get(i);
						if (goodsModel.getOutStorageQuantity() == 0) {
							Toast.makeText(getApplicationContext(), "出库数量不能为0", Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
				warehouseId = String.valueOf(warehouseModel.getWarehouseId());
				// Copies the list so that SaveRunnable sends, and case 2 later removes, exactly
				// the rows present now.
				savingList = new ArrayList<>(outStorageList);
				// Disabled until the reply or exceptionHandler re-enables it, so one press sends
				// one request.
				btnSave.setEnabled(false);
				if (mThread != null) mThread.quitSafely();
				mThread = new HandlerThread("SaveThread", Thread.NORM_PRIORITY);
				mThread.start();
				SaveRunnable saveRunnable = new SaveRunnable();
				mHandlerPost = new Handler(mThread.getLooper());
				mHandlerPost.post(saveRunnable);
			}
		});
	}

	/**
	 * Replaces the field text with its upper-case form and puts the cursor at the end, using the
	 * barcodeUpper length, which upper-casing ASCII letters does not change.
	 */
	Runnable BarcodeUpperCase = new Runnable() {

		@Override
		public void run() {
			edtBarcode.setText(barcodeUpper.toUpperCase());
			edtBarcode.setSelection(barcodeUpper.length());
		}
	};

	/**
	 * Runs on the worker thread: a synchronous GET for the scanned code in the selected warehouse,
	 * with the response text sent to handler as what 1.
	 */
	private class BarcodeRunnable implements Runnable {

		@Override
		public void run() {
			try {
				// LinkedHashMap keeps the parameters in insertion order when the client builds the
				// request.
				HashMap<String, String> params = new LinkedHashMap<>();
				params.put("accountCode", accountCode);
				params.put("userCode", product_out_storage_userCode);
				params.put("userPassword", userPassword);
				params.put("sessionKey", sessionKey);
				params.put("m", "getSemiGoodsDetail");
				params.put("goodsCode", barcode);
				params.put("sgwId", warehouseId);
				String result = mClient.requestGetBySyn(
						"http://" + serverAddress_ip + ":" + serverAddress_port + "/mes/pm/semigoods/semigoods.ashx",
						params);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				Message m = new Message();
				m.setData(bundle);
				m.what = 1;
				handler.sendMessage(m);
			} catch (Exception e) {
				Message m = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("message", "网络连接异常");
				m.what = 0;
				m.setData(bundle);
				exceptionHandler.sendMessage(m);
			}
		}
	}

	/**
	 * Created without a looper argument in a field initializer, so it is bound to the UI thread
	 * that builds the activity; all view updates for request results happen here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Warehouse list reply: each row's VALUE becomes the id and TEXT the name; an empty or
			// missing rows array leaves the spinner without an adapter, so every scan and save is
			// refused.
			case 0:
				String json = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				// Clears pending work and stops the worker looper now that its single request has
				// answered.
				if (mHandlerPost != null) {
					mHandlerPost.removeCallbacksAndMessages(null);
					mHandlerPost.getLooper().quit();
				}
				try {
					JSONObject resultObj = new JSONObject(json);
					boolean status = resultObj.optBoolean("success");
					String message = resultObj.optString("message");
					if (status) {
						JSONArray resultArray = (JSONArray) resultObj.opt("rows");
						if (resultArray != null && resultArray.length() > 0) {
							warehouseList = new ArrayList<>();
							for (int i = 0; i < resultArray.length(); i++) {
								JSONObject warehouseObj = (JSONObject) resultArray.opt(i);
								int id = warehouseObj.optInt("VALUE");
								String warehouseName = warehouseObj.optString("TEXT");
								WarehouseModel warehouseModel = new WarehouseModel();
								warehouseModel.setWarehouseId(id);
								warehouseModel.setWarehouseName(warehouseName);
								warehouseList.add(warehouseModel);
							}
							warehouseAdapter = new WarehouseSpinnerAdapter(ProductOutStorageActivity.this, warehouseList);
							spWarehouse.setAdapter(warehouseAdapter);
						}
					} else {
						CommonUtil.showAlertDialog(-5, message,ProductOutStorageActivity.this);
						CommonUtil.setDefault(2,getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Barcode lookup reply: every returned row is appended as a new goods line, so
			// scanning the same code twice gives two separate rows.
			case 1:
				String result = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				if (mHandlerPost != null) {
					mHandlerPost.removeCallbacksAndMessages(null);
					mHandlerPost.getLooper().quit();
				}
				try {
					JSONObject resultObj = new JSONObject(result);
					boolean status = resultObj.optBoolean("success");
					String message = resultObj.optString("message");
					if (status) {
						int goodsId = 0;
						String goodsCode = "";
						String goodsName = "";
						int inventoryQuantity = 0;
						JSONArray resultArray = (JSONArray) resultObj.opt("rows");
						if (resultArray != null && resultArray.length() > 0) {
							for (int i = 0; i < resultArray.length(); i++) {
								JSONObject goodsObj = resultArray.optJSONObject(i);
								goodsId = goodsObj.optInt("GOODSID");
								goodsCode = goodsObj.optString("GOODSCODE");
								goodsName = goodsObj.optString("GOODSNAME");
								// QUANTITY from the lookup is stored as inventory quantity; the
								// outbound quantity is left unset here and is checked at save
								// time.
								inventoryQuantity = goodsObj.optInt("QUANTITY");
								InStorageGoodsModel goodsModel = new InStorageGoodsModel();
								goodsModel.setGoodsId(goodsId);
								goodsModel.setGoodsCode(goodsCode);
								goodsModel.setGoodsName(goodsName);
								goodsModel.setInventoryQuantity(inventoryQuantity);
								outStorageList.add(goodsModel);
							}
							// Locks the warehouse spinner once any row exists, because the save
							// sends one warehouseId for every row.
							if (outStorageList != null && outStorageList.size() > 0) {
								spWarehouse.setEnabled(false);
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							// The button label shows the row count, e.g. "保存(3)" after three goods
							// rows.
							btnSave.setText("保存(" + outStorageList.size() + ")");
							edtBarcode.setEnabled(true);
							edtBarcode.setText("");
							edtBarcode.setFocusable(true);
							edtBarcode.setFocusableInTouchMode(true);
							edtBarcode.requestFocus();
							edtBarcode.findFocus();
							// A filter returning null accepts input unchanged, which ends the lock
							// set when the scan was submitted.
							edtBarcode.setFilters(new InputFilter[] { new InputFilter() {
								// 恢复正常输入
								public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
														   int dstart, int dend) {
									return null;
								}
							} });
						} else {
							// No rows found: the field is cleared and unlocked, and the list is
							// left as it was.
							CustomToast.showToast(getApplicationContext(), "无产品出库信息", 2000);
							edtBarcode.setEnabled(true);
							edtBarcode.setText("");
							edtBarcode.setFocusable(true);
							edtBarcode.setFocusableInTouchMode(true);
							edtBarcode.requestFocus();
							edtBarcode.findFocus();
							edtBarcode.setFilters(new InputFilter[] { new InputFilter() {
								// 恢复正常输入
								public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
														   int dstart, int dend) {
									return null;
								}
							} });
						}
					} else {
						// The server refused the lookup: the input is unlocked before the alert is
						// shown, and the alert receives edtBarcode.
						restoreBarcodeInput();
						CommonUtil.setDefault(2,getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(-5, message,ProductOutStorageActivity.this,edtBarcode,null,null);
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON still unlocks the field, so scanning can
					// continue.
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
					restoreBarcodeInput();
				}
				break;
			// Save reply: the button is re-enabled before parsing, so it is usable whatever the
			// outcome.
			case 2:
				String result1 = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				btnSave.setEnabled(true);
				if (mHandlerPost != null) {
					mHandlerPost.removeCallbacksAndMessages(null);
					mHandlerPost.getLooper().quit();
				}
				try {
					JSONObject resultObj = new JSONObject(result1);
					boolean status = resultObj.optBoolean("success");
					String message = resultObj.optString("message");
					if (status) {
						CustomToast.showToast(getApplicationContext(), "上传成功", 2000);
						CommonUtil.playSound(getApplicationContext());
						if (adapter != null) {
							if (outStorageList != null && outStorageList.size() > 0) {
								// Removes the snapshot's rows (as matched by the model's equals),
								// leaving rows scanned after save was pressed.
								outStorageList.removeAll(savingList);
							}
							adapter.notifyDataSetChanged();
						}
						// The warehouse can be changed again only when no rows remain.
						spWarehouse.setEnabled(outStorageList.isEmpty());
						btnSave.setText("保存(" + outStorageList.size() + ")");
						edtBarcode.setEnabled(true);
						edtBarcode.setText("");
						edtBarcode.setFocusable(true);
						edtBarcode.setFocusableInTouchMode(true);
						edtBarcode.requestFocus();
						edtBarcode.findFocus();
						edtBarcode.setFilters(new InputFilter[] { new InputFilter() {
							// 恢复正常输入
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
									int dstart, int dend) {
								return null;
							}
						} });
					} else {
						CommonUtil.setDefault(2,getApplicationContext());
						CommonUtil.showAlertDialog(-5, message,ProductOutStorageActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Runs on the worker thread: builds one JSON array from savingList and POSTs it as jsonStr
	 * with method "ib", sending the response to handler as what 2.
	 */
	private class SaveRunnable implements Runnable {

		@Override
		public void run() {
			try {
				HashMap<String, String> params = new LinkedHashMap<>();
				params.put("accountCode", accountCode);
				params.put("userCode", product_out_storage_userCode);
				params.put("userPassword", userPassword);
				params.put("sessionKey", sessionKey);
				params.put("m", "ib");
				JSONArray goodsDetailArray = new JSONArray();
				// The save button's checks keep savingList non-empty, so jsonStr is always present
				// when this runs from that button.
				if (savingList != null && savingList.size() > 0) {
					for (int i = 0; i < savingList.size(); i++) {
						InStorageGoodsModel goodsModel = savingList.get(i);
						int goodsId = goodsModel.getGoodsId();
						int quantity = goodsModel.getOutStorageQuantity();
						JSONObject goodsObj = new JSONObject();
						// Every value is sent as a string; e.g. goods 12 with quantity 3 in
						// warehouse 5 becomes {"SGW_ID":"5","GOODSID":"12","QUANTITY":"3"}.
						goodsObj.put("SGW_ID", warehouseId);
						goodsObj.put("GOODSID", String.valueOf(goodsId));
						goodsObj.put("QUANTITY", String.valueOf(quantity));
						goodsDetailArray.put(goodsObj);
					}
					params.put("jsonStr", goodsDetailArray.toString());
				}
				String result = mClient.okPost("http://" + serverAddress_ip + ":" + serverAddress_port
						+ "/mes/pm/semigoods/SEMIGOODSOUTPUT/SEMIGOODSOUTPUT.ashx", params);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				Message m = new Message();
				m.setData(bundle);
				m.what = 2;
				handler.sendMessage(m);
			} catch (Exception e) {
				Message m = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("message", "网络连接异常");
				m.what = 0;
				m.setData(bundle);
				exceptionHandler.sendMessage(m);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the barcode field to normal editing; an empty filter array removes the blocking
	 * filter, as the null-returning filters do elsewhere.
	 */
	private void restoreBarcodeInput() {
		edtBarcode.setFilters(new InputFilter[0]);
		edtBarcode.setEnabled(true);
		edtBarcode.setText("");
		edtBarcode.setFocusable(true);
		edtBarcode.setFocusableInTouchMode(true);
		edtBarcode.requestFocus();
	}

	/**
	 * First request of the screen; no earlier thread exists here, so none is quit.
	 */
	private void loadWarehouseData() {
		ProcessDialogUtils.showProcessDialog(this);
		mThread = new HandlerThread("warehouseThread", Thread.NORM_PRIORITY);
		mThread.start();
		mHandlerPost = new Handler(mThread.getLooper());
		WarehouseRunnable warehouseRunnable = new WarehouseRunnable();
		mHandlerPost.post(warehouseRunnable);
	}

	/**
	 * Runs on the worker thread: a synchronous GET for the warehouse list, with the reply sent to
	 * handler as what 0.
	 */
	private class WarehouseRunnable implements Runnable {

		@Override
		public void run() {
			try {
				HashMap<String, String> params = new LinkedHashMap<>();
				params.put("accountCode", accountCode);
				params.put("userCode", product_out_storage_userCode);
				params.put("userPassword", userPassword);
				params.put("sessionKey", sessionKey);
				params.put("m", "getWareHouse");
				String result = mClient.requestGetBySyn(
						"http://" + serverAddress_ip + ":" + serverAddress_port + "/mes/pm/semigoods/semigoods.ashx",
						params);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				Message m = new Message();
				m.setData(bundle);
				m.what = 0;
				handler.sendMessage(m);
			} catch (Exception e) {
				Message m = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("message", "网络连接异常");
				m.what = 0;
				m.setData(bundle);
				exceptionHandler.sendMessage(m);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shared failure path for all three runnables: closes the progress dialog, stops the worker
	 * looper, unlocks the barcode field, re-enables save and shows the message carried in the
	 * bundle.
	 */
	private Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandlerPost != null) {
					mHandlerPost.removeCallbacksAndMessages(null);
					mHandlerPost.getLooper().quit();
				}
				String message = msg.getData().getString("message");
				CommonUtil.setDefault(2,getApplicationContext());
				restoreBarcodeInput();
				// Re-enabled whichever request failed, so a failed save can be retried.
				btnSave.setEnabled(true);
				Toast.makeText(getApplicationContext(), message , Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
