/*
 * Runs a barcode change screen where the operator enters an original barcode, a new barcode, a
 * work number, a product code and a memo, then submits them to a server. Text watchers upper-case
 * any ASCII lowercase letters after a 300 ms delay, and a typed or scanned newline moves focus to
 * the next field. Saving checks the fields in a fixed order and disables the save button. It then
 * posts a JSON request from a fresh HandlerThread and hands the raw reply, or a failure message,
 * to a main-thread Handler. That Handler clears the form, re-enables the button and quits the
 * worker looper. A search screen and a camera scan screen can also fill fields through
 * onActivityResult.
 */
package com.braritra.activity;

import android.annotation.SuppressLint;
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
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.BarcodeChangePopMenu;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields such as originalBarCode, newBarCode, memo, groutingWorkNo and goodsCode are written by
 * the save click on the main thread and read later by SaveRunnable on the worker thread, so they
 * must be assigned before the runnable is posted.
 */
public class ChangeBarcodeActivity extends Activity {
	private TextView title;
	private ImageButton backbtn;
	private TextView backtext;
	private EditText worknoEdt;
	private EditText barcodeEdt;
	private EditText memoEdt;
	private Button saveBtn;
	private EditText goodsCodeEdt;
	private ImageView productRecord;
	private LinearLayout parent;
	private Button search;
	private PopupWindow mPopupWindow;

	/**
	 * Holds the newline-stripped original barcode that the search click passes to
	 * BarcodeSearchActivity.
	 */
	private String barcode = null;
	private EditText newBarCodeEdt;
	/**
	 * Snapshot of the product code text; GoodsCodeUpperCase reads it when it runs, so it always
	 * upper-cases the latest text.
	 */
	private String code;
	private String accountCode;
	private String changeBarcode_userCode;
	private String password;
	private String sessionkey;
	private String originalBarCode;
	// 原条码
	private String memo;
	// 备注
	private String groutingWorkNo;
	// 成型工号
	private String newBarCode;
	// 新条码
	private String goodsCode;

	// 成品编码
	private String ServerAddress_ip;
	// 服务器ip地址
	private String ServerAddress_duankou;
	private SharedPreferences preferences;
	// 用户SharedPreferences文件
	private String user;

	/**
	 * A new thread is created for each accepted save; it ends when the result handlers quit its
	 * looper through mHandler.
	 */
	private HandlerThread thread;
	// 创建线程
	private Handler mHandler;

	/**
	 * Posts UpperCase for the work number field; h1, newBarcodeUpperH and originalBarcodeUpperH do
	 * the same for the other fields.
	 */
	private Handler h = new Handler();

	private String newBarcodeUpper;

	private String originalBarcodeUpper;
	private Handler h1 = new Handler();

	/**
	 * Lock shared by every SaveRunnable, so two overlapping saves on separate threads run one
	 * after the other.
	 */
	private Object obj = new Object();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_barcode);
		// 加载布局文件
		initView();
		// 初始化控件
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		// 从本地user文件里面获取服务器ip地址,端口号,帐号,用户名,密码,sessionkey
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		// Host and port are read once here and joined into the request URL in SaveRunnable.
		ServerAddress_duankou = preferences.getString(
				"ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		changeBarcode_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		title.setText("条码变更");
		// 设置界面标题
		CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
		// Both barcode fields get the same limit of 50, passed to CommonUtil.BarcodeMaxLength.
		CommonUtil.BarcodeMaxLength(newBarCodeEdt, 50);
		// Must run after initView, because the listeners dereference the views it looks up.
		allListener();
		// 添加监听事件

	}

	private void initView() {
		search = (Button) findViewById(R.id.barcodeSearch);
		// 获取“查找”按钮
		title = (TextView) findViewById(R.id.title);
		barcodeEdt = (EditText) findViewById(R.id.barcodetxt);
		// setRawInputType only changes the soft keyboard layout and keeps the field's key
		// listener, so letters from a scanner or hardware keys still arrive and are upper-cased by
		// the watcher.
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		productRecord = (ImageView) findViewById(R.id.search);
		productRecord.setVisibility(View.VISIBLE);
		// 获取“扫一扫标记
		parent = (LinearLayout) findViewById(R.id.parentRel);
		// 获取父布局，用于扫一扫对话框的显示
		memoEdt = (EditText) findViewById(R.id.memotxt);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		newBarCodeEdt = (EditText) findViewById(R.id.newbarcodetxt);
		newBarCodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		backbtn = (ImageButton) findViewById(R.id.left_img);
		backtext = (TextView) findViewById(R.id.back);
		worknoEdt = (EditText) findViewById(R.id.groutingworknotxt);
		goodsCodeEdt = (EditText) findViewById(R.id.goodscodeEdt);
	}

	@SuppressLint("HandlerLeak")
	Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				// 关闭进度条
				if (mHandler != null) {
					// Pending work is dropped before quitting the looper, so the save thread can
					// finish and a later save starts its own thread.
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String message = msg.getData().getString("message");
				saveBtn.setEnabled(true);
				CustomToast
						.showToast(getApplicationContext(), message, 2 * 1000);
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String result = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				// 关闭进度条
				try {
					// The reply must be an object with a "d" member; without it a JSONException is
					// thrown and handled below.
					JSONObject jo1 = new JSONObject(result).getJSONObject("d");
					// optInt returns 0 when "Status" is missing, so a reply without it is handled
					// like a success.
					int status = jo1.optInt("Status");
					String message = jo1.optString("Message");
					// The form is cleared whatever the status is, but the work number is kept for
					// the next entry.
					goodsCodeEdt.setText("");
					barcodeEdt.setText("");
					newBarCodeEdt.setText("");
					memoEdt.setText("");
					saveBtn.setEnabled(true);
					if (status == 0) {
						CommonUtil.playSound(getApplicationContext());
						goodsCodeEdt.setFocusable(true);
						goodsCodeEdt.requestFocus();
						Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT)
								.show();
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
					} else {
						goodsCodeEdt.setFocusable(true);
						goodsCodeEdt.requestFocus();
						CommonUtil.setDefault(2,getApplicationContext());
						CommonUtil.showAlertDialog(status, message,
								ChangeBarcodeActivity.this);
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					saveBtn.setEnabled(true);
					CustomToast.showToast(getApplicationContext(), "json数据异常", 2000);
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private void allListener() {
		worknoEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				user = worknoEdt.getText().toString();
				for (int i = 0; i < user.length(); i++) {
					// charAt(i) + 0 gives the character code; 97 to 122 is ASCII 'a' to 'z'. One
					// post is made for each lowercase letter, so "ab1" schedules UpperCase twice,
					// and each run sets "AB1". The setText re-fires this watcher, but no lowercase
					// letter remains, so the posting stops.
					if (user.charAt(i) + 0 >= 97 && user.charAt(i) + 0 <= 122) {
						h.postDelayed(UpperCase, 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		barcodeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same upper-casing rule as the work number field, applied to the original
				// barcode.
				originalBarcodeUpper = barcodeEdt.getText().toString();
				for (int i = 0; i < originalBarcodeUpper.length(); i++) {
					if (originalBarcodeUpper.charAt(i) + 0 >= 97
							&& originalBarcodeUpper.charAt(i) + 0 <= 122) {
						originalBarcodeUpperH.postDelayed(
								OriginalBarcodeUpperCase, 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A newline, for example the one a scanner appends, moves focus on to the new
				// barcode field. The newline stays in the text and is stripped when saving or
				// searching.
				if (barcodeEdt.getText().toString().contains("\n")) {
					newBarCodeEdt.setFocusable(true);
					newBarCodeEdt.requestFocus();
				}
			}
		});
		newBarCodeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				newBarcodeUpper = newBarCodeEdt.getText().toString();
				for (int i = 0; i < newBarcodeUpper.length(); i++) {
					if (newBarcodeUpper.charAt(i) + 0 >= 97
							&& newBarcodeUpper.charAt(i) + 0 <= 122) {
						newBarcodeUpperH.postDelayed(NewBarcodeUpperCase, 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A newline in the new barcode moves focus to the memo field.
				if (newBarCodeEdt.getText().toString().contains("\n")) {
					memoEdt.setFocusable(true);
					memoEdt.requestFocus();
				}
			}
		});
		backbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backtext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 添加"返回"按钮的点击事件
		saveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取文本对话框中的原条码,新条码,成型工号，备注，成品编码
				originalBarCode = barcodeEdt.getText().toString();
				if (originalBarCode.contains("\n")) {
					// trim removes edge whitespace, and replaceAll removes any inner newlines:
					// "AB12\n" becomes "AB12", and "A\nB" becomes "AB".
					originalBarCode = originalBarCode.trim().replaceAll("\\n",
							"");
				}
				if (TextUtils.isEmpty(originalBarCode)) {
					barcodeEdt.setText("");
					barcodeEdt.setFocusable(true);
					barcodeEdt.requestFocus();
					Toast.makeText(getApplicationContext(), "原条码不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					newBarCode = newBarCodeEdt.getText().toString();
					if (newBarCode.contains("\n")) {
						newBarCode = newBarCode.trim().replaceAll("\\n", "");
					}
					if (TextUtils.isEmpty(newBarCode)) {
						Toast.makeText(getApplicationContext(), "新条码不能为空", Toast.LENGTH_SHORT)
								.show();
						newBarCodeEdt.setFocusable(true);
						newBarCodeEdt.requestFocus();
					} else if (originalBarCode.equals(newBarCode)) {
						CommonUtil.showRepeatDialog("新条码与原条码重复",
								ChangeBarcodeActivity.this);
					} else {
						memo = memoEdt.getText().toString();
						groutingWorkNo = worknoEdt.getText().toString();
						if (TextUtils.isEmpty(groutingWorkNo)) {
							Toast.makeText(getApplicationContext(), "成型工号不能为空",
									Toast.LENGTH_SHORT).show();
							worknoEdt.setFocusable(true);
							worknoEdt.requestFocus();
						} else {
							goodsCode = goodsCodeEdt.getText().toString();
							if (TextUtils.isEmpty(goodsCode)) {
								Toast.makeText(getApplicationContext(),
										"产品编码不能为空", Toast.LENGTH_SHORT).show();
								goodsCodeEdt.setFocusable(true);
								goodsCodeEdt.requestFocus();
							} else {
								ProcessDialogUtils
										.showProcessDialog(ChangeBarcodeActivity.this);
								// 显示进度条
								if (saveBtn.isEnabled()) {
									saveBtn.setEnabled(false);
									thread = new HandlerThread("saveThread",
											5);
									thread.start();
									// This Handler runs on the new thread's looper; the result
									// handlers later quit that looper through it.
									mHandler = new Handler(thread.getLooper());
									SaveRunnable saveRunnable = new SaveRunnable(
											obj);
									mHandler.post(saveRunnable);
								}
							}
						}
					}
				}
			}
		});
		// 添加"保存"按钮的点击事件
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search screen receives the stripped barcode and work number under request
				// code 100; onActivityResult reads its reply only for result code 101.
				barcode = barcodeEdt.getText().toString();
				if (barcode.contains("\n")) {
					barcode = barcode.trim().replaceAll("\\n", "");
				}
				groutingWorkNo = worknoEdt.getText().toString();
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("barcode", barcode);
				// 将原条码存入到Bundle对象中
				b.putString("groutingWorkNo", groutingWorkNo);
				// 将成型工号存入到Bundle对象中
				i.putExtras(b);
				i.setClass(ChangeBarcodeActivity.this,
						BarcodeSearchActivity.class);
				startActivityForResult(i, 100);
			}
		});
		// 添加"查找"的点击事件
		productRecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup height is the parent layout height minus the tapped icon's height.
				int height = parent.getHeight() - v.getHeight();
				// 计算PopupWindow显示的高度
				BarcodeChangePopMenu recordPopMenu = new BarcodeChangePopMenu(
						ChangeBarcodeActivity.this, height);
				mPopupWindow = recordPopMenu.getMenu();
				// 获取PopupWindow对象
				if (mPopupWindow != null) {
					// 如果PopupWindow正在显示，则隐藏
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					} else {
						mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0,
								0);
						LinearLayout barcodeLay = (LinearLayout) recordPopMenu
								.menu.findViewById(R.id.barcodechangelay);
						ImageView scanImg = (ImageView) recordPopMenu
								.menu.findViewById(R.id.scanimg);
						TextView scanTxt = (TextView) recordPopMenu.menu
								.findViewById(R.id.scantitle);
						scanTxt.setText("扫一扫");
						scanImg.setBackgroundResource(R.drawable.scan);
						// The scan entry opens CaptureActivity under request code 102 and closes
						// the popup.
						barcodeLay.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent openCameraIntent = new Intent(
										ChangeBarcodeActivity.this,
										CaptureActivity.class);
								startActivityForResult(openCameraIntent, 102);
								if (mPopupWindow.isShowing()) {
									mPopupWindow.dismiss();
								}
							}
						});
						// 弹出PopupWindow
					}
				}
			}
		});

		goodsCodeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same upper-casing rule, applied to the product code.
				code = goodsCodeEdt.getText().toString();
				for (int i = 0; i < code.length(); i++) {
					if (code.charAt(i) + 0 >= 97 && code.charAt(i) + 0 <= 122) {
						h1.postDelayed(GoodsCodeUpperCase, 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Replaces the work number text with its upper-case form and puts the cursor at the end, since
	 * setText would otherwise leave it at the start.
	 */
	Runnable UpperCase = new Runnable() {

		@Override
		public void run() {
			worknoEdt.setText(user.toUpperCase());
			worknoEdt.setSelection(user.length());
		}
	};

	Runnable GoodsCodeUpperCase = new Runnable() {

		@Override
		public void run() {
			goodsCodeEdt.setText(code.toUpperCase());
			goodsCodeEdt.setSelection(code.length());
		}
	};

	Runnable NewBarcodeUpperCase = new Runnable() {

		@Override
		public void run() {
			newBarCodeEdt.setText(newBarcodeUpper.toUpperCase());
			newBarCodeEdt.setSelection(newBarcodeUpper.length());
		}
	};

	Runnable OriginalBarcodeUpperCase = new Runnable() {

		@Override
		public void run() {
			barcodeEdt.setText(originalBarcodeUpper.toUpperCase());
			barcodeEdt.setSelection(originalBarcodeUpper.length());
		}
	};

	/**
	 * Field initializers run before onCreate, so these handlers exist before any watcher can fire,
	 * even though they are declared after the listeners.
	 */
	private Handler newBarcodeUpperH = new Handler();

	private Handler originalBarcodeUpperH = new Handler();

	/**
	 * 保存新增或修改的数据
	 * 
	 */
	private class SaveRunnable implements Runnable {
		private Object obj;

		public SaveRunnable(Object obj) {
			this.obj = obj;
		}

		@Override
		public void run() {
			// Each save runs on its own thread, so this shared lock is what serializes overlapping
			// requests.
			synchronized (obj) {
				try {
					JSONObject jsonObject = new JSONObject();
					// The request body combines the stored credentials with the validated form
					// values.
					jsonObject.put("accountCode", accountCode);
					// 帐户编号
					jsonObject.put("userCode", changeBarcode_userCode);
					// 用户帐号
					jsonObject.put("userPassword", password);
					// 用户密码
					jsonObject.put("sessionKey", sessionkey);
					// 用户sessionkey
					jsonObject.put("barcode", originalBarCode);
					// 原条码
					jsonObject.put("newBarcode", newBarCode);
					// 新条码
					jsonObject.put("remarks", memo);
					// 备注
					jsonObject.put("groutingUserCode", groutingWorkNo);
					// 成型工号
					jsonObject.put("goodsCode", goodsCode);
					// 成品编码
					WebClient client = new WebClient();
					String result = client.doPost("http://"
							+ ServerAddress_ip + ":" + ServerAddress_duankou
							+ Constants.CHANGE_BARCODE,
							jsonObject.toString(), // 传递的数据
							"application/json");
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("result", result);
					m.setData(b);
					handler.sendMessage(m);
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
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The search screen returns both the product code and the barcode, and the cursor is
		// placed after the barcode.
		if (requestCode == 100 && resultCode == 101) {
			Bundle b = data.getExtras();
			// 获取Bundle对象
			String goodscode = b.getString("goodscode");
			// 获取从条码查询页面返回来的产品编码
			goodsCodeEdt.setText(goodscode);
			// 将获得的产品编码填充到文本对话框中
			String barcode = b.getString("barcode");
			// 获取从条码查询页面返回来的条码
			barcodeEdt.setText(barcode);
			// 将获得的条码填充到文本对话框中
			int size = barcode.length();
			// 条码的长度
			barcodeEdt.setSelection(size);
			// 将编辑文本框的光标移动到文本末端
		} else if (requestCode == 102 && resultCode == RESULT_OK) {
			// The scan result goes into whichever EditText has focus, so after a newline has moved
			// focus to the new barcode field, the next scan fills that field. If no EditText has
			// focus, the result is discarded.
			String scanResult = data.getExtras().getString("result");
			// 获取扫一扫的结果
			View rootview = getWindow().getDecorView();
			// 获取当前的view
			View focused = rootview.findFocus();
			if (focused instanceof EditText) {
				EditText v = (EditText) focused;
				// 获取获得焦点的文本编辑组件
				v.setText(scanResult);
				// 将结果显示到焦点控件中
				v.setSelection(scanResult.length());
				// 将焦点定位到文本末端
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.change_barcode, menu);
		return true;
	}
	
	@Override
	public Resources getResources() {
		// Every call resets the configuration to defaults, such as a font scale of 1, so text
		// sizes ignore the system font size setting.
		Resources res = super.getResources(); 
        Configuration config = new Configuration();  
        config.setToDefaults();  
        res.updateConfiguration(config, res.getDisplayMetrics());  
		return res;
	}
}
