/*
 * Binds a list of mould records to list rows, lets the user edit each row's counts and remarks,
 * swipe to delete added rows, and handles the server reply to a mould barcode check. getView
 * builds each row from scratch and registers its listeners. A field writes its edit back into the
 * shared list when it loses focus, then calls notifyDataSetChanged, which rebuilds every row. The
 * row and field last touched are kept in mCurrentIndex and mFlag so focus returns to them after
 * the rebuild. A BarcodeRunnable posts a barcode to the server and passes the reply to handler, or
 * an error to exceptionHandler; both close the progress dialog and stop mHandler's looper before
 * acting.
 */
package com.braritra.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.activity.GroutingLineEndWholeLineChangeProductSaveActivity;
import com.braritra.activity.R;
import com.braritra.model.GroutingLineMouldInfo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter whose list reference is modified in place; after a delete, the owning activity's save
 * button shows the new size.
 */
public class EndWholeLineMouldAdapter extends BaseAdapter {

	private Context mContext;

	private List<GroutingLineMouldInfo> mouldInfoList;

	private String operationFlag;

	/**
	 * Row the user last touched, used with mFlag to restore focus in getView; -1 means none.
	 */
	private int mCurrentIndex = -1;

	/**
	 * Row of the latest barcode reply, set by handler.
	 */
	private int currentPosition;

	private WebClient client = null;
	/**
	 * Row whose delete button a swipe has revealed; -1 hides it on every row.
	 */
	private int mLastPosition = -1;
	/**
	 * Allows one reveal toggle per swipe: reset on ACTION_DOWN, set by the first move past the
	 * threshold.
	 */
	private boolean loadFinish = false;
	/**
	 * One slide-out animation shared by every row's delete; each click replaces its listener.
	 */
	private Animation animation = null;
	/**
	 * Touch start and latest move points, shared by the touch listeners of all rows.
	 */
	private Point startPoint;
	private Point endPoint;
	/**
	 * Server address and credentials are read once in the constructor from the "user" preferences.
	 */
	private SharedPreferences preferences;
	private String accountCode; // 帐套编号
	private String mould_management_userCode;
	private String password; // 登录密码
	private String sessionkey;
	private HandlerThread thread;
	private Handler mHandler;
	/**
	 * Which field of row mCurrentIndex gets focus back: 1002 the count, 1003 the standard count,
	 * any other value the detail remarks.
	 */
	private int mFlag;
	private String serverAddress_ip;
	private String serverAddress_port;

	private String functionName;
	private String barcodeUpper;
	/**
	 * Position 0 reports TYPE_SEARCH and the rest TYPE_ITEM, giving TYPE_COUNT types, though
	 * getView inflates the same layout for both.
	 */
	private final int TYPE_ITEM = 0;
	private final int TYPE_SEARCH = 1;
	private final int TYPE_COUNT = 2;

	private boolean barcodeFlag = false;

	private Handler barcodeUpperH = new Handler();

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * created the adapter; it receives only the network failure message.
	 */
	private Handler exceptionHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					// Only when mHandler exists: drops its pending work and ends its looper once
					// the request has finished.
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle bundle = msg.getData();
				String message = bundle.getString("message");
				CustomToast.showToast(mContext, message, 2000);
				break;
			}
		};
	};

	/**
	 * Handles a barcode check reply: the body wraps its fields in "d", Status 0 means the barcode
	 * was accepted, and Result is a JSON array string whose first entry fills the row.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				String result = bundle.getString("result");
				int position = bundle.getInt("position");
				currentPosition = position;
				GroutingLineMouldInfo info = mouldInfoList.get(position);
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				try {
					JSONObject dataObj = new JSONObject(result)
															.getJSONObject("d");
					int status = dataObj.optInt("Status");
					String message = dataObj.optString("Message");
					if (status == 0) { // 当status为零时，解析条码信息
						barcodeFlag = true;
						String resultStr = dataObj.optString("Result");
						JSONArray jArray = new JSONArray(resultStr);
						// An empty array such as "[]" leaves the row unchanged, but barcodeFlag
						// stays true and the list is still refreshed.
						if (jArray != null && jArray.length() > 0) {
							JSONObject firstObj = (JSONObject) jArray.opt(0);
							int mouldId = firstObj.optInt("MOULDID");
							String mouldCode = firstObj.optString("MOULDCODE");
							String mouldBarcode = firstObj.optString("MOULDBARCODE");
							int groutingCount = firstObj.optInt("GROUTINGNUM");
							int standardGroutingCount = firstObj.optInt("STANDARDGROUTINGNUM");
							info.setMouldId(String.valueOf(mouldId));
							info.setMouldCode(mouldCode);
							info.setNewMouldBarcode(mouldBarcode);
							info.setGroutingCount(groutingCount);
							info.setStandardGroutingCount(standardGroutingCount);
							// Marks the row so getView locks both count fields when the row is an
							// added one.
							info.setBarcodeValid(true);
							mouldInfoList.set(position, info);
						}
						notifyDataSetChanged();
					} else {
						// Rejected barcode: the row's mould fields are cleared, remarks revert to
						// the recorded ones, and the server status and message go to a dialog.
						barcodeFlag = false;
						info.setMouldId("");
						info.setMouldCode("");
						info.setNewMouldBarcode("");
						info.setGroutingCount(0);
						info.setStandardGroutingCount(0);
						info.setNewRemarks(info.getRecordRemarks());
						info.setBarcodeValid(false);
						CommonUtil.setDefault(2, mContext);
						CommonUtil.showBarCodeAlertDialog(status, message, mContext, null, null, null);
						notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(mContext, "数据解析异常", 2000);
				}

				break;

			default:
				break;
			}
		};
	};

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param mouldInfoList
	 */
	public EndWholeLineMouldAdapter(Context context, List<GroutingLineMouldInfo> mouldInfoList,
			String opearation, String functionName) {
		// The caller's list is kept, not copied, so edits and removals here change that list.
		// Missing preferences read as empty strings.
		mContext = context;
		this.functionName = functionName;
		this.mouldInfoList = mouldInfoList;
		operationFlag = opearation;
		startPoint = new Point();
		endPoint = new Point();
		// Loaded once and reused by every row's delete.
		animation = AnimationUtils.loadAnimation(context, R.anim.push_out);
		preferences = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
		serverAddress_ip = preferences.getString("ServerAddress_ip", "");
		serverAddress_port = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		mould_management_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
	}

	@Override
	public int getCount() {
		return mouldInfoList.size();

	}

	@Override
	public Object getItem(int position) {
		return mouldInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift after a delete.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_SEARCH : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored, so each
		// notifyDataSetChanged replaces all views and their listeners; focus is restored from
		// mCurrentIndex further down.
		View itemView = View.inflate(mContext, R.layout.adapter_end_whole_line_mould_list_item, null);

		final ViewHolder holder = new ViewHolder();
		holder.mouldCodeTv = (TextView) itemView.findViewById(R.id.mouldCodeTv);
		holder.mouldBarcodeEdt = (EditText) itemView.findViewById(R.id.mouldBarcodeEdt);
		holder.relativelayout = (RelativeLayout) itemView.findViewById(R.id.message_relative);
		holder.goodsCodeTv = (TextView) itemView.findViewById(R.id.goodsCodeTv);
		holder.groutingCountEdt = (EditText) itemView.findViewById(R.id.groutingCountEdt);
		holder.groutingCountEdt.setTag(position);
		holder.standardGroutingCountEdt = (EditText) itemView.findViewById(R.id.standardGroutingCountEdt);
		holder.standardGroutingCountEdt.setTag(position);
		holder.detailRemarksEdt = (EditText) itemView.findViewById(R.id.detailRemarksEdt);
		holder.remarksEdt = (EditText) itemView.findViewById(R.id.remarksEdt);
		holder.remarksEdt.setTag(position);
		holder.mouldBarcodeEdt.setTag(position);
		holder.mouldBarcodeLine = itemView.findViewById(R.id.barcodeLine);
		holder.groutingCountLine = itemView.findViewById(R.id.groutingCountLine);
		holder.standardGroutingCountLine = itemView.findViewById(R.id.standardGroutingCountLine);
		holder.delete = (TextView) itemView.findViewById(R.id.message_delete);
		final GroutingLineMouldInfo mouldInfo = mouldInfoList.get(position);
		final int chickPosition = position;
		final int finalPosition = position;
		// Only the swiped row shows its delete button.
		if (position == mLastPosition) {
			holder.delete.setVisibility(View.VISIBLE);
		} else {
			holder.delete.setVisibility(View.GONE);

		}

		if (mouldInfo.getMouldFlag().equals("original")) {// 原来的那条记录，所有的输入框都不可编辑
			holder.mouldBarcodeEdt.setEnabled(false);
			holder.mouldBarcodeLine.setVisibility(View.GONE);
			holder.groutingCountEdt.setEnabled(false);
			holder.groutingCountLine.setVisibility(View.GONE);
			holder.standardGroutingCountEdt.setEnabled(false);
			holder.standardGroutingCountLine.setVisibility(View.GONE);
			holder.remarksEdt.setEnabled(false);
		} else {
			// For rows that are not "original", autoBarcodeFlag makes the two count fields
			// editable. The barcode field and the recorded remarks field are disabled in every
			// branch.
			if (mouldInfo.isAutoBarcodeFlag()) {
				// 如果模具整个拆分都是可以输入的
				holder.mouldBarcodeEdt.setEnabled(false);
				holder.mouldBarcodeLine.setVisibility(View.GONE);
				holder.groutingCountEdt.setEnabled(true);

				holder.remarksEdt.setEnabled(false);
				holder.standardGroutingCountEdt.setEnabled(true);
			} else {// 输出物是模具
				holder.mouldBarcodeEdt.setEnabled(false);
				holder.mouldBarcodeLine.setVisibility(View.GONE);
				holder.groutingCountEdt.setEnabled(false);
				holder.remarksEdt.setEnabled(false);
				holder.groutingCountLine.setVisibility(View.GONE);
				holder.standardGroutingCountEdt.setEnabled(false);
				holder.standardGroutingCountLine.setVisibility(View.GONE);
			}
		}

		final View messageView = holder.relativelayout;
		holder.delete.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Only rows flagged "add" can be removed. The listener is set after the animation
				// starts and replaces any earlier listener on the shared animation.
				if (mouldInfo.getMouldFlag().equals("add")) {
					messageView.startAnimation(animation);
					animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The row is read again at animation end, using the position captured
							// when the row was built.
							GroutingLineMouldInfo currentMouldInfo = mouldInfoList.get(chickPosition);
							int outputCount = currentMouldInfo.getOutputCount();
							if (outputCount == 1) {// 删除当前的一条数据
								mouldInfoList.remove(chickPosition);
							} else if (outputCount > 1) {// 删除同一mouldId的所有数据
								// Walks backward so a removal does not shift indexes still to
								// visit. Rows with an empty mould id are never matched. Example:
								// rows 2 and 4 share mould id "7", so both go. An outputCount of 0
								// or less removes nothing.
								for (int i = mouldInfoList.size() - 1; i >= 0; i--) {
									GroutingLineMouldInfo mouldInfo = mouldInfoList.get(i);
									if (!TextUtils.isEmpty(currentMouldInfo.getMouldId()) && !TextUtils.isEmpty(mouldInfo.getMouldId())) {
										if (currentMouldInfo.getMouldId().equals(mouldInfo.getMouldId())) {
											mouldInfoList.remove(mouldInfo);
										}
									}
								}
							}
							// Clears the reveal and rebuilds the rows. The cast requires the
							// context to be that save activity.
							mLastPosition = -1;
							notifyDataSetChanged();
							((GroutingLineEndWholeLineChangeProductSaveActivity) mContext).btnSave
									.setText("保存(" + mouldInfoList.size() + ")");
						}
					});
				}
			}
		});

		// Swipe detection is attached only to "add" rows, matching the delete check above.
		if (mouldInfo.getMouldFlag().equals("add")) {
			holder.relativelayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						loadFinish = false;
						startPoint.set((int) event.getX(), (int) event.getY());
						break;
					case MotionEvent.ACTION_MOVE:
						endPoint.set((int) event.getX(), (int) event.getY());
						// A horizontal move over 30 px toggles the reveal once per gesture. For
						// example, down at x=100 and a move to x=135 gives 35, so this row's
						// delete shows, or hides if it was already shown. Returning true keeps the
						// touch; a vertical move over 30 px returns false so the list can scroll.
						if (Math.abs(endPoint.x - startPoint.x) > 30) {
							if (!loadFinish) {
								loadFinish = true;
								if (finalPosition != mLastPosition) {
									mLastPosition = finalPosition;
								} else {
									mLastPosition = -1;
								}
								notifyDataSetChanged();
							}
							return true;
						} else if (Math.abs(endPoint.y - startPoint.y) > 30) {
							return false;
						}
						break;
					}
					return false;
				}
			});
		}
		// A tap anywhere on the row hides any revealed delete button.
		holder.relativelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLastPosition != -1) {
					mLastPosition = -1;
					notifyDataSetChanged();
				}
			}
		});

		// For added rows, a barcode the server has validated locks both counts to the values
		// filled in by handler; until then they stay editable.
		if (mouldInfo.isAutoBarcodeFlag()) {// 当前的输出物是可以录入条码
			boolean barcodeValid = mouldInfo.isBarcodeValid();
			if (mouldInfo.getMouldFlag().equals("add")) {
				if (barcodeValid) {
					holder.groutingCountEdt.setEnabled(false);
					holder.standardGroutingCountEdt.setEnabled(false);
				} else {
					holder.groutingCountEdt.setEnabled(true);
					holder.standardGroutingCountEdt.setEnabled(true);
				}
			}
		}

		// 备注的监听
		holder.detailRemarksEdt.setOnTouchListener(new OnEditTextTouched(position, 1004, holder.detailRemarksEdt));

		// 产量的监听
		holder.groutingCountEdt
				.setOnTouchListener(new OnEditTextTouched(position, 1002, holder.mouldBarcodeEdt));

		// 标准产量的监听
		holder.standardGroutingCountEdt.setOnTouchListener(new OnEditTextTouched(position, 1003, holder.mouldBarcodeEdt));

		// 产量的焦点事件监听
		holder.groutingCountEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus loss the text is stored: empty becomes 0, and the int cast drops
				// decimals, so "12.7" is stored as 12. notifyDataSetChanged then rebuilds every
				// row.
				if (!hasFocus) {
					String groutingCount = holder.groutingCountEdt.getText().toString();
					GroutingLineMouldInfo mouldInfo = mouldInfoList.get(position);
					groutingCount = TextUtils.isEmpty(groutingCount) ? "0" : groutingCount;
					mouldInfo.setGroutingCount((int) Double.parseDouble(groutingCount));
					mouldInfoList.set(position, mouldInfo);
					notifyDataSetChanged();
				}
			}
		});

		// 产量的输入监听
		holder.groutingCountEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change is checked in turn. The text must parse as a number and keep at most
				// six decimals. A lone "." becomes "0.", a leading zero not followed by "." is cut
				// to "0", and values over 999999 are capped. setText here fires this method again
				// with the corrected text.
				double maxValue = 999999.00;
				if (!holder.groutingCountEdt.getText().toString().equals("")) {
					// Text that Double.parseDouble rejects is cleared, and Formate shows a toast.
					if (!Formate(s.toString())) {
						holder.groutingCountEdt.setText("");
					} else {
						// 删除“.”后面超过6位后的数据
						if (s.toString().contains(".")) {
							// The digits after the point number length minus one minus the point's
							// index. "1.1234567" gives 9-1-1=7, so it is cut to "1.123456".
							if (s.length() - 1 - s.toString().indexOf(".") > 6) {
								s = s.toString().subSequence(0,
										s.toString().indexOf(".") + 7);
								holder.groutingCountEdt.setText(s);
								holder.groutingCountEdt.setSelection(s.length());
							}
						}
						// A lone "." becomes "0." with the cursor after it.
						if (s.toString().trim().substring(0).equals(".")) {
							s = "0" + s;
							holder.groutingCountEdt.setText(s);
							holder.groutingCountEdt.setSelection(2);
						}
						// For example, "05" is replaced by "0" and the method returns, so only "."
						// may follow a leading zero.
						if (s.toString().startsWith("0")
								&& s.toString().trim().length() > 1) {
							if (!s.toString().substring(1, 2).equals(".")) {
								holder.groutingCountEdt.setText(s.subSequence(0, 1));
								holder.groutingCountEdt.setSelection(1);
								return;
							}
						}
						// Reads the field again, since the steps above may have replaced its text.
						// "1000000" exceeds the cap and becomes "999999".
						Double value = Double.valueOf(holder.groutingCountEdt
														.getText().toString());
						if (value > maxValue) {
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

		// 标准产量的焦点事件监听
		holder.standardGroutingCountEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Same write-back as the count field: empty is stored as 0 and "3.9" as 3.
				if (!hasFocus) {
					String standardGroutingCount = holder.standardGroutingCountEdt
															.getText().toString();
					GroutingLineMouldInfo mouldInfo = mouldInfoList.get(position);
					standardGroutingCount = TextUtils.isEmpty(standardGroutingCount) ? "0" : standardGroutingCount;
					mouldInfo.setStandardGroutingCount((int) Double.parseDouble(standardGroutingCount));
					mouldInfoList.set(position, mouldInfo);
					notifyDataSetChanged();
				}
			}
		});

		// 标准产量的输入监听
		holder.standardGroutingCountEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same checks, order and cap as the count field's watcher.
				double maxValue = 999999.00;
				if (!holder.standardGroutingCountEdt.getText().toString().equals("")) {
					if (!Formate(s.toString())) {
						holder.standardGroutingCountEdt.setText("");
					} else {
						// 删除“.”后面超过6位后的数据
						if (s.toString().contains(".")) {
							if (s.length() - 1 - s.toString().indexOf(".") > 6) {
								s = s.toString().subSequence(0,
										s.toString().indexOf(".") + 7);
								holder.standardGroutingCountEdt.setText(s);
								holder.standardGroutingCountEdt.setSelection(s.length());
							}
						}
						if (s.toString().trim().substring(0).equals(".")) {
							s = "0" + s;
							holder.standardGroutingCountEdt.setText(s);
							holder.standardGroutingCountEdt.setSelection(2);
						}
						if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
							if (!s.toString().substring(1, 2).equals(".")) {
								holder.standardGroutingCountEdt.setText(s.subSequence(0, 1));
								holder.standardGroutingCountEdt.setSelection(1);
								return;
							}
						}
						Double value = Double.valueOf(holder.standardGroutingCountEdt
														.getText().toString());
						if (value > maxValue) {
							holder.standardGroutingCountEdt.setText("999999");
							holder.standardGroutingCountEdt.setSelection(holder.standardGroutingCountEdt.length());
							CustomToast.showToast(mContext, "输入的最大值为999999",2000);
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

		// After a rebuild, focus returns to the field last touched in row mCurrentIndex, with the
		// cursor at the end of its text.
		if (mCurrentIndex != -1 && position == mCurrentIndex) {
			if (mFlag == 1002) {
				holder.groutingCountEdt.requestFocus();
				holder.groutingCountEdt.setSelection(holder.groutingCountEdt.getText().toString().length());
			} else if (mFlag == 1003) {
				holder.standardGroutingCountEdt.requestFocus();
				holder.standardGroutingCountEdt.setSelection(holder.standardGroutingCountEdt.getText()
																	.toString().length());
			} else {
				holder.detailRemarksEdt.requestFocus();
				holder.detailRemarksEdt.setSelection(holder.detailRemarksEdt.getText().toString().length());
			}

		}

		// 备注的焦点事件监听
		holder.detailRemarksEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Detail remarks are stored as typed, with no checks.
				if (!hasFocus) {
					String remarks = holder.detailRemarksEdt.getText().toString();
					GroutingLineMouldInfo mouldInfo = mouldInfoList.get(position);
					mouldInfo.setRemarks(remarks);
					mouldInfoList.set(position, mouldInfo);
					notifyDataSetChanged();
				}
			}
		});

		// 数据赋值
		if (TextUtils.isEmpty(mouldInfo.getMouldStatusName())) {
			// With a status name, the code is shown as code(status), such as "A1(ok)"; otherwise
			// the code alone.
			holder.mouldCodeTv.setText(mouldInfo.getGroutingLineDetailCode());
		} else {
			holder.mouldCodeTv.setText(mouldInfo.getGroutingLineDetailCode() + "("
					+ mouldInfo.getMouldStatusName() + ")");
		}

		String mouldBarcode = mouldInfo.getNewMouldBarcode();
		holder.mouldBarcodeEdt.setText(mouldBarcode);
		// The text "null" counts as no specification; any other value is appended in brackets.
		if (mouldInfo.getGoodsSpecification().equals("null")) {
			holder.goodsCodeTv.setText(mouldInfo.getGoodsCode());
		} else {
			holder.goodsCodeTv.setText(mouldInfo.getGoodsCode() + "["
					+ mouldInfo.getGoodsSpecification() + "]");
		}
		// Values are set after the watchers are attached, so they pass the same checks; a stored
		// int such as 12 stays as it is. Each cursor goes to the end of its text.
		holder.groutingCountEdt.setText(mouldInfo.getGroutingCount() + "");
		if (String.valueOf(mouldInfo.getGroutingCount()).length() > 0) {
			holder.groutingCountEdt.setSelection(String.valueOf(mouldInfo.getGroutingCount()).length());
		}
		holder.standardGroutingCountEdt.setText(mouldInfo.getStandardGroutingCount() + "");
		if (String.valueOf(mouldInfo.getStandardGroutingCount()).length() > 0) {
			holder.standardGroutingCountEdt.setSelection(String.valueOf(mouldInfo.getStandardGroutingCount()).length());
		}
		holder.remarksEdt.setText(mouldInfo.getRecordRemarks());
		// getRecordRemarks must not be null here, since its length is read.
		if (mouldInfo.getRecordRemarks().length() > 0) {
			holder.remarksEdt.setSelection(mouldInfo.getRecordRemarks().length());
		}
		holder.detailRemarksEdt.setText(mouldInfo.getRemarks());

		return itemView;
	}

	/**
	 * Returns true when Double.parseDouble accepts the text, such as "12.5"; otherwise it shows a
	 * long toast and returns false.
	 */
	public boolean Formate(String s) {
		String str = s;
		boolean bool = true;
		try {
			Double.parseDouble(str);

		} catch (Exception e) {
			Toast.makeText(mContext, "数字格式错误，请重新输入", Toast.LENGTH_LONG).show();
			bool = false;
		}
		return bool;
	}

	/**
	 * Remembers the row and field the user touched last, so getView can restore focus after a
	 * rebuild.
	 */
	private class OnEditTextTouched implements View.OnTouchListener {

		private int flag;

		private EditText barcodeEdt;

		private int position;

		public OnEditTextTouched(int position, int flag, EditText barcodeEdt) {
			this.flag = flag;
			this.position = position;
			this.barcodeEdt = barcodeEdt;
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Records only on finger lift and clears barcodeFlag. It returns false, so the
			// EditText still gets the touch and takes focus as usual.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mCurrentIndex = position;
				mFlag = flag;
				barcodeFlag = false;
			}
			return false;
		}
	}

	/**
	 * Holds one row's views; getView makes a new holder on each call and does not store it on the
	 * view.
	 */
	public class ViewHolder implements Serializable {
		private TextView goodsCodeTv;// 零件信息
		private TextView mouldCodeTv;// 模具
		private EditText mouldBarcodeEdt;
		private EditText groutingCountEdt;// 产量
		private EditText standardGroutingCountEdt;// 每模标准产量
		private EditText detailRemarksEdt;// 备注
		private EditText remarksEdt;// 原备注
		private View mouldBarcodeLine;
		private View groutingCountLine;
		private View standardGroutingCountLine;
		TextView delete;
		RelativeLayout relativelayout;
	}

	/**
	 * Sends one barcode check to the server. It passes the reply text and row position to handler,
	 * or a network error message to exceptionHandler, so views are only touched on the handlers'
	 * thread.
	 */
	private class BarcodeRunnable implements Runnable {

		private String barcode;
		private int position;

		public BarcodeRunnable(int goodsId, String barcode, int position) {
			this.barcode = barcode;
			this.position = position;
		}

		@Override
		public void run() {
			// The request carries the stored credentials plus module and action names; jsonData
			// holds the nested payload as a string, not an object.
			client = new WebClient();
			try {
				JSONObject json = new JSONObject();
				json.put("accountCode", accountCode); // 帐套编号
				json.put("userCode", mould_management_userCode); // 账号
				json.put("userPassword", password); // 登录密码
				json.put("sessionKey", sessionkey);
				json.put("module", "PC_GroutingLineMould");
				json.put("action", "CheckMouldBarcode");
				JSONObject data = new JSONObject();
				data.put("MouldBarcode", barcode); // 模具条码
				data.put("MouldStatus", 2);
				data.put("MouldOperationType", 6);
				json.put("jsonData", data.toString());
				// The endpoint joins the saved ip and port with Constants.serverAction and
				// "/DoAction".
				String result = client.doPost(
						"http://" + serverAddress_ip + ":" + serverAddress_port
										+ Constants.serverAction + "/DoAction",
						json.toString(), "application/json");
				Message msg = new Message();
				msg.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putInt("position", position);
				msg.setData(bundle);
				handler.sendMessage(msg);

			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("message", "网络连接异常");

				msg.setData(bundle);
				exceptionHandler.sendMessage(msg);
				e.printStackTrace();
			}

		}
	}

}
