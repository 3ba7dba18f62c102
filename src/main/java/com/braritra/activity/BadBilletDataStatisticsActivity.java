/*
 * Lets a user enter a work number and a date range, then fetches two lists of bad-billet
 * statistics from a server and shows them in two list views, one filled from the "this" array and
 * one from the "next" array. A search click checks the inputs, clears both lists, starts a new
 * HandlerThread and posts a runnable there. The runnable sends a JSON request that combines the
 * values stored in the "user" preferences with the inputs. The reply reaches the main thread
 * through handler, or through exceptionHandler if anything threw. Both handlers close the progress
 * dialog, stop the worker looper and re-enable the search button.
 */
package com.braritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.BadBilletStatisticsListAdapter;
import com.braritra.model.BadBilletStatisticsModel;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.TimePickerInfo;
import com.braritra.widget.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadBilletDataStatisticsActivity extends Activity {

	private TextView titleTxt;
	private ImageView startDateImgView;
	private ImageView endDateImgView;
	private EditText worknoEdt;
	private TextView startDateTxtView;
	private TextView endDateTxtView;
	private Button searchBtn;
	private ImageButton backbtn;
	private TextView backtext;

	/**
	 * One picker serves both date icons; each icon sets exactly one of the two flags before
	 * showing it, and the selection callback writes to the field whose flag is set.
	 */
	private TimePickerInfo mTimePickerInfo;
	/**
	 * Captured once in initDate; until a date has been chosen, the picker opens at this instant.
	 */
	private long timeMillis;
	private boolean startDateFlag;
	private boolean endDateFlag;
	/**
	 * Stay null until picked, so reopening the picker starts from the previous choice.
	 */
	private Date mStartDate;
	private Date mEndDate;
	private String startDate;
	private String endDate;
	/**
	 * Created once in onCreate and reused: a search clears them, and the result handler appends to
	 * them and wraps them in new adapters.
	 */
	private List<BadBilletStatisticsModel> thisBadBilletStatisticsList;
	private MyListView thisBadBilletLstView;
	private BadBilletStatisticsListAdapter thisBadBilletAdapter;
	private List<BadBilletStatisticsModel> nextBadBilletStatisticsList;
	private MyListView nextBadBilletLstView;
	private BadBilletStatisticsListAdapter nextBadBilletAdapter;

	/**
	 * Replaced on every search; the result handlers quit this looper once a reply arrives.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	private SharedPreferences preferences;
	/**
	 * Read once in onCreate with empty-string defaults; they feed the request URL and the request
	 * body.
	 */
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	private String accountCode;
	private String lossbilletdata_userCode;
	private String password;
	private String sessionkey;
	/**
	 * Each runnable locks this shared object, so request bodies run one at a time even if two
	 * worker threads overlap.
	 */
	private Object obj = new Object();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loss_billet_data_statistics);

		initView();
		// The launching intent must carry extras; its "title" string becomes the header text.
		Bundle b = getIntent().getExtras();
		String title = b.getString("title");
		titleTxt.setText(title);

		preferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		lossbilletdata_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");

		// Prefills the work number with the stored user code and puts the cursor after it.
		worknoEdt.setText(lossbilletdata_userCode);
		worknoEdt.setSelection(lossbilletdata_userCode.length());

		// Both date fields start with the current date, so a search can run without opening the
		// picker.
		String currentDate = CommonUtil.getCurrentDate();
		startDateTxtView.setText(currentDate);
		endDateTxtView.setText(currentDate);

		// Must exist before any reply arrives, because the result handler adds to them without a
		// null check.
		thisBadBilletStatisticsList = new ArrayList<BadBilletStatisticsModel>();
		nextBadBilletStatisticsList = new ArrayList<BadBilletStatisticsModel>();

		initDate();
		allListener();
	}

	private void initView() {
		titleTxt = (TextView)findViewById(R.id.title);
		startDateImgView = (ImageView)findViewById(R.id.startdateselector);
		endDateImgView = (ImageView)findViewById(R.id.enddateselector);
		worknoEdt = (EditText)findViewById(R.id.worknoEdt);
		startDateTxtView = (TextView)findViewById(R.id.startdatetxt);
		endDateTxtView = (TextView)findViewById(R.id.enddatetxt);
		searchBtn = (Button)findViewById(R.id.searchBtn);
		backbtn = (ImageButton)findViewById(R.id.left_img);
		backtext = (TextView)findViewById(R.id.back);
		thisBadBilletLstView = (MyListView)findViewById(R.id.thisBadBilletStatisticsLstView);
		nextBadBilletLstView = (MyListView)findViewById(R.id.nextBadBilletStatisticsLstView);
	}

	private void initDate() {
		timeMillis = System.currentTimeMillis();
		mTimePickerInfo = new TimePickerInfo(this, TimePickerInfo.Type.YEAR_MONTH_DAY);
		mTimePickerInfo.setCyclic(true);
		mTimePickerInfo.setCancelable(true);
		mTimePickerInfo.setOnTimeSelectListener(new TimePickerInfo.OnTimeSelectListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onTimeSelect(Date date) {
				// Four-digit year, then two-digit month and day, joined by hyphens; this is the
				// text the search later reads from the fields.
				SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
				// Clearing the flag means a later selection made without tapping an icon changes
				// neither field.
				if (startDateFlag) {
					mStartDate = date;
					startDate = dateFormater.format(mStartDate);
					startDateTxtView.setText(startDate);
					startDateFlag = false;
				}
				if (endDateFlag) {
					mEndDate = date;
					endDate = dateFormater.format(mEndDate);
					endDateTxtView.setText(endDate);
					endDateFlag = false;
				}
			}
		});
	}

	private void allListener() {
		worknoEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// For every lower-case ASCII letter, one delayed UpperCase callback is posted;
				// typing "ab1" posts two, and each rewrites the field in upper case. The rewrite
				// calls this method again, but the new text has no lower-case letters, so nothing
				// more is posted.
				userName = worknoEdt.getText().toString();
				for (int i = 0; i < userName.length(); i++) {
					// lower-case letters are converted to upper case shortly after typing
					if (userName.charAt(i) + 0 >= (int)'a' && userName.charAt(i) + 0 <= (int)'z') {
						h.postDelayed(UpperCase, 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
		
		}

			@Override
			public void afterTextChanged(Editable edit) {
		
		}
		});
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BadBilletDataStatisticsActivity.this.finish();
			}

		});
		backtext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BadBilletDataStatisticsActivity.this.finish();
			}

		});
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only text containing a newline is changed: trim strips both ends, then any inner
				// newlines are removed, so "A12\nB" becomes "A12B".
				String workno = worknoEdt.getText().toString();
				if (workno.contains("\n")) {
					workno = workno.trim().replaceAll("\\n", "");
				}
				// Checks run in this order: work number, start date, end date, then the date
				// order. The first failure shows a toast and returns before any dialog or thread
				// is started.
				if (TextUtils.isEmpty(workno)) {
					Toast.makeText(getApplicationContext(), "损坯工号不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				String startDate = startDateTxtView.getText().toString();
				if (TextUtils.isEmpty(startDate)) {
					Toast.makeText(getApplicationContext(), "开始日期不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				String endDate = endDateTxtView.getText().toString();
				if (TextUtils.isEmpty(endDate)) {
					Toast.makeText(getApplicationContext(), "结束日期不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// A false result from CompareDate rejects the range.
				boolean result = CommonUtil.CompareDate(startDate, endDate);
				if (!result) {
					Toast.makeText(getApplicationContext(), "结束日期不能小于开始日期", Toast.LENGTH_SHORT).show();
					return;
				}

				// The dialog and the disabled button stay until one of the two handlers receives
				// its message.
				ProcessDialogUtils.showProcessDialog(BadBilletDataStatisticsActivity.this);
				searchBtn.setEnabled(false);
				// Old rows are cleared and the existing adapters notified, so earlier results
				// vanish while the request runs.
				if (thisBadBilletStatisticsList != null && thisBadBilletStatisticsList.size() > 0) {
					thisBadBilletStatisticsList.clear();
					if (thisBadBilletAdapter != null) {
						thisBadBilletAdapter.notifyDataSetChanged();
					}
				}
				if (nextBadBilletStatisticsList != null && nextBadBilletStatisticsList.size() > 0) {
					nextBadBilletStatisticsList.clear();
					if (nextBadBilletAdapter != null) {
						nextBadBilletAdapter.notifyDataSetChanged();
					}
				}
				thread = null;
				// A new worker thread with priority 5 is started for each search; the request uses
				// the local text-field values, not the picker fields.
				thread = new HandlerThread("productSearchThread", 5);
				thread.start();
				mHandler = null;
				mHandler = new Handler(thread.getLooper());
				LossBilletDataStatisticsRunnable lossBilletRunnable = new LossBilletDataStatisticsRunnable(obj, workno,
						startDate, endDate);
				mHandler.post(lossBilletRunnable);
			}
		});

		startDateImgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the start field as the target, then opens the picker at the last chosen
				// start date, or at timeMillis if none has been chosen.
				startDateFlag = true;
				endDateFlag = false;
				if (mStartDate == null) {
					mTimePickerInfo.show(new Date(timeMillis));
				} else {
					mTimePickerInfo.show(mStartDate);
				}
			}

		});
		endDateImgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same as the start icon, but marks the end field as the target.
				startDateFlag = false;
				endDateFlag = true;
				if (mEndDate == null) {
					mTimePickerInfo.show(new Date(timeMillis));
				} else {
					mTimePickerInfo.show(mEndDate);
				}

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.loss_billet_data_statistics, menu);
		return true;
	}

	/**
	 * Runs on the worker thread with its own copies of the inputs, and reports back only through
	 * the two main-thread handlers.
	 */
	private class LossBilletDataStatisticsRunnable implements Runnable {
		private Object obj;
		private String workno;
		private String startDate;
		private String endDate;

		public LossBilletDataStatisticsRunnable(Object obj, String workno, String startDate, String endDate) {
			this.obj = obj;
			this.workno = workno;
			this.startDate = startDate;
			this.endDate = endDate;
		}

		@Override
		public void run() {
			synchronized (obj) {
				try {

					WebClient client = new WebClient();
					JSONObject js = new JSONObject();

					// Sends the stored account, user, password and session values together with
					// the work number and both dates.
					js.put("accountCode", accountCode);
					js.put("userCode", lossbilletdata_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("workcode", workno);
					js.put("datebegin", startDate);
					js.put("dateend", endDate);

					// The URL joins the two stored preference values with a colon, then appends
					// Constants.serverAction and the action name.
					String result = client
							.doPost(
									"http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetPDARPT000003Data",
									js.toString(), "application/json");

					// The raw response text travels under "result" with what 0. Any exception,
					// whether from building the JSON or from the request, goes to exceptionHandler
					// instead.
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

	/**
	 * Holds the latest text read by the watcher, so every pending UpperCase callback writes the
	 * newest value.
	 */
	private String userName;
	/**
	 * Created when the activity is constructed on the main thread, so UpperCase runs on the UI
	 * thread.
	 */
	private Handler h = new Handler();
	Runnable UpperCase = new Runnable() {
		@Override
		public void run() {
			worknoEdt.setText(userName.toUpperCase());
			worknoEdt.setSelection(userName.length());
		}
	};

	/**
	 * Created on the main thread; it parses the reply and fills both lists.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				// Drops any pending work on the worker and stops its looper; the next search
				// creates a new thread.
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				searchBtn.setEnabled(true);
				Bundle b = msg.getData();
				String result = b.getString("result");

				try {
					// Expects an outer object whose "d" member holds Status, Message and Result.
					// Result is itself a JSON string, parsed a second time to get the "this" and
					// "next" arrays.
					JSONObject jobj = new JSONObject(result);
					JSONObject obj = jobj.getJSONObject("d");
					int status = obj.optInt("Status");
					String message = obj.optString("Message");
					// Status 0 means success. Any other status shows the server message in an
					// alert and fills neither list.
					if (status == 0) {
						String result1 = obj.optString("Result");
						JSONObject obj1 = new JSONObject(result1);
						JSONArray thisArray = obj1.optJSONArray("this");
						JSONArray nextArray = obj1.optJSONArray("next");
						// If an array is missing or empty, its list stays empty and its list view
						// keeps the adapter it had.
						if (thisArray != null && thisArray.length() > 0) {
							for (int i = 0; i < thisArray.length(); i++) {
								JSONObject obj2 = thisArray.optJSONObject(i);
								String badBilletProc = obj2.optString("SPPNAME");
								String dutyProcedure = obj2.optString("RPPNAME");
								String goodscode = obj2.optString("GOODSCODE");
								// SCOUNT is read as a double and truncated, so 3.9 gives 3; if the
								// key is missing, optDouble returns NaN and the cast gives 0.
								int count = (int)obj2.optDouble("SCOUNT");
								BadBilletStatisticsModel model = new BadBilletStatisticsModel();
								model.setBadBilletProcName(badBilletProc);
								model.setDutyProcedure(dutyProcedure);
								model.setGoodsCode(goodscode);
								model.setCount(count);
								thisBadBilletStatisticsList.add(model);
							}
							// A new adapter wraps the same list object on every successful search.
							thisBadBilletAdapter = new BadBilletStatisticsListAdapter(
									BadBilletDataStatisticsActivity.this, thisBadBilletStatisticsList);
							thisBadBilletLstView.setAdapter(thisBadBilletAdapter);
						}
						if (nextArray != null && nextArray.length() > 0) {
							for (int i = 0; i < nextArray.length(); i++) {
								JSONObject obj3 = nextArray.optJSONObject(i);
								String badBilletProc = obj3.optString("SPPNAME");
								String dutyProcedure = obj3.optString("RPPNAME");
								String goodscode = obj3.optString("GOODSCODE");
								int count = (int)obj3.optDouble("SCOUNT");
								BadBilletStatisticsModel model = new BadBilletStatisticsModel();
								model.setBadBilletProcName(badBilletProc);
								model.setDutyProcedure(dutyProcedure);
								model.setGoodsCode(goodscode);
								model.setCount(count);
								nextBadBilletStatisticsList.add(model);
							}
							nextBadBilletAdapter = new BadBilletStatisticsListAdapter(
									BadBilletDataStatisticsActivity.this, nextBadBilletStatisticsList);
							nextBadBilletLstView.setAdapter(nextBadBilletAdapter);
						}
					} else {
						CommonUtil.showAlertDialog(status, message, BadBilletDataStatisticsActivity.this);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Any parse failure, including an unexpected shape, shows a toast; the rows
					// added before the failure stay in the list.
					Toast.makeText(getApplicationContext(), "数据解析异常", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Does the same cleanup as handler, then shows the message in showRepeatDialog instead of
	 * parsing a reply.
	 */
	Handler exceptionHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				searchBtn.setEnabled(true);
				Bundle b = msg.getData();
				String message = b.getString("message");
				CommonUtil.showRepeatDialog(message, BadBilletDataStatisticsActivity.this);
				break;
			default:
				break;
			}
		}
	};

}
