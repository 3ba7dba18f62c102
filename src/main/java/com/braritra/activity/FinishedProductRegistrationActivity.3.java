package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

/**
 * 完工登记
 */

public class FinishedProductRegistrationActivity extends Activity {

	private TextView productNumber, productCode, refineEdt, trademarkNameTxt,
			bugnametxt;
	private EditText barcode, bugnotxt, worknoEdt, loctxt;
	SwipeAdapter mAdapter;
	SwipeListView mListView;
	private Spinner classifySpin, gotoSpin;
	private static String checkCollectModify_userCode;
	private String sessionkey;
	private String accountCode;
	private String password;
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	private List<ReworkProcedureInfo> listReWorkProcedure = null;
	private List<ProductClassifyInfo> listProductClassify = null;
	private int proId;
	private ReworkProcedureSpinnerAdapter adapterReWorkProcedure;
	private ProductClassifyAdapter adapterProductClassify;
	public Object obj = new Object();
	private HandlerThread thread;
	private Handler mHandler;
	boolean overdueFlag = false;
	List<ProductDefectInfo> productBugList = new ArrayList<ProductDefectInfo>();
	Button save;
	boolean deleteFlag;
	private List<ProductDefectInfo> componenList = new ArrayList<ProductDefectInfo>();

	private void hintKb(View v) {
		InputMethodManager im = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so v must be attached to a window.
		im.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Handles four request/result pairs: 101/103 unlocks the input fields, 100/101 brings back the
	 * defect list, 102/RESULT_OK delivers a scan, 105/200 brings back the component list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 重新启用条码、不良编号和位置输入
		if (requestCode == 101 && resultCode == 103) {
			barcode.setEnabled(true);
			barcode.setText("");
			barcode.setFocusable(true);
			barcode.setFocusableInTouchMode(true);
			barcode.requestFocus();
			barcode.findFocus();
			// A filter returning null accepts every edit unchanged, so this undoes the locking
			// filter set while a lookup runs.
			barcode.setFilters(new InputFilter[] { new InputFilter() {

				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					return null;
				}
			} });
			// setFilters replaces the whole filter array, so anything this call installs on the
			// field has to come after it.
			CommonUtil.BarcodeMaxLength(barcode, 50);
			bugnotxt.setEnabled(true);
			bugnotxt.setText("");
			bugnotxt.setFocusable(true);
			bugnotxt.setFocusableInTouchMode(true);
			bugnotxt.setFilters(new InputFilter[] { new InputFilter() {

				@Override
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

				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					return null;
				}
			} });
		}
		// 不良信息返回值
		if (requestCode == 100 && resultCode == 101) {
			try {
				// The returned list replaces the field, and the click listener below reads the
				// field at click time, so deletions act on this new list.
				productBugList = (List<ProductDefectInfo>) data.getExtras()
						.getSerializable("productBugList");
				if (productBugList != null && productBugList.size() > 0) {
					save.setText("保存(" + productBugList.size() + ")");
					bugnotxt.setText("");
					bugnotxt.requestFocus();
					loctxt.setText("");
					bugnametxt.setText("");

					mAdapter = new SwipeAdapter(
							FinishedProductRegistrationActivity.this,
							mListView.getRightViewWidth(), ServerAddress_ip,
							ServerAddress_duankou, accountCode,
							checkCollectModify_userCode, password, sessionkey,
							productBugList);
					mListView.setAdapter(mAdapter);
					mAdapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {

						@Override
						public void onRightItemClick(View v, int position) {
							// Deletion is ignored while overdueFlag is set.
							if (!overdueFlag) {
								ProductDefectInfo defect = productBugList.get(position);
								//判断删除的是是否是服务器取过来的
								if(defect.getDeleteFlag().equals("server")){
									deleteFlag = true;
								}
								mListView.deleteItem(mListView
										.getChildAt(position));
								// The list must shrink before the count in the save button is
								// rebuilt, so the label shows the remaining size.
								productBugList.remove(position);
								save.setText("保存("
										+ productBugList.size() + ")");
								mAdapter.notifyDataSetChanged();
							}

						}
					});
				}
			} catch (Exception e) {
			}

		}
		// 扫描的结果以及位置
		if (requestCode == 102 && resultCode == RESULT_OK) {
			// 取得条码
			String scanResult = data.getExtras().getString("result");
			// 取得条码在哪个控件
			View rootview = this.getWindow().getDecorView();
			// The scan result goes into whichever EditText has focus, and its id decides which
			// lookup follows.
			EditText v = (EditText) rootview.findFocus();
			int id = v.getId();
			// 设置条码为当前控件条码
			v.setText(scanResult);
			v.setSelection(scanResult.length());
			// 根据控件的id判断哪个控件
			switch (id) {
			// 生产工号
			case R.id.user_code:
				final String workno = v.getText().toString();
					// The scanned text was just written, so this is empty only when the scan
					// itself returned nothing.
					if(TextUtils.isEmpty(workno)){
						CustomToast.showToast(getApplicationContext(),
								"生产工号不能为空", 2000);
						v.setFocusable(true);
						v.requestFocus();
						return ;
					}
					ProcessDialogUtils.showProcessDialog(this);
					JSONObject sendJsonHead = new JSONObject();
					try {
						sendJsonHead.put("accountCode", accountCode);
						sendJsonHead.put("userCode", checkCollectModify_userCode);
						sendJsonHead.put("userPassword", password);
						sendJsonHead.put("sessionKey", sessionkey);
						sendJsonHead.put("procedureID", proId);// ID
						sendJsonHead.put("procedureUserCode", workno);// 工号
						worknoEdt.setEnabled(false);
						worknoEdt.setFocusable(false);
						// The locking filter turns every insertion into "" and answers a deletion
						// with the text being removed, so the field's content cannot change until
						// the filter is replaced.
						worknoEdt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {


							  if (source.length() < 1) return dest.subSequence(dstart, dend);
							  return "";
							}
						} });
						barcode.setEnabled(false);
						barcode.setFocusable(false);
						barcode.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {


							  if (source.length() < 1) return dest.subSequence(dstart, dend);
							  return "";
							}
						} });
						
						bugnotxt.setEnabled(false);
						bugnotxt.setFocusable(false);
						bugnotxt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {


							  if (source.length() < 1) return dest.subSequence(dstart, dend);
							  return "";
							}
						} });
						loctxt.setEnabled(false);
						loctxt.setFocusable(false);
						loctxt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {


							  if (source.length() < 1) return dest.subSequence(dstart, dend);
							  return "";
							}
						} });
						
						// Each scan starts a new HandlerThread with priority 5, so the request
						// runs off the UI thread.
						thread = new HandlerThread("userThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						UserRunnable userRunnable = new UserRunnable(sendJsonHead);
						mHandler.post(userRunnable);
						
						
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					
				break;

			case R.id.bar_code:
				// 判断之前生产工号是否为空
				if(TextUtils.isEmpty(worknoEdt.getText().toString())){
					CustomToast.showToast(getApplicationContext(),
							"生产工号不能为空", 2000);
					worknoEdt.setEnabled(true);
					worknoEdt.setFocusable(true);
					worknoEdt.setFocusableInTouchMode(true);
					worknoEdt.requestFocus();
					worknoEdt.findFocus();
					worknoEdt.setFilters(new InputFilter[] { new InputFilter() {

						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							return null;
						}
					} });
					return ;
				}
				String code = v.getText().toString().trim();
				ProcessDialogUtils.showProcessDialog(this);
				//判断格式
				if (!CommonUtil.isNumber(code)) {
					ProcessDialogUtils.closeProgressDilog();
					CustomToast.showToast(getApplicationContext(), code
							+ "格式不匹配", 2000);
					barcode.setEnabled(true);

					barcode.setText("");
					barcode.setFocusable(true);
					barcode.setFocusableInTouchMode(true);
					barcode.requestFocus();
					barcode.findFocus();
					barcode.setFilters(new InputFilter[] { new InputFilter() {

						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							return null;
						}
					} });
					CommonUtil.BarcodeMaxLength(barcode, 50);
					return ;
				}
				// 清空其它控件数据
				productNumber.setText("");
				productCode.setText("");
				refineEdt.setText("");
				bugnotxt.setText("");
				bugnametxt.setText("");
				loctxt.setText("");
				trademarkNameTxt.setText("");

				if (classifySpin.getSelectedItem() != null) {
					// removeAll with the list itself empties it. Both lists are only emptied when
					// their spinner has a selection.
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
					// Old defects are dropped so they are not saved with the new barcode, and the
					// save count goes back to 0.
					productBugList.removeAll(productBugList);
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					save.setText("保存("
							+ productBugList.size() + ")");
				}
				barcode.setEnabled(false);
				barcode.setFocusable(false);
				barcode.setFilters(new InputFilter[] { new InputFilter() {

					@Override
					public CharSequence filter(CharSequence source,
							int start, int end, Spanned dest,
							int dstart, int dend) {


					  if (source.length() < 1) return dest.subSequence(dstart, dend);
					  return "";
					}
				} });
				bugnotxt.setEnabled(false);
				bugnotxt.setFocusable(false);
				bugnotxt.setFocusableInTouchMode(false);
				bugnotxt.setFilters(new InputFilter[] { new InputFilter() {

					@Override
					public CharSequence filter(CharSequence source,
							int start, int end, Spanned dest,
							int dstart, int dend) {
					  if (source.length() < 1) return dest.subSequence(dstart, dend);
					  return "";
					}
				} });
				loctxt.setEnabled(false);
				loctxt.setFocusable(false);
				loctxt.setFocusableInTouchMode(false);
				loctxt.setFilters(new InputFilter[] { new InputFilter() {

					@Override
					public CharSequence filter(CharSequence source,
							int start, int end, Spanned dest,
							int dstart, int dend) {


					  if (source.length() < 1) return dest.subSequence(dstart, dend);
					  return "";
					}
				} });
				

				thread = new HandlerThread("barcodeThread", 5);
				thread.start();
				mHandler = new Handler(thread.getLooper());
				// obj is the activity's shared lock object and goes along with the code.
				BarcodeRunnable barcodeRunnable = new BarcodeRunnable(code,
						obj);
				mHandler.post(barcodeRunnable);
				

				break;
			default:
				break;
			}
		}
		if (requestCode == 105 && resultCode == 200) {
			// Only the list is stored here. The fields stay as they are.
			componenList = (List<ProductDefectInfo>) data.getExtras()
					.getSerializable("componenList");
		}

	}

	@Override
	public void onBackPressed() {
		// Defects gathered on this screen are discarded when leaving with back.
		if(productBugList!=null && productBugList.size()>0){
			productBugList.removeAll(productBugList);
		}
		super.onBackPressed();
	}

	// 条码查询任务
	private class BarcodeRunnable implements Runnable {
		String barcode;
		Object obj;

		public BarcodeRunnable(String barcode, Object obj) {
			this.barcode = barcode;
			this.obj = obj;
		}

	}

	// 禁止字库大小改变
	@Override
	public Resources getResources() {
		// Each call resets the configuration to defaults, including fontScale, so the system font
		// size setting does not change the text size here. Other configuration fields are reset as
		// well.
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

}
