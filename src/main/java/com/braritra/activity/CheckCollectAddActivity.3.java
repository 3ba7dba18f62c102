package com.braritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.adapter.ProductClassifyAdapter;
import com.braritra.adapter.ReworkProcedureSpinnerAdapter;
import com.braritra.adapter.SwipeAdapter;
import com.braritra.model.ProductClassifyInfo;
import com.braritra.model.ProductDefectInfo;
import com.braritra.model.ReworkProcedureInfo;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.SwipeListView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckCollectAddActivity extends Activity {
	private EditText worknoEdt;
	private EditText barcode;
	private EditText bugnotxt;
	private Spinner classifySpin;// 商品分类
	private Spinner gotoSpin;// 返工去向工序
	private EditText loctxt;
	private TextView bugnametxt;
	private TextView productCode;
	private TextView productNumber;
	private TextView refineEdt;
	private TextView repairEdt;
	private TextView trademarkNameTxt;
	private Button save;
	 private  SwipeListView mListView;
	private SwipeAdapter mAdapter;
	private List<ReworkProcedureInfo> listReWorkProcedure = null;
	private ReworkProcedureSpinnerAdapter adapterReWorkProcedure;
	private List<ProductClassifyInfo> listProductClassify = null;
	private ProductClassifyAdapter adapterProductClassify;
	private int proId;
	private String accountCode, sessionkey, password;
	/**
	 * Static, so the value is shared by every instance of this activity.
	 */
	private static String checkCollectAdd_userCode;
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	private HandlerThread thread;
	private Handler mHandler;// 消息
	private Object obj = new Object();
	private boolean overdueFlag = false;
	private List<ProductDefectInfo> productBugList = new ArrayList<ProductDefectInfo>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 103 for request 101 unlocks the barcode, defect number and location fields and
		// clears them for the next item.
		if (requestCode == 101 && resultCode == 103)
		{
			barcode.setEnabled(true);
			barcode.setText("");
			barcode.setFocusable(true);
			barcode.setFocusableInTouchMode(true);
			barcode.requestFocus();
			barcode.findFocus();
			// setFilters replaces the whole filter array, so this pass-through filter (null keeps
			// input as typed) drops the lock a scan installed. The length limit is applied after
			// it.
			barcode.setFilters(new InputFilter[] { new InputFilter() {

				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					return null;

				}
			} });
			// 锁定条码长度最大50
			CommonUtil.BarcodeMaxLength(barcode, 50);
			bugnotxt.setEnabled(true);
			bugnotxt.setText("");
			bugnotxt.setFocusable(true);
			bugnotxt.setFocusableInTouchMode(true);
			bugnotxt.setFilters(new InputFilter[] { new InputFilter() {

				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					return null;

				}
			} });
			loctxt.setEnabled(true);
			loctxt.setText("");
			loctxt.setFocusable(true);
			loctxt.setFocusableInTouchMode(true);
			loctxt.setFilters(new InputFilter[] { new InputFilter() {

				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					return null;

				}
			} });
		}
		// Result 101 for request 100 returns the edited defect list. The list is rebound only when
		// it is non-empty; an empty or missing list leaves the current one shown.
		if (requestCode == 100 && resultCode == 101)
		{
			productBugList = (List<ProductDefectInfo>) data.getExtras()
					.getSerializable("productBugList");
			try {
				if (productBugList != null && productBugList.size() > 0) {
					save.setText("保存(" + productBugList.size() + ")");
					bugnotxt.setText("");
					bugnotxt.requestFocus();
					loctxt.setText("");
					bugnametxt.setText("");
						mAdapter = new SwipeAdapter(CheckCollectAddActivity.this,
								mListView.getRightViewWidth(),
								ServerAddress_ip, ServerAddress_duankou, accountCode,
								checkCollectAdd_userCode, password, sessionkey,
								productBugList);
					mListView.setAdapter(mAdapter);

					mAdapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {

						@Override
						public void onRightItemClick(View v, int position) {
							if (!overdueFlag) {
								ProductDefectInfo pdi=productBugList.get(position);
								// Only defects flagged "local" can be swiped away. Other entries
								// stay in the list, and nothing is removed at all while
								// overdueFlag is set.
								if(pdi.getDeleteFlag().equals("local")){
									mListView.deleteItem(mListView.getChildAt(position));
									// The list and the button count must change together, so the
									// "保存(n)" label always matches the adapter size.
									productBugList.remove(position);
									save.setText("保存(" + productBugList.size()
											+ ")");
									mAdapter.notifyDataSetChanged();
								}
							}

						}
					});
				}

			} catch (Exception e) {
			}

		}
		// Request 102 is a scan. The same handler serves both the work number and the barcode
		// field.
		if (requestCode == 102 && resultCode == RESULT_OK) {

			Bundle bundle = data.getExtras();
			// 显示扫描到的内容
			String scanResult = bundle.getString("result");
			View rootview = getWindow().getDecorView();
			// The scan result goes into whichever view has focus, and its id picks the lookup
			// below. An EditText must hold focus when the scanner returns.
			EditText v = (EditText) rootview.findFocus();
			final int id = v.getId();
			v.setText(scanResult);
			v.setSelection(scanResult.length());
			switch (id) {
			case R.id.user_code:
				// 获取工号
				String workno = v.getText().toString();
				// An empty work number only shows a toast and leaves every field editable.
				if (TextUtils.isEmpty(workno)) {
					CustomToast.showToast(getApplicationContext(), "生产工号不能为空",
							2000);
				} else {

					ProcessDialogUtils.showProcessDialog( CheckCollectAddActivity.this);
					JSONObject sendJsonHead = new JSONObject();
					try {
						sendJsonHead.put("accountCode", accountCode);// 公司Code
						sendJsonHead.put("userCode", checkCollectAdd_userCode);// 工号
						sendJsonHead.put("userPassword", password);// 密码
						sendJsonHead.put("sessionKey", sessionkey);
						sendJsonHead.put("procedureID", proId);// 工序ID
						sendJsonHead.put("procedureUserCode", workno);// 生产工号
						// 锁定工号不可编辑
						worknoEdt.setEnabled(false);
						worknoEdt.setFocusable(false);
						worknoEdt
								.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {
										// Blocks both typing and deleting. Non-empty input is
										// replaced by "", and a deletion (empty source) returns
										// the span it would remove. For example, deleting "AB"
										// from "XABY" (dstart 1, dend 3) returns "AB", so the text
										// stays "XABY".
										return ((source.length() < 1) ? dest
												.subSequence(dstart, dend) : "");
									}
								} });
						// 锁定条码不可编辑
						barcode.setEnabled(false);
						barcode.setFocusable(false);
						barcode.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								return ((source.length() < 1) ? dest
										.subSequence(dstart, dend) : "");
							}
						} });
						// 瑕疵编号
						bugnotxt.setEnabled(false);
						bugnotxt.setFocusable(false);
						bugnotxt
								.setFilters(new InputFilter[] { new InputFilter() {
									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {
										return ((source.length() < 1) ? dest
												.subSequence(dstart, dend) : "");
									}
								} });
						// 不良位置
						loctxt.setEnabled(false);
						loctxt.setFocusable(false);
						loctxt.setFilters(new InputFilter[] { new InputFilter() {
							// 锁定位置不可编辑
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								return ((source.length() < 1) ? dest
										.subSequence(dstart, dend) : "");
							}
						} });
						// 开启线程
						thread = new HandlerThread("userThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						UserRunnable userRunnable = new UserRunnable(
								sendJsonHead);
						mHandler.post(userRunnable);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}
				break;

			case R.id.bar_code:
				// 获取二维码
				String code = v.getText().toString().trim();

				// A new barcode clears everything tied to the previous product before the lookup
				// starts.
				ProcessDialogUtils.showProcessDialog(CheckCollectAddActivity.this);

				productNumber.setText("");
				productCode.setText("");
				refineEdt.setText("");

				bugnotxt.setText("");
				bugnametxt.setText("");
				loctxt.setText("");
				trademarkNameTxt.setText("");
				repairEdt.setText("");
				if (classifySpin.getSelectedItem() != null) {
					// Removing a list from itself empties it. The list is cleared only when the
					// spinner has a selection.
					listProductClassify.removeAll(listProductClassify);
					if (adapterProductClassify != null) {
						adapterProductClassify.notifyDataSetChanged();
					}
				}
				if (gotoSpin.getSelectedItem() != null) {
					listReWorkProcedure.clear();
					if (adapterReWorkProcedure != null) {
						adapterReWorkProcedure.notifyDataSetChanged();
					}
				}
				if (productBugList != null && productBugList.size() > 0) {
					// Same as clear(). The saved-defect count drops to 0 for the new barcode.
					productBugList.removeAll(productBugList);
					if(mAdapter!=null){
						mAdapter.notifyDataSetChanged();
					}
					save.setText("保存(" + productBugList.size() + ")");
				}
				// 锁定条码不可编辑
				barcode.setEnabled(false);
				barcode.setFocusable(false);
				barcode.setFilters(new InputFilter[] { new InputFilter() {
					// 锁定条码不可编辑

					@Override
					public CharSequence filter(CharSequence source,
							int start, int end, Spanned dest, int dstart,
							int dend) {
						return ((source.length() < 1) ? dest.subSequence(
								dstart, dend) : "");
					}
				} });
				// 瑕疵编号
				bugnotxt.setEnabled(false);
				bugnotxt.setFocusable(false);
				bugnotxt.setFocusableInTouchMode(false);
				bugnotxt.setFilters(new InputFilter[] { new InputFilter() {

					// 锁定瑕疵编号不可编辑
					@Override
					public CharSequence filter(CharSequence source,
							int start, int end, Spanned dest, int dstart,
							int dend) {
						return ((source.length() < 1) ? dest.subSequence(
								dstart, dend) : "");
					}
				} });
				// 不良位置
				loctxt.setEnabled(false);
				loctxt.setFocusable(false);
				loctxt.setFocusableInTouchMode(false);
				loctxt.setFilters(new InputFilter[] { new InputFilter() {
					// 锁定位置不可编辑
					@Override
					public CharSequence filter(CharSequence source,
							int start, int end, Spanned dest, int dstart,
							int dend) {
						return ((source.length() < 1) ? dest.subSequence(
								dstart, dend) : "");
					}
				} });

				// 开启线程
				thread = new HandlerThread("barcodeThread", 5);
				thread.start();
				mHandler = new Handler(thread.getLooper());
				BarcodeRunnable barcodeRunnable = new BarcodeRunnable(code, obj);
				mHandler.post(barcodeRunnable);
				break;
			default:
				break;
			}
		}

	}
	@Override
	public void onBackPressed() {
		// Pending defects are discarded when leaving, so none carry over.
		if (productBugList != null && productBugList.size() > 0) {
			productBugList.removeAll(productBugList);
		}
		super.onBackPressed();
	}
	@Override
	public Resources getResources() { // 禁止app字体大小跟随系统字体大小调节
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.update_check_collect, menu);
		return true;
	}

	/**
	 * Carries the scanned barcode and the shared lock object into the lookup posted on the
	 * background thread.
	 */
	private class  BarcodeRunnable implements Runnable {
		String barcode;
		Object obj;
		// 定义构造函数，用于传入外部变量
		public BarcodeRunnable(String barcode, Object obj) {
			this.barcode = barcode;
			this.obj = obj;

		}
		
	}

}
