/*
 * Runs a scan-and-collect screen. A worker number is checked against the server, then each scanned
 * barcode is validated and kept in an in-memory list shown in a ListView, and the list is finally
 * posted in one save call. Every network call runs as a Runnable on a newly started HandlerThread
 * whose Handler is stored in mHandler. Results come back as Messages to handler1 (worker-number
 * and barcode-status replies), handler3 (barcode detail, save and security-code replies) or
 * exceptionHandler (errors and rejections). Those handlers are created on the main thread when the
 * activity is built, so they update the views there. collectType picks the mode: 1 gathers several
 * barcodes for a typed worker number and saves them on a button or volume key, 2 uses the
 * logged-in user code and saves each barcode as soon as it is scanned. userCodeIsValid and
 * functionStatus are set by handler1 and decide which path the next barcode or security code
 * takes.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.PieceListMessageAdapter;
import com.braritra.model.Piece;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.LogToFile;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.Removeduplicate;
import com.braritra.widget.CommonPopMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PieceActivity extends Activity {
	public static boolean isSlide = false;
	/**
	 * Static list of collected pieces, bound to pieceAdapter. onCreate replaces it with a new
	 * list, and handler3 cases 5 and 6 replace it with the list sent from the worker thread. Each
	 * replacement is followed by pieceAdapter.setData, so the adapter always shows the current
	 * list. New pieces are inserted at index 0, so get(0) is the most recent piece.
	 */
	public static List<Piece> piecelist = null;
	private SharedPreferences sp;
	/**
	 * Name of the private SharedPreferences file from which onCreate reads the login fields and
	 * the server host and port.
	 */
	private String FILE = "user";
	private TextView title;
	/**
	 * barcode, met (worker number), edtSecurityCode and edtBoardCode are all inside the inflated
	 * list header, not the activity layout itself.
	 */
	private EditText barcode,met,edtSecurityCode,edtBoardCode;
	/**
	 * Login values read from preferences in onCreate. Every request body starts with these four
	 * fields, and they default to empty strings when a key is absent.
	 */
	private String accountCode = "", piece_userCode = "", userPassword = "",
			sessionKey = "";
	/**
	 * Request body shared by most worker Runnables. Each one builds a new JSONObject into this
	 * field before posting, and BindOrChearkCode and getSecurityCodeRunnable use a local object
	 * instead.
	 */
	private JSONObject jsonObject;
	private WebClient client = null;
	public Button bt2, btndelete;
	private PieceListMessageAdapter pieceAdapter = null;
	private ListView list1;
	/**
	 * Launch extras: proId goes into every request, nodeType 3 turns on the plate-count and
	 * material-code checks, isGlazeChange 1 routes saves through GlazePieceSetActivity, and
	 * collectType selects mode 1 or 2.
	 */
	private int proId, nodeType,isGlazeChange,collectType;
	private String code = "";
	/**
	 * Set true when a barcode's detail is accepted and false after a save or rejection.
	 */
	private Boolean produceCodeIsValid = false;
	/**
	 * Set true by handler1 once the server accepts the worker number. In mode 1 it is cleared
	 * after each save, so a new batch needs a new check. Save and barcode paths stop while it is
	 * false and send focus back to the worker-number field.
	 */
	private Boolean userCodeIsValid = false;
	/**
	 * Worker identity returned by the worker-number check, copied into each new Piece and into the
	 * single-entry save bodies, where UserID must parse as a long. securityCode holds the
	 * security-code text copied in onActivityResult and handed to BarcodeRunnable.
	 */
	private String userID1 = "", userCode1 = "", userName1 = "",securityCode;
	/**
	 * The S_PM_011 to S_PM_013 values from the GetSetting reply. A plate limit is applied only
	 * when the last two both equal "1".
	 */
	private String procedureName,spm_011,spm_012,spm_013;
	/**
	 * Goods and logo values written by the worker threads while parsing a barcode reply.
	 * out_logoID and out_goodsID are sent on to the GetSetting call.
	 */
	private String outErrMsg = "", out_goodsID = "", out_logoID = "",
			out_goodsCode = "", out_goodsName = "";
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Piece being filled for the latest barcode. A new instance is created only while
	 * userCodeIsValid is true; otherwise the existing object receives the new values.
	 */
	private Piece piece = null;
	/**
	 * Handler bound to the looper of the current worker thread. Each reply handler clears its
	 * queue and quits that looper once the reply is handled, which ends the thread.
	 */
	private Handler mHandler = null; 
	/**
	 * Lock shared by SavePieceRunnable and BarcodeRunnable. They run on different HandlerThreads,
	 * so synchronizing on this object keeps a batch save and a barcode lookup from running their
	 * bodies at the same time.
	 */
	private Object obj = new Object();
	/**
	 * Most recently started worker thread. Each request start replaces this reference with a new
	 * HandlerThread.
	 */
	private HandlerThread thread;
	private  String ServerAddress_ip, ServerAddress_duankou; 
	private TextView backtext;
	private LinearLayout view_board_code,llayBoardCode, llSecurityCode, llSecurityLine, parent;
	private ImageButton btnCancle;
	/**
	 * plateNum is the number of pieces one plate must hold, and 0 turns the limit off.
	 * functionStatus is the STATUS from GetStatusByBarcode: 0 means a plain barcode, while 1 and 2
	 * mean a security code is entered too, sent through SecurityClick for 1 and
	 * SecurityCodeValidateRunnable for 2.
	 */
	private int plateNum,functionStatus;
	/**
	 * Search icon in the title bar that opens the pop menu with the scan and statistics entries.
	 */
	private ImageView productRecord;
	private PopupWindow mPopupWindow;
	/**
	 * Main-thread handler that runs the delayed upper-casing of the worker-number field.
	 */
	private Handler upperH = new Handler(); 
	/**
	 * Latest text of the barcode and worker-number fields, captured in onTextChanged and used by
	 * the delayed upper-case Runnables.
	 */
	private String barcodeUpper,userUpper;
	/**
	 * Main-thread handler that runs the delayed upper-casing of the barcode field.
	 */
	private Handler barcodeUpperH = new Handler();
	/**
	 * Two plate counts from GetSetting. The first is used when the board-code field is empty and
	 * the second when it holds a code.
	 */
	private int plateNumOld = 0,plateNumNew = 0;
	/**
	 * Procedure ids, compared as strings, for which the board-code row is shown and board codes
	 * are collected and saved.
	 */
	private String[] packagProId = {"13","79","107"}; 
	/**
	 * True when proId is in packagProId. An 8-character scan then fills the board code, and every
	 * saved entry carries that board code.
	 */
	private boolean ispackagpage = false;
	/**
	 * Reads the launch extras and stored login, then prepares the inputs for the mode. getExtras
	 * must return a bundle, because every extra is read from it. In mode 2 the worker number is
	 * fixed to the logged-in code and checked at once. In mode 1 the user types it and the check
	 * starts when focus leaves the field or a newline arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pieces);
		// The list is created before initview so that the adapter is bound to this instance.
		piecelist = new ArrayList<Piece>();

		// initview must run first, because alllistener attaches listeners to the views it looks
		// up.
		initview();
		alllistener();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getInt returns 0 for a missing key, so an absent collectType matches no case in the
		// switch below and leaves the fields in their layout state.
		proId = bundle.getInt("procedureId");
		nodeType = bundle.getInt("nodeType");
		isGlazeChange = bundle.getInt("isGlazeChange");
		collectType = bundle.getInt("collectType");
		sp = getSharedPreferences(FILE,
				android.content.Context.MODE_PRIVATE);
		procedureName = bundle.getString("procedureName");
		title.setText(bundle.getString("procedureName"));

		// Missing preference keys give empty strings, which then go into request bodies and URLs
		// as they are.
		accountCode = sp.getString("AccountCode", "");
		piece_userCode = sp.getString("UserCode", "");
		userPassword = sp.getString("UserPassword", "");
		sessionKey = sp.getString("SessionKey", "");
		ServerAddress_ip = sp.getString("ServerAddress_ip", "");
		ServerAddress_duankou = sp.getString("ServerAddress_duankou", "");
		
		// proId+"" turns the int into text so it can be compared with the string ids in
		// packagProId. For example, proId 79 gives "79", which matches, so the board-code row is
		// shown.
		if(isEqual(packagProId,proId+"")){
			llayBoardCode.setVisibility(View.VISIBLE);
			ispackagpage = true;
		}

		// Sets up the worker-number field per mode. Mode 1 makes it editable and focused; mode 2
		// fills and locks it and starts the check.
		switch (collectType) {
		case 1:
			met.setEnabled(true);
			met.setFocusable(true);
			met.requestFocus();
			met.findFocus();
			// Selecting all on focus lets a new scan or typing replace the old worker number
			// instead of appending to it.
			met.setSelectAllOnFocus(true);
			break;
		case 2:
			met.setEnabled(false);
			met.setFocusable(false);
			met.setText(piece_userCode);
			// Freezes the field. A deletion has an empty source, so the filter returns the
			// replaced part of dest and keeps it. Any insertion returns "", which drops the new
			// text. Elsewhere this same filter locks a field, and a filter returning null (accept
			// the edit as is) unlocks it.
			met.setFilters(new InputFilter[] { new InputFilter() {	                
	            	@Override  
	            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
	                    return (source.length() < 1) ? dest.subSequence(dstart, dend) : "";  	                   
	                }  
	            }	 
	        }); 
			// The save button is hidden in mode 2 because each barcode is saved as soon as it is
			// accepted.
			bt2.setVisibility(View.INVISIBLE);
			barcode.setFocusable(true);
			barcode.requestFocus();
			barcode.findFocus();
			// handler1 or exceptionHandler closes this dialog when the check replies.
			ProcessDialogUtils.showProcessDialog(PieceActivity.this);
			thread = null;
			// Each request gets its own HandlerThread. The Handler on its looper runs the Runnable
			// off the main thread, and the reply handler later quits that looper.
			thread = new HandlerThread("userHandlerThread", Thread.NORM_PRIORITY);
			thread.start();
			mHandler = null;
			mHandler = new Handler(thread.getLooper());
			// The no-argument UserRunnable keeps workno empty, which is fine here because mode 2
			// sends piece_userCode instead.
			UserRunnable userRunnable = new UserRunnable();
			mHandler.post(userRunnable);
			break;
		}

	}

	/**
	 * Looks up all views. The inputs come from piece_head_view, which is inflated and added as the
	 * ListView header, so they scroll with the piece rows. The header is added before the adapter
	 * is set.
	 */
	private void initview() {
		title = (TextView) findViewById(R.id.title);
		View view = View.inflate(this, R.layout.piece_head_view, null);
		btnCancle = (ImageButton) findViewById(R.id.left_img);
		barcode = (EditText) view.findViewById(R.id.good_tm);
		llSecurityCode = (LinearLayout) view.findViewById(R.id.llSecurityCode);
		llSecurityLine = (LinearLayout) view.findViewById(R.id.llsecurityLine);

		// setRawInputType asks for a numeric keyboard without filtering input, so scanned letters
		// and dashes are still accepted.
		barcode.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		edtSecurityCode = (EditText) view.findViewById(R.id.edt_security_code);
		met = (EditText) view.findViewById(R.id.good_code);
		llayBoardCode = (LinearLayout) view.findViewById(R.id.llay_board_code);
		edtBoardCode = (EditText) view.findViewById(R.id.edt_board_code);
		btndelete = (Button) view.findViewById(R.id.btndelete);
		bt2 = (Button) findViewById(R.id.btnsure);		
		backtext = (TextView) findViewById(R.id.back);
		list1 = (ListView) findViewById(R.id.message_listview);
		// The header takes list position 0, so piece rows begin after it.
		list1.addHeaderView(view);
		// The adapter starts with the empty list from onCreate and is told about each later change
		// with setData or notifyDataSetChanged.
		pieceAdapter = new PieceListMessageAdapter(PieceActivity.this);
		pieceAdapter.setData(piecelist);
		list1.setAdapter(pieceAdapter);
		parent = (LinearLayout) findViewById(R.id.parentRel);	
		productRecord = (ImageView) findViewById(R.id.search);
		productRecord.setVisibility(View.VISIBLE);
	}

	/**
	 * Attaches every UI listener. The worker number is checked on focus loss, on a newline, or
	 * after a camera scan. A barcode is processed on a newline or the GO key, and a security code
	 * the same way. Saving is triggered by the button or the volume keys.
	 */
	private void alllistener() {
		productRecord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Height passed to CommonPopMenu: the parent layout height minus the height of the
				// tapped icon.
				int shiftpxheight = parent.getHeight() - v.getHeight();
				CommonPopMenu menuView = new CommonPopMenu(PieceActivity.this, shiftpxheight);
				// A new menu object is made on every tap. When getMenu returns null the tap does
				// nothing.
				mPopupWindow = menuView.getMenu();
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					} else {
						mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
						// The menu entries are relabelled and wired here, after the popup is
						// shown: one opens the camera scanner, the other the collection statistics
						// screen.
						LinearLayout barcodechangelay = (LinearLayout)menuView.menu.findViewById(R.id.barcodechangelay);
						ImageView scanimg = (ImageView)menuView.menu.findViewById(R.id.scanimg);
						TextView scantitle = (TextView)menuView.menu.findViewById(R.id.scantitle);
						scantitle.setText("扫一扫");
						scanimg.setBackgroundResource(R.drawable.scan);
						
						LinearLayout statisticslay = (LinearLayout)menuView.menu.findViewById(R.id.statisticslay);
						statisticslay.setVisibility(View.VISIBLE);
						
						ImageView statisticsimg = (ImageView)menuView.menu.findViewById(R.id.statisticsimg);
						statisticsimg.setBackgroundResource(R.drawable.tongji9);
						TextView statisticstitle = (TextView)menuView.menu.findViewById(R.id.statisticstitle);
						statisticstitle.setText("采集统计");
						
						statisticslay.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Passes the procedure id, mode and name so CollectionActivity
								// shows statistics for the same procedure.
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putInt("procedureId", proId);
								bundle.putInt("collectType", collectType);
								bundle.putString("procedureName", procedureName);
								intent.putExtras(bundle);
								intent.setClass(PieceActivity.this, CollectionActivity.class);
								startActivity(intent);
								
								// The popup is dismissed after starting the next screen, so it is
								// gone when the user returns.
								if (mPopupWindow.isShowing()) {
									mPopupWindow.dismiss();
								}
							}
						});
						
						barcodechangelay.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Request code 102 is handled in onActivityResult, where the
								// scanned text goes into whichever EditText has focus.
								Intent openCameraIntent = new Intent(PieceActivity.this,
										CaptureActivity.class);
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
		// The back text and the left image button both just close the screen.
		backtext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		btnCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Saving exists only in mode 1. Checks run in order: worker number entered, worker number
		// validated, list not empty, plate count met, then the glaze step or the save. For
		// example, with nodeType 3, plateNum 10 and 7 pieces, the not-reached dialog is shown and
		// nothing is posted.
		bt2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (collectType) {
				case 1:
					// The raw text is tested without trimming, so a value of spaces counts as
					// entered.
					String workno = met.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						CustomToast.showToast(
								PieceActivity.this.getApplicationContext(), "生产工号不能为空",
								2000);
						met.setEnabled(true);
						met.setFocusable(true);
						met.setFocusableInTouchMode(true);
						met.requestFocus();
						met.findFocus();
						// Unlocks the worker-number field for retyping. A filter returning null
						// accepts every edit.
						met.setFilters(new InputFilter[] {new InputFilter() {	                
			            	@Override  
			            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
			                    return null;  	                   
			                }	        		  
			            }	 
				        });  
					}else if (!userCodeIsValid) {
						CustomToast.showToast(
								PieceActivity.this.getApplicationContext(), "请在生产工号输入框内按回车键验证生产工号",
								2000);
						met.setEnabled(true);
						met.setFocusable(true);
						met.setFocusableInTouchMode(true);
						met.requestFocus();
						met.findFocus();
						met.setFilters(new InputFilter[] {new InputFilter() {	                
			            	@Override  
			            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
			                    return null;
			                }	        		  
			            }	 
				        }); 
					} else if (piecelist.size() == 0) {
						CustomToast.showToast(
								PieceActivity.this.getApplicationContext(),
								"没有可提交的明细信息", 2000);
					}else if(collectType == 1 && nodeType == 3 && plateNum > 0 && piecelist.size() != plateNum){						
						CommonUtil.setDefault(2, PieceActivity.this
								.getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(0,"未达到装板数量【"+plateNum+"】", PieceActivity.this, barcode, null, null);
					}else if(isGlazeChange == 1){
						Intent intent = new Intent();
						intent.setClass(PieceActivity.this,
								GlazePieceSetActivity.class);
						Bundle b = new Bundle();
						b.putInt("procedureId", proId);
						intent.putExtras(b);
						startActivityForResult(intent, 100);
					} else {
						// bt2 is disabled before the save starts, so a second tap cannot post the
						// list twice. handler3 case 2 or saveValidHandler enables it again.
						ProcessDialogUtils.showProcessDialog(PieceActivity.this);
						if (bt2.isEnabled()) {
							bt2.setEnabled(false);
							getDataSaveBarCode();
						}
					}
					break;
				}

			}
		});
		
		// Checks the worker number when the field loses focus. Text containing a newline is
		// skipped here, because the TextWatcher below already sent that check, so no duplicate
		// request goes out.
		met.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// The listener is attached only to met, so the cast to EditText always succeeds.
				EditText e = (EditText) view;
				String workno = e.getText().toString();
				if (!workno.contains("\n")) {
					if (!hasFocus) {
						if (!TextUtils.isEmpty(workno)) {
							// Surrounding spaces are removed before sending. Both fields stay
							// locked until handler1 or exceptionHandler reply and unlock them.
							workno = workno.trim();
							met.setFocusable(false);
							met.setEnabled(false);
							met.setFilters(new InputFilter[] {new InputFilter() {	                
				            	@Override  
				            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
				                    return (source.length() < 1) ? dest.subSequence(dstart, dend) : "";  	                   
				                }	        		  
				            }	 
					        }); 
							// The barcode field is locked as well, so no barcode is scanned
							// against a worker number still being checked.
							barcode.setEnabled(false);
							barcode.setFocusable(false);
							barcode.setFilters(new InputFilter[] { new InputFilter() {	                
				            	@Override  
				            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
				                    return (source.length() < 1) ? dest.subSequence(dstart, dend) : "";  	                   
				                }	        		  
				            }	 
					        });
							
							// The same thread-and-handler start as in onCreate, this time with the
							// typed number.
							ProcessDialogUtils.showProcessDialog(PieceActivity.this);
							thread = null;
							thread = new HandlerThread("userHandlerThread", Thread.NORM_PRIORITY);
							thread.start();
							mHandler = null;
							mHandler = new Handler(thread.getLooper());
							UserRunnable userRunnable = new UserRunnable(workno);
							mHandler.post(userRunnable);
						}
					}
				}
			}
		});
		// Detects the newline that a scanner or the Enter key appends, and upper-cases typed
		// letters.
		met.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// A newline marks the end of input. It is removed, together with surrounding
				// spaces, before the check is sent.
				if (met.getText().toString().contains("\n")) {
					String workno = met.getText().toString().trim().replaceAll("\\n", "");
					met.setFocusable(false);
					met.setEnabled(false);
					met.setFilters(new InputFilter[] {new InputFilter() {	                
		            	@Override  
		            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
		                    return (source.length() < 1) ? dest.subSequence(dstart, dend) : "";  	                   
		                }	        		  
		            }	 
			        }); 
					barcode.setEnabled(false);
					barcode.setFocusable(false);
					barcode.setFilters(new InputFilter[] { new InputFilter() {	                
		            	@Override  
		            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
		                    return (source.length() < 1) ? dest.subSequence(dstart, dend) : "";  	                   
		                }	        		  
		            }	 
			        });
					
					// Shows the progress dialog that the reply handler closes.
					ProcessDialogUtils.showProcessDialog(PieceActivity.this);
					thread = null;
					thread = new HandlerThread("userHandlerThread", Thread.NORM_PRIORITY);
					thread.start();
					mHandler = null;
					mHandler = new Handler(thread.getLooper());
					UserRunnable userRunnable = new UserRunnable(workno);
					mHandler.post(userRunnable);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each lowercase letter, char codes 97 to 122 ('a' to 'z'), schedules UpperCase
				// 300 ms later. For example, "ab1" posts two runs, and both write "AB1". UpperCase
				// calls setText, which fires this watcher again, but the new text has no lowercase
				// letters, so nothing more is scheduled.
				userUpper = met.getText().toString();
				// Lowercase letters are converted to uppercase shortly after typing
				for (int i = 0; i < userUpper.length(); i++) {
					if(userUpper.charAt(i)+0 >= 97 && userUpper.charAt(i)+0 <= 122){
						upperH.postDelayed(UpperCase, 300);
					} 
				}
			}
		});
		
		// Handles the GO key in the security-code field. It repeats the worker-number checks, then
		// requires both a barcode and a security code. Returning true consumes the action in those
		// error cases, so the keyboard does not act on it.
		edtSecurityCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String workno = met.getText().toString();
					String barcodestr = barcode.getText().toString().trim();
					if (TextUtils.isEmpty(workno)) {
						CustomToast.showToast(PieceActivity.this.getApplicationContext(), "生产工号不能为空",2000);
						met.setEnabled(true);
						met.setFocusable(true);
						met.setFocusableInTouchMode(true);
						met.requestFocus();
						met.findFocus();
						met.setFilters(new InputFilter[] {new InputFilter() {	                
			            	@Override  
			            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
			                    return null;
			                }	        		  
			            }	 
				        });
						return true;
					} else if (!userCodeIsValid) {
						// Closes any progress dialog still showing before sending the user back to
						// the worker-number field.
						ProcessDialogUtils.closeProgressDilog();
						CustomToast.showToast(PieceActivity.this.getApplicationContext(),"请在生产工号输入框内按回车键验证生产工号", 2000);
						met.setEnabled(true);
						met.setFocusable(true);
						met.setFocusableInTouchMode(true);
						met.requestFocus();
						met.findFocus();
						met.setFilters(new InputFilter[] {new InputFilter() {	                
			            	@Override  
			            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
			                    return null;
			                }	        		  
			            }	 
				        }); 
						return true;
					}else{
						
						// The barcode is read from its field, so the security code always applies
						// to the barcode currently shown.
						if (TextUtils.isEmpty(barcodestr)) {
							CustomToast.showToast(PieceActivity.this
									.getApplicationContext(), "条码不能为空", 2000);
							return true;
						}
						// A newline left by a scanner is removed before the empty check.
						String securityCode = edtSecurityCode.getText().toString().trim().replaceAll("\\n", "");
						if (TextUtils.isEmpty(securityCode)) {
							CustomToast.showToast(PieceActivity.this
									.getApplicationContext(), "防伪码不能为空", 2000);
							return true;
						} 
						ProcessDialogUtils.showProcessDialog(PieceActivity.this);
						// The field is locked while the request runs. handler3 or exceptionHandler
						// unlocks it.
						edtSecurityCode.setEnabled(false);
						edtSecurityCode.setFocusable(false);
						edtSecurityCode.setFilters(new InputFilter[] { new InputFilter() {	                
			            	@Override  
			            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
			                    return (source.length() < 1) ? dest.subSequence(dstart, dend) : "";  	                   
			                }	        		  
			            }	 
				        });
						// removeAll with the list itself empties it. These paths handle one
						// barcode at a time, so earlier rows are cleared first.
						if (piecelist != null && piecelist.size() > 0) {
							piecelist.removeAll(piecelist);
							if (pieceAdapter != null) {
								pieceAdapter.notifyDataSetChanged();
							}
						}
						
						// functionStatus from the last GetStatusByBarcode reply picks the route.
						// With 2, the code is validated first and the save reply comes to handler3
						// case 3. With 1, SecurityClick binds the code and saves in one worker.
						if(functionStatus == 2){
							thread = null;
							thread = new HandlerThread(
									"securityCodeValidityHandlerThread", Thread.NORM_PRIORITY);
							thread.start();
							mHandler = null;
							mHandler = new Handler(thread.getLooper());
							SecurityCodeValidateRunnable securityCodeValidityRunnable = new SecurityCodeValidateRunnable(
									securityCode, barcodestr, proId+"");
							mHandler.post(securityCodeValidityRunnable);
						}
						
						if(functionStatus == 1){
							getSecurityClick(barcodestr, securityCode);
						}
					}
				}
				// Other actions return false so the default keyboard handling still runs.
				return false;
			}
		});
		
		// Runs the GO flow when a scanner appends a newline to the security-code field.
		edtSecurityCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only text with a newline starts the flow, so ordinary typing sends nothing.
				if (edtSecurityCode.getText().toString().contains("\n")) {
					String workno = met.getText().toString();
					String barcodestr = barcode.getText().toString().trim();
					if (TextUtils.isEmpty(workno)) {
						CustomToast.showToast(PieceActivity.this.getApplicationContext(), "生产工号不能为空",2000);
						met.setEnabled(true);
						met.setFocusable(true);
						met.setFocusableInTouchMode(true);
						met.requestFocus();
						met.findFocus();
						met.setFilters(new InputFilter[] {new InputFilter() {	                
			            	@Override  
			            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
			                    return null;
			                }	        		  
			            }	 
				        });
						
					} else if (!userCodeIsValid) {
						ProcessDialogUtils.closeProgressDilog();
						CustomToast.showToast(PieceActivity.this.getApplicationContext(),"请在生产工号输入框内按回车键验证生产工号", 2000);
						met.setEnabled(true);
						met.setFocusable(true);
						met.setFocusableInTouchMode(true);
						met.requestFocus();
						met.findFocus();
						met.setFilters(new InputFilter[] {new InputFilter() {	                
			            	@Override  
			            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
			                    return null;
			                }	        		  
			            }	 
				        }); 
					}else{
						
						// Here only the barcode is checked before the request. The security code
						// is sent after removing the newline.
						if (TextUtils.isEmpty(barcodestr)) {
							CustomToast.showToast(PieceActivity.this.getApplicationContext(), "条码不能为空", 2000);
						}  
						else{
							String securityCode = edtSecurityCode.getText().toString().trim().replaceAll("\\n", "");
							
							ProcessDialogUtils.showProcessDialog(PieceActivity.this);
							edtSecurityCode.setEnabled(false);
							edtSecurityCode.setFocusable(false);
							edtSecurityCode.setFilters(new InputFilter[] { new InputFilter() {	                
				            	@Override  
				            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
				                    return (source.length() < 1) ? dest.subSequence(dstart, dend) : "";  	                   
				                }	        		  
				            }	 
					        });
							// The list is emptied first, as in the GO path.
							if (piecelist != null && piecelist.size() > 0) {
								piecelist.removeAll(piecelist);
								if (pieceAdapter != null) {
									pieceAdapter.notifyDataSetChanged();
								}
							}
							
							// Same routing by functionStatus as the GO path.
							if(functionStatus == 2){
								thread = null;
								thread = new HandlerThread(
										"securityCodeValidityHandlerThread", Thread.NORM_PRIORITY);
								thread.start();
								mHandler = null;
								mHandler = new Handler(thread.getLooper());
								SecurityCodeValidateRunnable securityCodeValidityRunnable = new SecurityCodeValidateRunnable(
										securityCode, barcodestr, proId+"");
								mHandler.post(securityCodeValidityRunnable);
							}
							
							if(functionStatus == 1){
								getSecurityClick(barcodestr, securityCode);
							}
						}
					}
				}
			}
		});
		// Clears the board code. A later GetSetting reply then takes the first plate count instead
		// of the second.
		btndelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				edtBoardCode.setText("");
			}
		});

		// Handles typed or scanned barcodes: long codes are shortened, letters are upper-cased,
		// and on a newline the code is routed.
		barcode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				barcodeUpper = barcode.getText().toString();
				// Text of 73 or more characters keeps only the part after the first '-'. split
				// with limit 2 gives at most two parts, so "AB-CD-EF" becomes "CD-EF". Text
				// without a dash gives one part and stays whole.
				if (barcodeUpper.length() >= 73) {
					String[] barcodeSpl = barcodeUpper.split("-",2);
					if (barcodeSpl.length == 2) {
						barcodeUpper = barcodeSpl[1];
					}
				}
				// Each lowercase letter schedules BarcodeUpperCase 300 ms later. That run replaces
				// the field with barcodeUpper in upper case, which also writes back any shortening
				// done above.
				for (int i = 0; i < barcodeUpper.length(); i++) {
					if(barcodeUpper.charAt(i)+0 >= 97 && barcodeUpper.charAt(i)+0 <= 122){
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}	
				
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				if (barcode.getText().toString().contains("\n")) {		
					// The newline marks the end of a scan. It is removed, along with surrounding
					// spaces, before routing.
					String etcode = barcode.getText().toString().trim().replaceAll("\\n", "");	
					// Long scanned codes keep only the part after the first '-'
					if (etcode.length() >= 73) {
						String[] barcodeSpl = etcode.split("-",2);
						if (barcodeSpl.length==2) {
							etcode =barcodeSpl[1];
						}
					}	
					LogToFile.v("barcode","addTextChangedListener");
					// On packaging pages an 8-character code is taken as the board code
					if (ispackagpage && etcode.length()==8) {
						// The board code moves into its own field and the barcode field is
						// cleared, so no status lookup is made for it.
						edtBoardCode.setText(etcode);
						barcode.setText("");
					}else{
						// Every other code goes to GetStatusByBarcode. handler1 case 1 then
						// decides whether a security code is needed or the lookup runs at once.
						getBindOrChearkCode(etcode);
					}		
				}
			}
		});

		// The same routing for the keyboard GO key, for codes entered without a trailing newline.
		barcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					// Trimming and newline removal match the TextWatcher path, so both entry
					// routes send the same text.
					String etcode = barcode.getText().toString().trim().replaceAll("\\n", "");
					if (etcode.length() >= 73) {
						String[] barcodeSpl = etcode.split("-",2);
						if (barcodeSpl.length==2) {
							etcode =barcodeSpl[1];
						}
					}	
					LogToFile.v("barcode","setOnEditorActionListener");
					if (ispackagpage && etcode.length()==8) {
						edtBoardCode.setText(etcode);
						barcode.setText("");
					}else{
						getBindOrChearkCode(etcode);
					}	
				}
				// Returning false lets the keyboard also perform its default action.
				return false;
			}
		});

	}
	
	/**
	 * Searches arr from the start and stops at the first element equal to targetValue. An empty
	 * array gives false. A null target never matches, while a null element in arr would throw.
	 */
	public static boolean isEqual(String[] arr, String targetValue){	    
		boolean result = false; 
        for(String str : arr){  
            if(str.equals(targetValue)){   
                result = true;  
                break;  
            }  
        }  
        return result;  
    }  
	
	/**
	 * Starts SecurityClick on a new worker thread. It binds the security code and then saves the
	 * barcode, and the result arrives in handler3 case 5 or in exceptionHandler.
	 */
	private void getSecurityClick(String barcode,String security){
		thread = null;
		thread = new HandlerThread("SavePieceThread",Thread.NORM_PRIORITY);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		SecurityClick securityClick = new SecurityClick(barcode,security);
		mHandler.post(securityClick);
	}
	/**
	 * Sends a barcode to GetStatusByBarcode on a new worker thread. An earlier thread is first
	 * told to quit after finishing the messages already due, so rapid scans do not leave extra
	 * loopers running. The reply goes to handler1 case 1, and failures go to exceptionHandler case
	 * 1.
	 */
	private void getBindOrChearkCode(String str) {
		if (thread != null) {
			thread.quitSafely();
		}
		thread = null;
		thread = new HandlerThread("SavePieceThread", Thread.NORM_PRIORITY);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		BindOrChearkCode bindOrChearkCode = new BindOrChearkCode(str);
		mHandler.post(bindOrChearkCode);
		LogToFile.v("barcode：", str);
	}
	/**
	 * Posts SavePieceRunnable, which uploads the whole list. It runs under the same lock as
	 * BarcodeRunnable, so it waits for a lookup in progress.
	 */
	private void getDataSaveBarCode() {
		thread = null;
		thread = new HandlerThread("SavePieceThread", Thread.NORM_PRIORITY);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		SavePieceRunnable savePieceRunnable = new SavePieceRunnable(obj);
		mHandler.post(savePieceRunnable);
	}

	/**
	 * Builds one production entry per collected Piece and posts them all in one ADD_WORK_PIECE
	 * request. The raw reply goes to handler3 case 2. A JSON failure or any other exception goes
	 * to saveValidHandler case 0 with a message, and that handler re-enables the save button.
	 */
	private class SavePieceRunnable implements Runnable {
		Object obj;
		public SavePieceRunnable(Object obj) {
			super();
			this.obj = obj;
		}
		@Override
		public void run() {
			// Holding obj keeps this body from overlapping BarcodeRunnable, which also changes
			// jsonObject, client and the piece data.
			synchronized (obj) {
				try {
					// Every request starts with the same four login fields, followed by the
					// procedure id.
					jsonObject = new JSONObject();
					jsonObject.put("accountCode", accountCode);
					jsonObject.put("userCode", piece_userCode);
					jsonObject.put("userPassword", userPassword);
					jsonObject.put("sessionKey", sessionKey);
					jsonObject.put("procedureID", proId);
					
					JSONArray productionDataEntitys = new JSONArray(); 					
					for (Piece p : piecelist) {
						JSONObject obj = new JSONObject();
						// Each piece's user id must parse as a long. A non-numeric value throws
						// NumberFormatException, which is not a JSONException, so it reaches the
						// general catch and is reported as a connection error.
						obj.put("UserID", Long.parseLong(p.getUserId()));
						String userCode = p.getUserCode();
						obj.put("UserCode", userCode);
						String userName = p.getUserName();
						obj.put("UserName", userName);
						String barcode = p.getBarCode();
						obj.put("Barcode", barcode);
						if (ispackagpage) {
							// On packaging procedures every entry carries the same board code,
							// read from the field when the save runs.
							String boardcode = edtBoardCode.getText().toString().trim().replaceAll("\\n", "");
							obj.put("BanMa", boardcode);
						}
						productionDataEntitys.put(obj);
					}
					jsonObject.put("productionDataEntitys",productionDataEntitys);

					client = null;
					client = new WebClient();
					// The server replies with text that handler3 parses. An empty host or port
					// from preferences goes into the URL as it is.
					String result = client.doPost("http://" + ServerAddress_ip + ":"+ ServerAddress_duankou + Constants.ADD_WORK_PIECE,
							jsonObject.toString(), "application/json");
					Message m = new Message();
					m.what = 2;
					Bundle b = new Bundle();
					b.putString("saveResult", result);
					m.setData(b);
					// The reply is parsed on the main thread, because the views it changes may
					// only be touched there.
					handler3.sendMessage(m);

				} catch (JSONException e) {
					// JSON build errors are reported with their own message. The dialog is closed
					// here and again by saveValidHandler.
					e.printStackTrace();
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("message", "json数据异常");
					m.setData(b);
					saveValidHandler.sendMessage(m);
					ProcessDialogUtils.closeProgressDilog();
				} catch (Exception e) {
					// Any other failure, such as a network error or a bad user id, is reported as
					// a connection error.
					e.printStackTrace();
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常4");
					m.setData(b);
					saveValidHandler.sendMessage(m);
				}
			}
		}
	}
	
	/**
	 * Main-thread handler for failed saves. It closes the dialog, clears the queue and quits the
	 * worker looper, shows the message, and re-enables the save button disabled when the save
	 * began.
	 */
	Handler saveValidHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					// Quitting the looper ends the HandlerThread, so a request's thread lasts only
					// until its reply is handled.
					mHandler.getLooper().quit();
				}
				Bundle b = msg.getData();
				String message = b.getString("message");
				CommonUtil.setDefault(2, PieceActivity.this
						.getApplicationContext());
				CustomToast.showToast(PieceActivity.this
						.getApplicationContext(), message, 2000);
				// Re-enabling the button allows the save to be retried with the same list.
				bt2.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Main-thread handler for replies with barcode detail or save results. what 2 is the batch
	 * save, 3 the save after a validated security code, 4 a new piece from BarcodeRunnable in mode
	 * 1, 5 and 6 single-barcode saves carrying a replacement list, and 7 a fetched security code.
	 */
	private Handler handler3 = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				Bundle b = msg.getData();
				String saveResult = b.getString("saveResult");
				// The button is re-enabled before parsing, so a parse failure does not leave
				// saving blocked.
				bt2.setEnabled(true);
				ProcessDialogUtils.closeProgressDilog();
				try {
					// Replies wrap their payload in a "d" object with Status, Message and Result.
					// Result is itself JSON text and is parsed again below.
					JSONObject j = new JSONObject(saveResult);
					JSONObject jobj = (JSONObject) j.opt("d");
					int status = jobj.optInt("Status");
					String mmessage = jobj.optString("Message");
					// Status 0 means the call went through. out_errMsg in the first Result entry
					// then says whether the rows were accepted.
					if (status == 0) {
						if (ispackagpage) {
							edtBoardCode.setText("");
						}
						String result = jobj.optString("Result");
						LogToFile.v("202202017status == 0", "这也正常 1");
						// After a mode 1 save the worker number must be checked again before the
						// next batch.
						if (collectType == 1) {
							userCodeIsValid = false;
						}
						produceCodeIsValid = false;
						// Result must be a JSON array with at least one entry. An empty array
						// throws at get(0) and ends in the catch below.
						JSONArray p2 = new JSONArray(result);
						JSONObject jsonBarCode = (JSONObject) p2.get(0);
						String outErrMsg = jsonBarCode
								.getString("out_errMsg");
						// An empty out_errMsg means success. The list and the button counter are
						// reset, and focus returns to the worker-number field in mode 1 or the
						// barcode field otherwise.
						if (TextUtils.isEmpty(outErrMsg)) {
							piecelist.removeAll(piecelist);
							pieceAdapter.notifyDataSetChanged();
							// The counter on the button always shows the current list size, here
							// reset to 0.
							bt2.setText("保存(" + piecelist.size() + ")");
							if (collectType == 1) {
								met.setEnabled(true);
								met.setText("");
								met.setFocusable(true);
								met.setFocusableInTouchMode(true);
								met.requestFocus();
								met.findFocus();
								met.setFilters(new InputFilter[] {new InputFilter() {	                
					            	@Override  
					            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
					                    return null;
					                }	        		  
					            }	 
						        });	
							} else {
								barcode.setEnabled(true);
								barcode.setText("");
								if (ispackagpage) {
									edtBoardCode.setText("");
								}
								barcode.setFocusable(true);
								barcode.setFocusableInTouchMode(true);
								barcode.requestFocus();
								barcode.findFocus();
								barcode.setFilters(new InputFilter[] {new InputFilter() {	                
					            	@Override  
					            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
					                    return null;
					                }	        		  
					            }	 
						        });	
							}
							CustomToast.showToast(PieceActivity.this
									.getApplicationContext(), "上传成功", 2000);
							// A sound confirms the upload, along with the toast.
							CommonUtil.playSound(PieceActivity.this);
							if (mHandler != null) {
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
						} else {
							LogToFile.v("202202017 5", "5");
							// A non-empty out_errMsg keeps the list, so the pieces can be sent
							// again after the dialog.
							CommonUtil.showSaveAlertDialog(status,
									outErrMsg, PieceActivity.this, met, barcode,collectType);
							if (mHandler != null) {
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
						}

					} else {
						// A non-zero status stops the worker looper first, then decides whether
						// the list is kept.
						LogToFile.v("202202017 6", "6");
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						// Status 1 also clears the list and resets validation. Other non-zero
						// statuses keep the pieces.
						if(status == 1){
							LogToFile.v("202202017 7", "7");
							piecelist.removeAll(piecelist);
							pieceAdapter.notifyDataSetChanged();
							bt2.setText("保存(" + piecelist.size() + ")");
							if (collectType == 1) {
								userCodeIsValid = false;
							}
							produceCodeIsValid = false;
						}
						LogToFile.v("202202017 8", "8");
						CommonUtil.setDefault(2, PieceActivity.this
								.getApplicationContext());
						// The dialog receives the mode and both inputs, so it can return focus to
						// the right field.
						CommonUtil.showSaveAlertDialog(status,
								mmessage, PieceActivity.this, met, barcode,collectType);
						LogToFile.v("202202017 9", "9");
						System.gc();
						LogToFile.v("202202017 10", "10");
					}

				} catch (Exception e) {
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e.printStackTrace();
					CustomToast.showToast(PieceActivity.this
							.getApplicationContext(), "网络连接异常", 2000);
				}
				break;
			case 3:
				Bundle b3 = msg.getData();
				// Reply of the ADD_WORK_PIECE call made after a security code passed validation
				// (functionStatus 2).
				String result6 = b3.getString("result");
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				barcode.setEnabled(true);
				barcode.setText("");
				barcode.setFocusable(true);
				barcode.setFocusableInTouchMode(true);
				barcode.requestFocus();
				barcode.findFocus();
				barcode.setFilters(new InputFilter[] {new InputFilter() {	                
	            	@Override  
	            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
	                    return null;
	                }	        		  
	            }	 
		        });
				
				// With functionStatus 2 the security-code field is also cleared and unlocked for
				// the next code.
				if(functionStatus == 2){
					edtSecurityCode.setEnabled(true);
					edtSecurityCode.setText("");
					edtSecurityCode.setFocusableInTouchMode(true);
					edtSecurityCode.setFilters(new InputFilter[] {new InputFilter() {	                
		            	@Override  
		            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
		                    return null;
		                }	        		  
		            }	 
			        });
				}

				JSONObject jo6;
				try {
					// getJSONObject throws when "d" is missing. That JSONException is only logged,
					// and the inputs were already unlocked above.
					jo6 = new JSONObject(result6);
					JSONObject jo7 = jo6.getJSONObject("d");
					int status7 = jo7.optInt("Status");
					String message7 = jo7.optString("Message");
					if (status7 == 0) {
						String result = jo7.optString("Result");
						JSONArray jarray7 = new JSONArray(result);
						if (jarray7 != null && jarray7.length() > 0) {
							JSONObject jo8 = jarray7.optJSONObject(0);
							String outErrMsg = jo8.optString("out_errMsg");
							String missFlag = jo8.optString("out_missFlag");
							if (TextUtils.isEmpty(outErrMsg)) {
								// A new Piece with the worker's identity is built while the worker
								// number is valid. Goods, barcode and grouting data then come from
								// the first Result entry.
								if (userCodeIsValid) {
									piece = null;
									piece = new Piece();
									piece.setUserId(userID1);
									piece.setUserCode(userCode1);
									piece.setUserName(userName1);
								}
								// The goods and logo ids are also kept in fields, as the other
								// reply paths do.
								produceCodeIsValid = true;							
								out_goodsID = jo8.optString("out_goodsID");
								out_logoID = jo8.optString("out_logoID");
								piece.setGoodsId(out_goodsID);
								out_goodsCode = jo8.optString("out_goodsCode");
								piece.setGoodsCode(out_goodsCode);
								out_goodsName = jo8.optString("out_goodsName");
								piece.setGoodsName(out_goodsName);
								String outbarcode = jo8.optString("out_barcode");
								piece.setBarCode(outbarcode);
								String groutingNum = jo8.optString("out_groutingNum");
								String mouldCode = jo8.optString("out_mouldCode");
								String groutingDate = jo8.optString("out_groutingdate");
								String groutingcode = jo8.optString("out_groutingUserCode");
								String publicBodyFlag = jo8.optString("out_ispublicbody");
								String trademarkName = jo8.optString("out_logoName");
								String waterLabelCode = jo8.optString("out_WaterLabelCode");
								String checkFlag = jo8.optString("out_CodeCheckFlag");
								String out_MaterialCode = jo8.optString("out_MaterialCode");
								piece.setOutMaterialCode(out_MaterialCode);
								piece.setTrademarkName(trademarkName);
								piece.setGroutingUserCode(groutingcode);
								piece.setMouldNo(mouldCode);
								// optString gives the text "null" when the server sends JSON null,
								// so only other values are parsed as an int. A non-numeric value
								// would throw a NumberFormatException.
								if (!groutingNum.equals("null"))
									piece.setGroutingNum(Integer.parseInt(groutingNum));
								// Dates with '/' and dates with '-' go to different CommonUtil
								// converters. Other non-empty text is stored unchanged, and an
								// empty date is stored as "".
								if (!TextUtils.isEmpty(groutingDate)) {
									if (groutingDate.contains("/")) {
										groutingDate = CommonUtil.dateStringConverter(groutingDate);
									} else if (groutingDate.contains("-")) {
										groutingDate = CommonUtil.commonDateConverter(groutingDate);
									}
									piece.setGroutingDate(groutingDate);
								} else {
									piece.setGroutingDate("");
								}
								piece.setPublicBilletFlag(publicBodyFlag);
								// New pieces go to the front, so the latest scan is shown first.
								piecelist.add(0, piece);
								// The adapter is rebuilt only if it is missing; otherwise it is
								// pointed at the list and refreshed.
								if (pieceAdapter == null) {
									pieceAdapter = new PieceListMessageAdapter(PieceActivity.this);
									pieceAdapter.setData(piecelist);
									list1.setAdapter(pieceAdapter);
								} else {
									pieceAdapter.setData(piecelist);
									pieceAdapter.notifyDataSetChanged();
								}
								
								// The toast and sound tell the user the barcode was uploaded.
								CustomToast.showToast(PieceActivity.this.getApplicationContext(), "上传成功", 2000);
					    		CommonUtil.playSound(PieceActivity.this);
					    		

								// Clearing and hiding the security-code row ends this barcode's
								// security step.
								edtSecurityCode.setText("");
								llSecurityCode.setVisibility(View.GONE);
								llSecurityLine.setVisibility(View.GONE);
								// Flag "1" with a label code opens WaterLabelCheckActivity
								// (request 103). Its result 104 unlocks the barcode field in
								// onActivityResult.
								if (checkFlag.equals("1") && !TextUtils.isEmpty(waterLabelCode)) {
									Intent intent = new Intent();
									Bundle b1 = new Bundle();
									b1.putString("WaterLabelCode", waterLabelCode);
									intent.putExtras(b1);
									intent.setClass(PieceActivity.this,
											WaterLabelCheckActivity.class);
									startActivityForResult(intent, 103);
								}
							} else {
								// A non-empty out_errMsg rejects the barcode.
								produceCodeIsValid = false;
								// out_missFlag "0" shows a plain error dialog. Any other value
								// opens MissingScanActivity with request 101, and its result 103
								// unlocks the barcode field.
								if(missFlag.equals("0")){
									CommonUtil.setDefault(2, PieceActivity.this.getApplicationContext());
									CommonUtil.showBarCodeAlertDialog(status7,outErrMsg, PieceActivity.this, barcode, null, null);
								} else{
									Intent intent = new Intent();
									Bundle b1 = new Bundle();
									b1.putString("msg", outErrMsg);
									b1.putString("missingFlag", missFlag);
									intent.putExtras(b1);
									intent.setClass(PieceActivity.this,
											MissingScanActivity.class);
									startActivityForResult(intent, 101);
								}

							}
						}
						// Refreshes the count on the save button whatever the outcome in the
						// Result array.
						bt2.setText("保存(" + piecelist.size() + ")");
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
					} else {
						produceCodeIsValid = false;
						CommonUtil.setDefault(2, PieceActivity.this
								.getApplicationContext());
						// A non-zero status shows the server message in a barcode dialog.
						CommonUtil.showBarCodeAlertDialog(status7,
								message7, PieceActivity.this, barcode, null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Adds the piece built by BarcodeRunnable in mode 1 on the main thread. It updates the
			// count, unlocks the barcode field for the next scan, hides the keyboard and collapses
			// the security-code row.
			case 4:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b4 = msg.getData();
				// The Piece arrives through the Bundle as a Serializable.
				Piece worknoPiece = (Piece) b4.getSerializable("piece");
				// Index 0 keeps the newest piece first, which the material-code check in
				// BarcodeRunnable relies on.
				piecelist.add(0, worknoPiece);

				if (pieceAdapter == null) {
					pieceAdapter = new PieceListMessageAdapter(PieceActivity.this);
					pieceAdapter.setData(piecelist);
					list1.setAdapter(pieceAdapter);
				} else {
					pieceAdapter.setData(piecelist);
					pieceAdapter.notifyDataSetChanged();
				}
	    			    		    			
				// The button text shows how many pieces the next save will send.
				bt2.setText("保存(" + piecelist.size() + ")");
				barcode.setEnabled(true);
				barcode.setText("");
				barcode.setFocusable(true);
				barcode.setFocusableInTouchMode(true);
				barcode.requestFocus();
				barcode.findFocus();
				barcode.setFilters(new InputFilter[] {new InputFilter() {	                
	            	@Override  
	            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
	                    return null;
	                }	        		  
	            }	 
		        });
				InputMethodManager im = (InputMethodManager)barcode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
				im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
				
				// The security-code row is hidden, because each barcode's security step ends when
				// its piece is added.
				llSecurityCode.setVisibility(View.GONE);
				llSecurityLine.setVisibility(View.GONE);
				ProcessDialogUtils.closeProgressDilog();
				break;
			// A single-barcode save succeeded, in mode 2 or through SecurityClick. The worker
			// built a copy of the list with the new piece at index 0. That copy replaces piecelist
			// here, so the list swap happens on the main thread.
			case 5:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				barcode.setEnabled(true);
				barcode.setText("");
				barcode.setFocusable(true);
				barcode.setFocusableInTouchMode(true);
				barcode.requestFocus();
				barcode.findFocus();
				barcode.setFilters(new InputFilter[] {new InputFilter() {	                
	            	@Override  
	            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
	                    return null;
	                }	        		  
	            }	 
		        });
				// Besides the list, the message carries the water-label code and its check flag
				// for the follow-up screen.
				Bundle b5 = msg.getData();
				String waterLabelCode = b5.getString("waterLabelCode");
				String checkFlag = b5.getString("checkFlag");
				// Unchecked cast. The worker put an ArrayList of pieces into the Bundle as a
				// Serializable.
				piecelist = (List<Piece>) b5.getSerializable("pieceList");

				if (pieceAdapter == null) {
					pieceAdapter = new PieceListMessageAdapter(PieceActivity.this);
					pieceAdapter.setData(piecelist);
					list1.setAdapter(pieceAdapter);
				} else {
					pieceAdapter.setData(piecelist);
					pieceAdapter.notifyDataSetChanged();
				}
				
				CustomToast.showToast(PieceActivity.this.getApplicationContext(), "上传成功", 2000);
	    		CommonUtil.playSound(PieceActivity.this);

				edtSecurityCode.setText("");
				llSecurityCode.setVisibility(View.GONE);
				llSecurityLine.setVisibility(View.GONE);
				// Same water-label follow-up as in case 3.
				if (checkFlag.equals("1") && !TextUtils.isEmpty(waterLabelCode)) {
					Intent intent = new Intent();
					Bundle b1 = new Bundle();
					b1.putString("WaterLabelCode", waterLabelCode);
					intent.putExtras(b1);
					intent.setClass(PieceActivity.this,
							WaterLabelCheckActivity.class);
					startActivityForResult(intent, 103);
				}
				
				break;
			// Sent by BarcodeRunnable in mode 2 with functionStatus 1, after the security code was
			// bound. It carries the same list as case 5 plus the bind reply under "result".
			case 6:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// The list update mirrors case 5.
				Bundle b6 = msg.getData();
				String waterLabelCode1 = b6.getString("waterLabelCode");
				String checkFlag1 = b6.getString("checkFlag");
				piecelist = (List<Piece>) b6.getSerializable("pieceList");

				if (pieceAdapter == null) {
					pieceAdapter = new PieceListMessageAdapter(PieceActivity.this);
					pieceAdapter.setData(piecelist);
					list1.setAdapter(pieceAdapter);
				} else {
					pieceAdapter.setData(piecelist);
					pieceAdapter.notifyDataSetChanged();
				}
				
				CustomToast.showToast(PieceActivity.this.getApplicationContext(), "上传成功", 2000);
	    		CommonUtil.playSound(PieceActivity.this);
				
				// Same water-label follow-up as cases 3 and 5.
				if (checkFlag1.equals("1") && !TextUtils.isEmpty(waterLabelCode1)) {
					Intent intent = new Intent();
					Bundle b1 = new Bundle();
					b1.putString("WaterLabelCode", waterLabelCode1);
					intent.putExtras(b1);
					intent.setClass(PieceActivity.this,
							WaterLabelCheckActivity.class);
					startActivityForResult(intent, 103);
				}
				
				// The bind reply is parsed last. A non-zero status shows a dialog, and status 0
				// resets the barcode and security-code inputs.
				String result9 = b6.getString("result");
				try {
					JSONObject jo9 = new JSONObject(result9);
					JSONObject jo10 = jo9.optJSONObject("d");
					int status10 = jo10.optInt("Status");
					String message10 = jo10.optString("Message");
					
					// The security-code field is cleared and unlocked before the status is
					// checked, so it is ready in both outcomes.
					edtSecurityCode.setText("");
					edtSecurityCode.setEnabled(true);
					edtSecurityCode.setFocusableInTouchMode(true);
					edtSecurityCode.setFilters(new InputFilter[] {new InputFilter() {	                
		            	@Override  
		            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
		                    return null;
		                }	        		  
		            }	 
			        });
					
					// The barcode dialog receives the barcode field, so the user can be returned
					// to it.
					if(status10 != 0) {
						CommonUtil.setDefault(2, PieceActivity.this.getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status10,message10, PieceActivity.this, barcode, null, null);
					}else{						
						barcode.setEnabled(true);
						barcode.setText("");
						barcode.setFocusable(true);
						barcode.setFocusableInTouchMode(true);
						barcode.requestFocus();
						barcode.findFocus();
						barcode.setFilters(new InputFilter[] {new InputFilter() {	                
			            	@Override  
			            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
			                    return null;
			                }	        		  
			            }	 
				        });
						
						edtSecurityCode.setText("");
						llSecurityCode.setVisibility(View.GONE);
						llSecurityLine.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Reply of GET_SECURIRY_CODE, sent by getSecurityCodeRunnable.
			case 7:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b7 = msg.getData();
				// On status 0 the SECURITYCODE of the first Data entry is written into the
				// security-code field, with the cursor at its end.
				String result = b7.getString("result");
				JSONObject jobj;
					try {
						jobj = new JSONObject(result);
						JSONObject dobj = jobj.getJSONObject("d");
						
						int status = dobj.optInt("Status");
						dobj.optString("Message");
						
						// The security-code field is focused and unlocked before parsing, so it is
						// editable whether or not a code was found.
						edtSecurityCode.setEnabled(true);
						edtSecurityCode.setFocusable(true);
						edtSecurityCode.setFocusableInTouchMode(true);
						edtSecurityCode.requestFocus();
						edtSecurityCode.findFocus();
						edtSecurityCode.setFilters(new InputFilter[] {new InputFilter() {	                
			            	@Override  
			            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
			                    return null;
			                }	        		  
			            }	 
				        });
						
						if(status == 0)
						{
							String result1 = dobj.optString("Result");
							JSONObject jobj1 = new JSONObject(result1);
							// Here Result is an object holding a Data array, unlike the array form
							// of the save replies. A missing Data key gives null and skips the
							// fill.
							JSONArray jarray = (JSONArray) jobj1.opt("Data");
							if (jarray != null && jarray.length() > 0) {
								JSONObject obj = jarray.optJSONObject(0);
								String securityCode = obj.optString("SECURITYCODE");
								
								edtSecurityCode.setText(securityCode);
								edtSecurityCode.setSelection(securityCode.length());
							}
						}
						
						// The barcode field is unlocked as well but does not take focus, which
						// stays on the security code.
						barcode.setEnabled(true);
						barcode.setFocusable(true);
						barcode.setFocusableInTouchMode(true);
						barcode.setFilters(new InputFilter[] {new InputFilter() {	                
			            	@Override  
			            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
			                    return null;
			                }	        		  
			            }	 
				        });
						
						// The keyboard is hidden after focus moves.
						InputMethodManager im1 = (InputMethodManager)barcode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
						im1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Main-thread handler for the two status checks. what 0 is the worker-number reply from
	 * UserRunnable. what 1 is the GetStatusByBarcode reply, which decides whether a barcode needs
	 * a security code or goes straight to BarcodeRunnable. The progress dialog is closed first in
	 * both cases.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(android.os.Message arg0) {
			super.handleMessage(arg0);
			String worknoResult = null, strcode = null;
			ProcessDialogUtils.closeProgressDilog();
			switch (arg0.what) {
			case 0:
				Bundle b = arg0.getData();
				worknoResult = b.getString("worknoResult");
				try {
					// getInt and getString throw when Status or Message is missing. The catch then
					// reports a JSON error through exceptionHandler.
					JSONObject j = new JSONObject(worknoResult);
					JSONObject jo = (JSONObject) j.opt("d");
					int status = jo.getInt("Status");
					String message = jo.getString("Message");
					// Status 0 means the check ran. Result holds an object whose ErrMsg says
					// whether the number was accepted.
					if (status == 0) {
						String result = jo.optString("Result");
						JSONObject p5 = new JSONObject(result);
						outErrMsg = p5.optString("ErrMsg");
						// ErrMsg equal to the text "null", meaning JSON null as rendered by
						// optString, marks the number as accepted. Any other text, including an
						// empty string, is treated as a rejection message.
						if (outErrMsg.equals("null")) {
							barcode.setEnabled(true);
							barcode.setText("");
							barcode.setFocusable(true);
							barcode.setFocusableInTouchMode(true);
							barcode.requestFocus();
							barcode.findFocus();
							barcode.setFilters(new InputFilter[] {new InputFilter() {	                
				            	@Override  
				            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
				                    return null;
				                }	        		  
				            }	 
					        });
							// The worker's id, code and name are stored for each later Piece and
							// single-entry save.
							userID1 = p5.getString("UserID");
							userCode1 = p5.getString("UserCode");
							userName1 = p5.getString("UserName");
							userCodeIsValid = true;
							// The worker thread has finished its job, so its looper is stopped.
							if (mHandler != null) {
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
							InputMethodManager im = (InputMethodManager) met
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						} else {
							if (mHandler != null) {
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
							// On rejection, mode 1 clears and unlocks the worker-number field for
							// a new entry. In mode 2 the number comes from the login and stays as
							// it is.
							userCodeIsValid = false;
							if (collectType == 1) {
								met.setEnabled(true);
								met.setText("");
								met.setFocusable(true);
								met.setFocusableInTouchMode(true);
								met.requestFocus();
								met.findFocus();
								// An empty filter array removes all filters, with the same effect
								// as the accept-all filter used elsewhere.
								met.setFilters(new InputFilter[0]);
							}
							CommonUtil.setDefault(2, PieceActivity.this
									.getApplicationContext());
							CommonUtil.showWorkNoAlertDialog(status,
									outErrMsg, PieceActivity.this, met, barcode, null, null,collectType);
						}
					} else {
						// A non-zero status also marks the number as not accepted and shows the
						// server message.
						userCodeIsValid = false;
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.setDefault(2, PieceActivity.this
								.getApplicationContext());
						CommonUtil.showWorkNoAlertDialog(status,
								message, PieceActivity.this, met, barcode, null, null,collectType);
					}
				} catch (Exception e) {
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e.printStackTrace();
					// Parse errors go to exceptionHandler case 1, which resets the worker-number
					// field in mode 1 and the barcode field.
					Message m = new Message();
					m.what = 1;
					Bundle eb = new Bundle();
					eb.putString("message", "json数据异常");
					m.setData(eb);
					exceptionHandler.sendMessage(m);
				}
				break;
			case 1:
				Bundle b1_2 = arg0.getData();
				worknoResult = b1_2.getString("worknoResult");
				strcode = b1_2.getString("barcode");
				// The status thread is stopped before parsing, because either outcome below starts
				// a new thread or ends the flow.
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				try {
					JSONObject j = new JSONObject(worknoResult);
					JSONObject jo = (JSONObject) j.opt("d");
					int status = jo.getInt("Status");
					jo.getString("Message");
					
					// function stays 0 when the status call fails, so the barcode then takes the
					// plain route. Otherwise STATUS from the first data entry decides.
					int function=0;
					if (status == 0) {
						String result = jo.optString("Result");
						JSONObject result1 = new JSONObject(result);
						// getJSONArray and getJSONObject throw when data is missing or empty,
						// which leads to the catch below.
						JSONArray jsonArray = result1.getJSONArray("data");
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						function = jsonObject.optInt("STATUS");
					}
					functionStatus = function;
					
					// Status 0 needs no security code. The worker number must be present and
					// validated; otherwise the user is sent back to that field, and break leaves
					// the switch without a request.
					if(function == 0){
						LogToFile.v("function=0",  "GetStatusByBarcode");
						llSecurityCode.setVisibility(View.GONE);
						llSecurityLine.setVisibility(View.GONE);
						
						// Reads the field itself rather than the stored code, so a cleared field
						// stops the scan.
						if (TextUtils.isEmpty(met.getText().toString())) {
							CustomToast.showToast(
									PieceActivity.this.getApplicationContext(), "生产工号不能为空",
									2000);
							met.setEnabled(true);
							met.setFocusable(true);
							met.setFocusableInTouchMode(true);
							met.requestFocus();
							met.findFocus();
							met.setFilters(new InputFilter[] {new InputFilter() {	                
				            	@Override  
				            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
				                    return null;
				                }	        		  
				            }	 
					        });
							LogToFile.v("TextUtils.isEmpty(workno)",  " return");
							break;
						} else {
							// A number that was typed but not yet accepted blocks the scan, with a
							// hint to press Enter in the worker-number field.
							if (!userCodeIsValid) {
								ProcessDialogUtils.closeProgressDilog();
								CustomToast.showToast(PieceActivity.this
										.getApplicationContext(),
										"请在生产工号输入框内按回车键验证生产工号", 2000);
								met.setEnabled(true);
								met.setFocusable(true);
								met.setFocusableInTouchMode(true);
								met.requestFocus();
								met.findFocus();
								met.setFilters(new InputFilter[] {new InputFilter() {	                
					            	@Override  
					            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
					                    return null;
					                }	        		  
					            }	 
						        });
								LogToFile.v("!userCodeIsValid",  " return");
								break;
							} else {
								// The barcode field is locked while the lookup runs. handler3 case
								// 4 or exceptionHandler unlocks it.
								barcode.setEnabled(false);
								barcode.setFocusable(false);
								barcode.setFilters(new InputFilter[] { new InputFilter() {	                
					            	@Override  
					            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
					                    return (source.length() < 1) ? dest.subSequence(dstart, dend) : "";  	                   
					                }	        		  
					            }	 
						        });
								
								// In mode 2 each barcode is saved alone, so the list only shows
								// the last result and is cleared before the next one.
								if ( collectType == 2) {
									if (piecelist != null && piecelist.size() > 0) {
										piecelist.removeAll(piecelist);
										if (pieceAdapter != null) {
											pieceAdapter.notifyDataSetChanged();
										}
									}
								}
								
								
								// For nodeType other than 3, duplicates are checked here against
								// the scanned text. For nodeType 3, BarcodeRunnable checks the
								// out_barcode the server returns instead.
								if(nodeType !=3){
									if (piecelist.size() >0) {
										// A true result is treated as a duplicate. The field is
										// cleared and the repeat is reported, as a dialog in mode
										// 2 or a toast in mode 1.
										boolean repeated = Removeduplicate.removeBarCode(strcode, piecelist);
										if (repeated) {
											ProcessDialogUtils.closeProgressDilog();
											barcode.setEnabled(true);
											barcode.setText("");
											barcode.setFocusable(true);
											barcode.setFocusableInTouchMode(true);
											barcode.requestFocus();
											barcode.findFocus();
											barcode.setFilters(new InputFilter[] {new InputFilter() {	                
								            	@Override  
								            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
								                    return null;
								                }	        		  
								            }	 
									        });
											CommonUtil.setDefault(2, PieceActivity.this.getApplicationContext());
											if (collectType == 2) {
												CommonUtil.showRepeatDialog("条码"
														+ strcode + "重复",
														PieceActivity.this);
											} else if (collectType == 1) {
												CustomToast.showToast(
														PieceActivity.this
																.getApplicationContext(),
														"条码" + strcode + "重复", 2000);
											}
											ProcessDialogUtils.closeProgressDilog();
											LogToFile.v("b2",  " return");
											break;
										}
									}
								}
								
								// A plate limit stops a scan once the list already holds plateNum
								// pieces. For example, with plateNum 10, a 10th piece in the list
								// blocks the next scan and the over-limit dialog is shown, while 9
								// pieces let it through.
								if (collectType == 1 && nodeType == 3 && plateNum > 0 && piecelist.size() == plateNum) {
									CommonUtil.setDefault(2, PieceActivity.this.getApplicationContext());
									CommonUtil.showBarCodeAlertDialog(0,"超过装板数量【"+plateNum+"】", PieceActivity.this, barcode, null, null);
									ProcessDialogUtils.closeProgressDilog();
									LogToFile.v("collectType", "== 1 or nodeType == 3  return");
									break;
								}else{								
									// A new progress dialog covers the lookup that BarcodeRunnable
									// runs.
									ProcessDialogUtils.showProcessDialog(PieceActivity.this);
									thread = null;
									thread = new HandlerThread("BarCoderThread",Thread.NORM_PRIORITY);
									thread.start();
									mHandler = null;
									mHandler = new Handler(thread.getLooper());
									// securityCode here is the field last set by onActivityResult,
									// not the current text of the security-code input.
									BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
											strcode, securityCode, obj);
									mHandler.post(barcodeRunnable);
								}
							}
						}
					}else if (function == 1 || function == 2) {
						llSecurityCode.setVisibility(View.VISIBLE);
						llSecurityLine.setVisibility(View.VISIBLE);
						
						edtSecurityCode.postDelayed(new Runnable() {
				            @Override
				            public void run() {
				            	edtSecurityCode.setEnabled(true);
								edtSecurityCode.setFocusable(true);
								edtSecurityCode.setFocusableInTouchMode(true);
								edtSecurityCode.requestFocus();
								edtSecurityCode.findFocus();
								edtSecurityCode.setFilters(new InputFilter[] {new InputFilter() {	                
					            	@Override  
					            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
					                    return null;
					                }	        		  
					            }	 
						        });				    
				            }
				        }, 100);				
					}
					LogToFile.v("function=1  or ==2",  "GetStatusByBarcode");
				} catch (Exception e) {
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					LogToFile.e("Exception",  e.getMessage());
					e.printStackTrace();
					Message m = new Message();
					Bundle errBundle = new Bundle();
					errBundle.putString("message", "请检测网络连接");
					m.setData(errBundle);
					m.what = 1;
					exceptionHandler.sendMessage(m);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Main-thread handler for error replies from the workers. Every case closes the dialog and
	 * stops the worker looper. Case 0 toasts and unlocks the barcode. Case 1 also resets the
	 * worker number in mode 1. Case 2 shows a status dialog, case 3 clears the list and shows a
	 * barcode dialog, and case 4 opens MissingScanActivity.
	 */
	private Handler exceptionHandler = new Handler() {
		public void handleMessage(Message arg) {
			super.handleMessage(arg);
			Bundle b;
			switch (arg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				b = arg.getData();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// The message is built by the worker, for example a duplicate-barcode notice or a
				// connection error text.
				String message = b.getString("message");
				CommonUtil.setDefault(2, PieceActivity.this
						.getApplicationContext());
				// A long system Toast is used here instead of CustomToast, so the message stays on
				// screen longer.
				Toast.makeText(PieceActivity.this
						.getApplicationContext(), message, Toast.LENGTH_LONG)
						.show();
				barcode.setEnabled(true);
				barcode.setText("");
				barcode.setFocusable(true);
				barcode.setFocusableInTouchMode(true);
				barcode.requestFocus();
				barcode.findFocus();
				barcode.setFilters(new InputFilter[] {new InputFilter() {	                
	            	@Override  
	            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
	                    return null;
	                }	        		  
	            }	 
		        });
				// The security-code row is cleared and hidden, so the next barcode starts without
				// one.
				edtSecurityCode.setText("");
				llSecurityCode.setVisibility(View.GONE);
				llSecurityLine.setVisibility(View.GONE);
				
				break;
			case 1:	
				ProcessDialogUtils.closeProgressDilog();
				b = arg.getData();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String messages = b.getString("message");
				CommonUtil.setDefault(2, PieceActivity.this
						.getApplicationContext());
				CustomToast.showToast(PieceActivity.this
						.getApplicationContext(), messages, 2000);
				
				// Only mode 1 has a typed worker number to reset. In mode 2 it stays fixed.
				if (collectType == 1) {
					met.setEnabled(true);
					met.setText("");
					met.setFocusable(true);
					met.setFocusableInTouchMode(true);
					met.requestFocus();
					met.findFocus();
					met.setFilters(new InputFilter[] {new InputFilter() {	                
		            	@Override  
		            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
		                    return null;
		                }	        		  
		            }	 
			        });
				}				
				barcode.setEnabled(true);
				barcode.setText("");
				barcode.setFocusable(true);
				barcode.setFocusableInTouchMode(true);
				barcode.requestFocus();
				barcode.findFocus();
				barcode.setFilters(new InputFilter[] {new InputFilter() {	                
	            	@Override  
	            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
	                    return null;
	                }	        		  
	            }	 
		        });
				
				edtSecurityCode.setText("");
				llSecurityCode.setVisibility(View.GONE);
				llSecurityLine.setVisibility(View.GONE);
				break;
			// Rejection with a status and message from a lookup, setting, material or save call.
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// During a security-code flow the security-code field is cleared and unlocked
				// along with the barcode field. The row itself is hidden again at the end of this
				// case.
				if(functionStatus == 1 || functionStatus == 2){	
					edtSecurityCode.setEnabled(true);
					edtSecurityCode.setText("");
					edtSecurityCode.setFocusable(true);
					edtSecurityCode.setFocusableInTouchMode(true);
					edtSecurityCode.requestFocus();
					edtSecurityCode.findFocus();
					edtSecurityCode.setFilters(new InputFilter[] {new InputFilter() {	                
		            	@Override  
		            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
		                    return null;
		                }	        		  
		            }	 
			        });	
					barcode.setText("");
					barcode.setEnabled(true);
					barcode.setFocusableInTouchMode(true);
					barcode.setFocusable(true);
					barcode.requestFocus();
					barcode.findFocus();
					barcode.setFilters(new InputFilter[] {new InputFilter() {	                
		            	@Override  
		            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
		                    return null;
		                }	        		  
		            }	 
			        });	
				}else {
					barcode.setText("");
					barcode.setEnabled(true);
					barcode.setFocusableInTouchMode(true);
					barcode.setFocusable(true);
					barcode.requestFocus();
					barcode.findFocus();
					barcode.setFilters(new InputFilter[] {new InputFilter() {	                
		            	@Override  
		            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
		                    return null;
		                }	        		  
		            }	 
			        });	
				}
				
				b = arg.getData();
				// Status and Message come from the worker's Bundle. A missing Status reads as 0.
				int status = b.getInt("Status");
				String mmessage = b.getString("Message");
				CommonUtil.setDefault(2, PieceActivity.this
						.getApplicationContext());
				CommonUtil.showAlertDialog(status, mmessage,
						PieceActivity.this);
				
				edtSecurityCode.setText("");
				llSecurityCode.setVisibility(View.GONE);
				llSecurityLine.setVisibility(View.GONE);
				break;

			// The list is cleared after this rejection.
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				b = arg.getData();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				int status3 = b.getInt("Status");
				String mmessage3 = b.getString("Message");
				// The dialog is shown only when the list had items. With an empty list this case
				// just hides the security-code row.
				if(piecelist != null && piecelist.size() > 0){
					piecelist.removeAll(piecelist);
					if (pieceAdapter != null) {
						pieceAdapter.notifyDataSetChanged();
					}
					CommonUtil.setDefault(2, PieceActivity.this.getApplicationContext());
					CommonUtil.showBarCodeAlertDialog(status3, mmessage3, PieceActivity.this, barcode, null, null);			
				}
				
				edtSecurityCode.setText("");
				llSecurityCode.setVisibility(View.GONE);
				llSecurityLine.setVisibility(View.GONE);
				break;
				
			// Opens MissingScanActivity with the server message and miss flag (request 101). Its
			// result 103 unlocks the barcode field.
			case 4:
				ProcessDialogUtils.closeProgressDilog();
				b = arg.getData();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String missFlag = b.getString("missingFlag");
				String mmessage4 = b.getString("Message");
				Intent intent = new Intent();
				Bundle b1 = new Bundle();
				b1.putString("msg", mmessage4);
				b1.putString("missingFlag", missFlag);
				intent.putExtras(b1);
				intent.setClass(PieceActivity.this,MissingScanActivity.class);
				startActivityForResult(intent, 101);
				
				edtSecurityCode.setText("");
				llSecurityCode.setVisibility(View.GONE);
				llSecurityLine.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * Looks up one barcode on a worker thread. In mode 1 it builds a Piece for the batch; in mode
	 * 2 it saves the barcode at once. Outcomes go out as messages: handler3 case 4 adds a piece,
	 * cases 5 and 6 replace the list, and exceptionHandler receives errors and duplicates.
	 */
	private class BarcodeRunnable implements Runnable {
		String barcode = "";
		String securityCode = "";
		Object obj;

		public BarcodeRunnable(String barcode,String securityCode, Object obj) {
			super();
			this.barcode = barcode;
			this.securityCode = securityCode;
			this.obj = obj;
		}

		@Override
		public void run() {
			// Holds the same lock as SavePieceRunnable, since both rebuild the shared request and
			// piece fields.
			synchronized (obj) {
				try {
					// Mode 1 asks BAR_CODE_VALID for the barcode's detail without saving it.
					if (collectType == 1) {
						jsonObject = new JSONObject();
						jsonObject.put("accountCode", accountCode);
						jsonObject.put("userCode", piece_userCode);
						jsonObject.put("userPassword", userPassword);
						jsonObject.put("sessionKey", sessionKey);
						jsonObject.put("procedureID", proId);
						jsonObject.put("barcode", barcode);

						client = null;
						client = new WebClient();
						// The reply text is parsed right here on the worker, and a connection
						// failure ends in the general catch.
						String result = client.doPost("http://"+ ServerAddress_ip+ ":"+ ServerAddress_duankou+ Constants.BAR_CODE_VALID,
								jsonObject.toString(), "application/json");
						JSONObject j1;
						Message msg;
						
						j1 = new JSONObject(result);
						JSONObject jobj = (JSONObject) j1.opt("d");
						int status = jobj.optInt("Status");
						String message = jobj.optString("Message");
						// Status 0 means the lookup ran. The first Result entry then holds
						// out_errMsg and the goods detail.
						if (status == 0) {
                         String result1 = jobj.optString("Result");
							
							JSONArray p2 = new JSONArray(result1);
							JSONObject p5 = (JSONObject) p2.get(0);
							outErrMsg = p5.getString("out_errMsg");
							String missFlag = p5.optString("out_missFlag");
							// A non-empty out_errMsg rejects the barcode. out_missFlag "0" gives a
							// status dialog (what 2), and any other value gives the missing-scan
							// screen (what 4).
							if (!TextUtils.isEmpty(outErrMsg)) {
								if(missFlag.equals("0")){
									Bundle bundle = new Bundle();
									bundle.putInt("Status", status);
									bundle.putString("Message", outErrMsg);							
									msg = new Message();
									msg.what = 2;
									msg.setData(bundle);
									exceptionHandler.sendMessage(msg);
								} else{
									Bundle bundle = new Bundle();
									bundle.putString("missingFlag", missFlag);
									bundle.putString("Message", outErrMsg);								
									msg = new Message();
									msg.what = 4;
									msg.setData(bundle);
									exceptionHandler.sendMessage(msg);
								}

							} else {
								String outbarcode = p5.getString("out_barcode");
								// For nodeType 3 with pieces already collected, the server's
								// out_barcode is checked for duplicates before the piece is built.
								if (nodeType == 3 && piecelist.size() >0) {
									boolean b = Removeduplicate.removeBarCode(outbarcode, piecelist);
									if (b) {
										// A duplicate goes to exceptionHandler case 0, which shows
										// the message and unlocks the barcode field.
										Bundle b2 = new Bundle();
										b2.putString("message", "条码"
												+ outbarcode + "重复");
										msg = new Message();
										msg.what = 0;
										msg.setData(b2);
										exceptionHandler.sendMessage(msg);
									} else {
										// A new Piece with the worker identity is made only while
										// the number is valid; otherwise the previous object is
										// filled again.
										if (userCodeIsValid) {
											piece = null;
											piece = new Piece();
											piece.setUserId(userID1);
											piece.setUserCode(userCode1);
											piece.setUserName(userName1);
										}
										produceCodeIsValid = true;

										String logoId = p5.optString("out_logoID");
									    String logoCode = p5.optString("out_logoCode");
									    piece.setLogoCode(logoCode);
									    piece.setLogoId(logoId);
									    
										String logoName = p5.optString("out_logoName");
										
										piece.setLogoName(logoName);

										// The goods model and plate limit from the reply are
										// stored on the piece.
										String goodsModelForCheck = p5.optString("GOODSMODELforCheck");
										String plateLimitNum = p5.optString("PlateLimitNum");
										piece.setPlateLimitNum(plateLimitNum);
										piece.setGoodsModel(goodsModelForCheck);
										
										// getString throws when out_goodsID, out_goodsCode or
										// out_goodsName is missing, which ends in the JSON catch.
										out_goodsID = p5.getString("out_goodsID");
										out_logoID = p5.optString("out_logoID");
										piece.setGoodsId(out_goodsID);
										out_goodsCode = p5.getString("out_goodsCode");
										piece.setGoodsCode(out_goodsCode);
										out_goodsName = p5.getString("out_goodsName");
										piece.setGoodsName(out_goodsName);
										piece.setBarCode(outbarcode);
										String groutingNum = p5.optString("out_groutingNum");
										String mouldCode = p5.optString("out_mouldCode");
										String groutingDate = p5.optString("out_groutingdate");
										String groutingcode = p5.optString("out_groutingUserCode");
										String publicBodyFlag = p5.optString("out_ispublicbody");
										String trademarkName = p5.optString("out_logoName");
										String out_MaterialCode = p5.optString("out_MaterialCode");
										piece.setOutMaterialCode(out_MaterialCode);
										piece.setTrademarkName(trademarkName);
										piece.setGroutingUserCode(groutingcode);
										piece.setMouldNo(mouldCode);
										if (!groutingNum.equals("null"))
											piece.setGroutingNum(Integer
													.parseInt(groutingNum));
										if (!TextUtils.isEmpty(groutingDate)) {
											if (groutingDate.contains("/")) {
												groutingDate = CommonUtil
														.dateStringConverter(groutingDate);
											} else if (groutingDate
													.contains("-")) {
												groutingDate = CommonUtil
														.commonDateConverter(groutingDate);
											}
											piece.setGroutingDate(groutingDate);
										} else {
											piece.setGroutingDate("");
										}
										piece.setPublicBilletFlag(publicBodyFlag);
										
										// The first piece of a batch fetches the loading settings
										// through DoAction, with module FinishedLoadingCar and
										// action GetSetting and the piece's logo and goods ids. A
										// non-zero status shows a dialog, and the return stops
										// before the piece is sent.
										if(piecelist !=null && piecelist.size() ==0){
											jsonObject = new JSONObject();
											jsonObject.put("accountCode", accountCode);
											jsonObject.put("userCode", piece_userCode);
											jsonObject.put("userPassword", userPassword);
											jsonObject.put("sessionKey", sessionKey);
											jsonObject.put("procedureID", proId);
											jsonObject.put("barcode", barcode);
											jsonObject.put("module", "FinishedLoadingCar");
											jsonObject.put("action", "GetSetting");
											
											JSONObject data = new JSONObject();
											data.put("logoID", out_logoID);
											data.put("GoodsID", out_goodsID);
											// jsonData holds the inner object as JSON text, not as
											// a nested object.
											jsonObject.put("jsonData", data.toString());					
										    client = null;
									        client = new WebClient();
											String result5 =client.doPost("http://" + ServerAddress_ip + ":"+ ServerAddress_duankou+ Constants.serverAction +"/DoAction", jsonObject.toString(), "application/json");

											JSONObject jsonObject5 = new JSONObject(result5);
											JSONObject json6 = (JSONObject) jsonObject5.opt("d");
											int status6 = json6.optInt("Status");
									        String message6 = json6.optString("Message");
									        if (status6 != 0) {
									        	Bundle bundle = new Bundle();
												bundle.putInt("Status", status6);
												bundle.putString("Message", message6);
												
												msg = new Message();
												msg.what = 2;
												msg.setData(bundle);
												exceptionHandler.sendMessage(msg);
												// Returning here ends run, so this barcode is not
												// added.
												return;
									        }
									        String result6 = json6.optString("Result");
									        
									        JSONObject js7 = new JSONObject(result6);
									        spm_011 = js7.optString("S_PM_011");
									        spm_012 = js7.optString("S_PM_012");
									        spm_013 = js7.optString("S_PM_013");
									        // A plate limit applies only when both flags are "1",
									        // and the board-code field then picks the count. For
									        // example, PlatelitNum 20 and PlatelitNumNew 24 give
									        // plateNum 20 with an empty board code and 24 with a
									        // code. Otherwise plateNum is 0 and no limit applies.
									        if (spm_012.equals("1") && spm_013.equals("1")) {
												plateNumOld = js7.optInt("PlatelitNum");
												plateNumNew = js7.optInt("PlatelitNumNew");
												if ("".equals(edtBoardCode.getText().toString().trim().trim().replaceAll("\\n", ""))) {
													plateNum = plateNumOld;
												} else {
													plateNum = plateNumNew;
												}
											} else {
												plateNum = 0;
											}
										}else if(piecelist != null && piecelist.size()>0 ){
											// Later pieces must share the material code of the
											// newest piece in the list. A mismatch aborts with a
											// dialog naming both codes.
											Piece piece = piecelist.get(0);
											String outLogoId = piece.getLogoId();
											String outLogoName = piece.getLogoName();
											String outMaterialCode = piece.getOutMaterialCode();
											String outGoodsModel = piece.getGoodsModel();
											String outGoodsCode = piece.getGoodsCode();
											if(!out_MaterialCode.equals(outMaterialCode)){
												Bundle bundle = new Bundle();
												bundle.putInt("Status", 0);
												bundle.putString("Message", "此产品【"+outbarcode+"】的物料编码【"+out_MaterialCode+"】与此批次物料编码【"+outMaterialCode+"】不同，不能进行该操作。");						
												msg = new Message();
												msg.what = 2;
												msg.setData(bundle);
												exceptionHandler.sendMessage(msg);
												return;
											}
										}
										
										// The piece crosses to the main thread in a Bundle, and
										// handler3 case 4 adds it.
										Message m5 = new Message();
										m5.what = 4;
										Bundle b5 = new Bundle();
										b5.putSerializable("piece", piece);
										m5.setData(b5);
										handler3.sendMessage(m5);
									}
								} else {
									if (userCodeIsValid) {
										piece = null;
										piece = new Piece();
										piece.setUserId(userID1);
										piece.setUserCode(userCode1);
										piece.setUserName(userName1);
									}
									produceCodeIsValid = true;

									String logoId = p5.optString("out_logoID");
									String logoCode = p5.optString("out_logoCode");
									piece.setLogoCode(logoCode);
									piece.setLogoId(logoId);
									String logoName = p5.optString("out_logoName");
									
									piece.setLogoName(logoName);

									String goodsModelForCheck = p5.optString("GOODSMODELforCheck");
									String plateLimitNum = p5.optString("PlateLimitNum");
									piece.setPlateLimitNum(plateLimitNum);
									piece.setGoodsModel(goodsModelForCheck);
									
									out_goodsID = p5.getString("out_goodsID");
									out_logoID = p5.optString("out_logoID");
									piece.setGoodsId(out_goodsID);
									out_goodsCode = p5.getString("out_goodsCode");
									piece.setGoodsCode(out_goodsCode);
									out_goodsName = p5.getString("out_goodsName");
									piece.setGoodsName(out_goodsName);
									piece.setBarCode(outbarcode);
									String groutingNum = p5.optString("out_groutingNum");
									String mouldCode = p5.optString("out_mouldCode");
									String groutingDate = p5.optString("out_groutingdate");
									String groutingcode = p5.optString("out_groutingUserCode");
									String publicBodyFlag = p5.optString("out_ispublicbody");
									String trademarkName = p5.optString("out_logoName");
									String out_MaterialCode = p5.optString("out_MaterialCode");
									piece.setOutMaterialCode(out_MaterialCode);
									piece.setTrademarkName(trademarkName);
									piece.setGroutingUserCode(groutingcode);
									piece.setMouldNo(mouldCode);
									if (!groutingNum.equals("null"))
										piece.setGroutingNum(Integer.parseInt(groutingNum));
									if (!TextUtils.isEmpty(groutingDate)) {
										if (groutingDate.contains("/")) {
											groutingDate = CommonUtil
													.dateStringConverter(groutingDate);
										} else if (groutingDate
												.contains("-")) {
											groutingDate = CommonUtil
													.commonDateConverter(groutingDate);
										}
										piece.setGroutingDate(groutingDate);
									} else {
										piece.setGroutingDate("");
									}
									piece.setPublicBilletFlag(publicBodyFlag);
									
									// Same GetSetting call and plate-count choice as above,
									// limited to the first piece when nodeType is 3.
									if(piecelist !=null && piecelist.size() ==0 && nodeType==3){
										jsonObject = new JSONObject();
										jsonObject.put("accountCode", accountCode);
										jsonObject.put("userCode", piece_userCode);
										jsonObject.put("userPassword", userPassword);
										jsonObject.put("sessionKey", sessionKey);
										jsonObject.put("procedureID", proId);
										jsonObject.put("barcode", barcode);
										jsonObject.put("module", "FinishedLoadingCar");
									    jsonObject.put("action", "GetSetting");
										
										JSONObject data = new JSONObject();
										data.put("logoID", out_logoID);
										data.put("GoodsID", out_goodsID);
										jsonObject.put("jsonData", data.toString());				
										client = null;
								        client = new WebClient();
								        String result5 =client.doPost("http://" + ServerAddress_ip + ":"+ ServerAddress_duankou+ Constants.serverAction +"/DoAction", jsonObject.toString(), "application/json");
								        JSONObject jsonObject5 = new JSONObject(result5);
										JSONObject json6 = (JSONObject) jsonObject5.opt("d");
										int status6 = json6.optInt("Status");
								        String message6 = json6.optString("Message");
								        if (status6 != 0) {
								        	Bundle bundle = new Bundle();
											bundle.putInt("Status", status6);
											bundle.putString("Message", message6);
											
											msg = new Message();
											msg.what = 2;
											msg.setData(bundle);
											exceptionHandler.sendMessage(msg);
											return;
								        }
								        String result6 = json6.optString("Result");
								        
								        JSONObject js7 = new JSONObject(result6);
								        spm_011 = js7.optString("S_PM_011");
								        spm_012 = js7.optString("S_PM_012");
								        spm_013 = js7.optString("S_PM_013");
								        if (spm_012.equals("1") && spm_013.equals("1")) {
											plateNumOld = js7.optInt("PlatelitNum");
											plateNumNew = js7.optInt("PlatelitNumNew");
											if ("".equals(edtBoardCode.getText().toString().trim().trim().replaceAll("\\n", ""))) {
												plateNum = plateNumOld;
											} else {
												plateNum = plateNumNew;
											}
										} else {
											plateNum = 0;
										}
									}else if(piecelist != null && piecelist.size()>0 && nodeType==3 ){
										Piece piece = piecelist.get(0);
										String outLogoId = piece.getLogoId();
										String outLogoName = piece.getLogoName();
										String outMaterialCode = piece.getOutMaterialCode();
										String outGoodsModel = piece.getGoodsModel();
										String outGoodsCode = piece.getGoodsCode();
										if(!out_MaterialCode.equals(outMaterialCode)){
											Bundle bundle = new Bundle();
											bundle.putInt("Status", 0);
											bundle.putString("Message", "此产品【"+outbarcode+"】的物料编码【"+out_MaterialCode+"】与此批次物料编码【"+outMaterialCode+"】不同，不能进行该操作。");						
											msg = new Message();
											msg.what = 2;
											msg.setData(bundle);
											exceptionHandler.sendMessage(msg);
											return;
										}
									}
									
									Message m5 = new Message();
									m5.what = 4;
									Bundle b5 = new Bundle();
									b5.putSerializable("piece", piece);
									m5.setData(b5);
									handler3.sendMessage(m5);								
								}
							}
						} else {
							// A non-zero lookup status is shown with the server message.
							Bundle bundle = new Bundle();
							bundle.putInt("Status", status);
							bundle.putString("Message", message);
							msg = new Message();
							msg.what = 2;
							msg.setData(bundle);
							exceptionHandler.sendMessage(msg);
						}
					} else if (collectType == 2) {
						jsonObject = new JSONObject();
						jsonObject.put("accountCode", accountCode);
						jsonObject.put("userCode", piece_userCode);
						jsonObject.put("userPassword", userPassword);
						jsonObject.put("sessionKey", sessionKey);
						jsonObject.put("procedureID", proId);
						JSONArray productionDataEntitys = new JSONArray(); 
						JSONObject jsonobj = new JSONObject();
						// userID1 must parse as a long. It is set only by an accepted
						// worker-number check.
						jsonobj.put("UserID", Long.parseLong(userID1));
						jsonobj.put("UserCode", userCode1);
						jsonobj.put("UserName", userName1);
						jsonobj.put("Barcode", barcode);
						productionDataEntitys.put(jsonobj);						
						jsonObject.put("productionDataEntitys",productionDataEntitys);
						
						client = null;
						client = new WebClient();
						String result6 = client.doPost("http://"+ ServerAddress_ip+ ":"+ ServerAddress_duankou+ Constants.ADD_WORK_PIECE, 
								jsonObject.toString(),"application/json");
						
						JSONObject jo6 = new JSONObject(result6);
						JSONObject jo7 = jo6.optJSONObject("d");
						int status7 = jo7.optInt("Status");
						String message7 = jo7.optString("Message");
						// Status 0 with an empty out_errMsg in the first entry means the barcode
						// was saved.
						if (status7 == 0) {
							String result7 = jo7.optString("Result");
							LogToFile.v("202202017result7","我进来了"+result7);
							JSONArray jarray7 = new JSONArray(result7);
							if (jarray7 != null && jarray7.length() > 0) {
								JSONObject jo8 = jarray7.optJSONObject(0);
								String outErrMsg = jo8.optString("out_errMsg");
								String missFlag = jo8.optString("out_missFlag");
								// The piece is built from the save reply, with the same fields as
								// the lookup path.
								if (TextUtils.isEmpty(outErrMsg)) {
									if (userCodeIsValid) {
										piece = null;
										piece = new Piece();
										piece.setUserId(userID1);
										piece.setUserCode(userCode1);
										piece.setUserName(userName1);
									}
									produceCodeIsValid = true;							
									out_goodsID = jo8.optString("out_goodsID");
									out_logoID = jo8.optString("out_logoID");
									piece.setGoodsId(out_goodsID);
									out_goodsCode = jo8.optString("out_goodsCode");
									piece.setGoodsCode(out_goodsCode);
									out_goodsName = jo8.optString("out_goodsName");
									piece.setGoodsName(out_goodsName);
									String outbarcode = jo8.optString("out_barcode");
									piece.setBarCode(outbarcode);
									String groutingNum = jo8.optString("out_groutingNum");
									String mouldCode = jo8.optString("out_mouldCode");
									String groutingDate = jo8.optString("out_groutingdate");
									String groutingcode = jo8.optString("out_groutingUserCode");
									String publicBodyFlag = jo8.optString("out_ispublicbody");
									String trademarkName = jo8.optString("out_logoName");
									String waterLabelCode = jo8.optString("out_WaterLabelCode");
									String checkFlag = jo8.optString("out_CodeCheckFlag");
									String out_MaterialCode = jo8.optString("out_MaterialCode");
									piece.setOutMaterialCode(out_MaterialCode);
									piece.setTrademarkName(trademarkName);
									piece.setGroutingUserCode(groutingcode);
									piece.setMouldNo(mouldCode);
									if (!groutingNum.equals("null"))
										piece.setGroutingNum(Integer.parseInt(groutingNum));
									if (!TextUtils.isEmpty(groutingDate)) {
										if (groutingDate.contains("/")) {
											groutingDate = CommonUtil.dateStringConverter(groutingDate);
										} else if (groutingDate.contains("-")) {
											groutingDate = CommonUtil.commonDateConverter(groutingDate);
										}
										piece.setGroutingDate(groutingDate);
									} else {
										piece.setGroutingDate("");
									}
									piece.setPublicBilletFlag(publicBodyFlag);
									// A copy of the list with the new piece in front is sent to
									// the main thread, instead of changing piecelist from this
									// thread.
									List<Piece> newList = new ArrayList<Piece>(piecelist);
									newList.add(0, piece);																												
									Message m = new Message();
									m.what = 5;
									Bundle b5 = new Bundle();
									b5.putString("waterLabelCode", waterLabelCode);
									b5.putString("checkFlag", checkFlag);
									b5.putSerializable("pieceList", (Serializable) newList);
									m.setData(b5);
									handler3.sendMessage(m);
									
									// With functionStatus 1 the security code is bound after the
									// save, and case 6 then reports the bind result. Case 5 has
									// already delivered the list, so the main thread receives two
									// messages.
									if(functionStatus == 1){
										jsonObject = new JSONObject();
										jsonObject.put("accountCode", accountCode);
										jsonObject.put("userCode", piece_userCode);
										jsonObject.put("userPassword", userPassword);
										jsonObject.put("sessionKey", sessionKey);
										jsonObject.put("procedureID", proId);
										// This endpoint takes the key "barCode" with a capital C,
										// unlike "barcode" in the lookup body.
										jsonObject.put("barCode", barcode);
										jsonObject.put("securityCode", securityCode);
										client = null;
										client = new WebClient();
										String result8 = client.doPost("http://"+ ServerAddress_ip+ ":"+ ServerAddress_duankou+ Constants.BUNDLE_SECURIRY_CODE, 
												jsonObject.toString(),"application/json");
										
										Message m6 = new Message();
										m6.what = 6;
										Bundle b6 = new Bundle();
										b6.putString("waterLabelCode", waterLabelCode);
										b6.putString("checkFlag", checkFlag);
										b6.putString("result", result8);
										b6.putSerializable("pieceList", (Serializable) newList);
										m6.setData(b6);
										handler3.sendMessage(m6);

									}
								} else {
									// A rejected save is routed by out_missFlag the same way as in
									// the lookup path.
									produceCodeIsValid = false;
									if(missFlag.equals("0")){
										Bundle bundle = new Bundle();
										bundle.putInt("Status", status7);
										bundle.putString("Message", outErrMsg);				
										Message msg = new Message();
										msg.what = 2;
										msg.setData(bundle);
										exceptionHandler.sendMessage(msg);
									} else{
										Bundle bundle = new Bundle();
										bundle.putString("Message", outErrMsg);
										bundle.putString("missingFlag", missFlag);									
										Message msg = new Message();
										msg.what = 4;
										msg.setData(bundle);
										exceptionHandler.sendMessage(msg);
									}

								}
							}
						} else {
							Bundle bundle = new Bundle();
							bundle.putInt("Status", status7);
							bundle.putString("Message", message7);										
							Message msg = new Message();
							msg.what = 2;
							msg.setData(bundle);
							exceptionHandler.sendMessage(msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("message", "json数据异常");
					m.setData(b);
					exceptionHandler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
					Message m = new Message();
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					m.what = 0;
					exceptionHandler.sendMessage(m);
				}
			}
		}
	}

	/**
	 * Posts the barcode to GetStatusByBarcode and passes the raw reply, together with the barcode,
	 * to handler1 case 1. It uses a local request object and client instead of the shared fields.
	 */
	private class BindOrChearkCode implements Runnable {
		String workno;

		public BindOrChearkCode(String workno) {
			super();
			this.workno = workno;
		}

		@Override
		public void run() {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("accountCode", accountCode);
				jsonObject.put("userCode", piece_userCode);
				jsonObject.put("userPassword", userPassword);
				jsonObject.put("sessionKey", sessionKey);
				jsonObject.put("procedureID", proId);
				jsonObject.put("barCode", workno);
				WebClient client = new WebClient();
				// This path is written out in full here, not taken from Constants like the other
				// endpoints.
				String result = client.doPost("http://"+ ServerAddress_ip+ ":"+ ServerAddress_duankou+ "/DKService/PDAModuleService/GetStatusByBarcode",
						jsonObject.toString(), "application/json");
				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				LogToFile.d("GetStatusByBarcode", result);
				b.putString("worknoResult", result);
				b.putString("barcode", workno);
				m.setData(b);
				handler1.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				m.what = 1;
				exceptionHandler.sendMessage(m);
			}
		}
	}
	
	/**
	 * Binds a security code to a barcode through BUNDLE_SECURIRY_CODE and sends the raw reply to
	 * handler3, as what 5 under the key "result".
	 */
	private class SecurityCodeBundleRunnable implements Runnable {
		String securityCode,barcode=null,precedureId = null;

		public SecurityCodeBundleRunnable(String securityCode, String barcode,String precedureId) {
			super();
			this.securityCode = securityCode;
			this.barcode = barcode;
			this.precedureId = precedureId;
		}

		@Override
		public void run() {
			try {
				jsonObject = new JSONObject();
				jsonObject.put("accountCode", accountCode);
				jsonObject.put("userCode", piece_userCode);
				jsonObject.put("userPassword", userPassword);
				jsonObject.put("sessionKey", sessionKey);
				// The procedure id is sent as the text passed in, not the int field.
				jsonObject.put("procedureID", precedureId);
				jsonObject.put("barCode", barcode);
				jsonObject.put("securityCode", securityCode);
				client = null;
				client = new WebClient();
				String result = client.doPost("http://"+ ServerAddress_ip+ ":"+ ServerAddress_duankou+ Constants.BUNDLE_SECURIRY_CODE, 
						jsonObject.toString(),"application/json");
				
				Message m = new Message();
				m.what = 5;
				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				handler3.sendMessage(m);
				
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常3");
				m.setData(b);
				m.what = 1;
				exceptionHandler.sendMessage(m);
			}
		}
	}
	
	/**
	 * Binds the security code; if the bind status is 0 it saves the barcode as one entry, like
	 * mode 2 of BarcodeRunnable. Success goes to handler3 case 5. A bind failure goes to
	 * exceptionHandler case 1 with the server message, and a failed save to case 2 or 4.
	 */
	private class SecurityClick implements Runnable {
		String barcodestr,security;

		public SecurityClick(String barcodestr, String security) {
			super();
			this.barcodestr = barcodestr;
			this.security = security;
		}

		@Override
		public void run() {
			try {
				jsonObject = new JSONObject();
				
				jsonObject = new JSONObject();
				jsonObject.put("accountCode", accountCode);
				jsonObject.put("userCode", piece_userCode);
				jsonObject.put("userPassword", userPassword);
				jsonObject.put("sessionKey", sessionKey);
				jsonObject.put("procedureID", proId);
				jsonObject.put("barCode", barcodestr);
				jsonObject.put("securityCode", security);
				client = null;
				client = new WebClient();
				String result8 = client.doPost("http://"+ ServerAddress_ip+ ":"+ ServerAddress_duankou+ Constants.BUNDLE_SECURIRY_CODE, 
						jsonObject.toString(),"application/json");
				
				JSONObject jo9 = new JSONObject(result8);
				JSONObject jo10 = jo9.optJSONObject("d");
				int status10 = jo10.optInt("Status");
				String message10 = jo10.optString("Message");
				// The barcode is saved only after the bind succeeds.
				if (status10 == 0) {
					jsonObject = new JSONObject();
					jsonObject.put("accountCode", accountCode);
					jsonObject.put("userCode", piece_userCode);
					jsonObject.put("userPassword", userPassword);
					jsonObject.put("sessionKey", sessionKey);
					jsonObject.put("procedureID", proId);
					JSONArray productionDataEntitys = new JSONArray(); 
					JSONObject jsonobj = new JSONObject();
					// The saved entry uses the worker identity from the last accepted check.
					jsonobj.put("UserID", Long.parseLong(userID1));
					jsonobj.put("UserCode", userCode1);
					jsonobj.put("UserName", userName1);
					jsonobj.put("Barcode", barcodestr);
					productionDataEntitys.put(jsonobj);						
					jsonObject.put("productionDataEntitys",productionDataEntitys);
					
					client = null;
					client = new WebClient();
					String result6 = client.doPost("http://"+ ServerAddress_ip+ ":"+ ServerAddress_duankou+ Constants.ADD_WORK_PIECE, 
							jsonObject.toString(),"application/json");
					
					JSONObject jo6 = new JSONObject(result6);
					JSONObject jo7 = jo6.optJSONObject("d");
					int status7 = jo7.optInt("Status");
					jo7.optString("Message");
					if (status7 == 0) {
						String result7 = jo7.optString("Result");
						JSONArray jarray7 = new JSONArray(result7);
						if (jarray7 != null && jarray7.length() > 0) {
							JSONObject jo8 = jarray7.optJSONObject(0);
							String outErrMsg = jo8.optString("out_errMsg");
							String missFlag = jo8.optString("out_missFlag");
							if (TextUtils.isEmpty(outErrMsg)) {
								// Same piece construction as the mode 2 branch of BarcodeRunnable.
								if (userCodeIsValid) {
									piece = null;
									piece = new Piece();
									piece.setUserId(userID1);
									piece.setUserCode(userCode1);
									piece.setUserName(userName1);
								}
								produceCodeIsValid = true;							
								out_goodsID = jo8.optString("out_goodsID");
								out_logoID = jo8.optString("out_logoID");
								piece.setGoodsId(out_goodsID);
								out_goodsCode = jo8.optString("out_goodsCode");
								piece.setGoodsCode(out_goodsCode);
								out_goodsName = jo8.optString("out_goodsName");
								piece.setGoodsName(out_goodsName);
								String outbarcode = jo8.optString("out_barcode");
								piece.setBarCode(outbarcode);
								String groutingNum = jo8.optString("out_groutingNum");
								String mouldCode = jo8.optString("out_mouldCode");
								String groutingDate = jo8.optString("out_groutingdate");
								String groutingcode = jo8.optString("out_groutingUserCode");
								String publicBodyFlag = jo8.optString("out_ispublicbody");
								String trademarkName = jo8.optString("out_logoName");
								String waterLabelCode = jo8.optString("out_WaterLabelCode");
								String checkFlag = jo8.optString("out_CodeCheckFlag");
								String out_MaterialCode = jo8.optString("out_MaterialCode");
								piece.setOutMaterialCode(out_MaterialCode);
								piece.setTrademarkName(trademarkName);
								piece.setGroutingUserCode(groutingcode);
								piece.setMouldNo(mouldCode);
								if (!groutingNum.equals("null"))
									piece.setGroutingNum(Integer.parseInt(groutingNum));
								if (!TextUtils.isEmpty(groutingDate)) {
									if (groutingDate.contains("/")) {
										groutingDate = CommonUtil.dateStringConverter(groutingDate);
									} else if (groutingDate.contains("-")) {
										groutingDate = CommonUtil.commonDateConverter(groutingDate);
									}
									piece.setGroutingDate(groutingDate);
								} else {
									piece.setGroutingDate("");
								}
								piece.setPublicBilletFlag(publicBodyFlag);
								// The list copy with the new piece in front replaces piecelist in
								// handler3 case 5.
								List<Piece> newList = new ArrayList<Piece>(piecelist);
								newList.add(0, piece);																												
								Message m = new Message();
								m.what = 5;
								Bundle b5 = new Bundle();
								b5.putString("waterLabelCode", waterLabelCode);
								b5.putString("checkFlag", checkFlag);
								b5.putSerializable("pieceList", (Serializable) newList);
								m.setData(b5);
								handler3.sendMessage(m);
	
							} else {
								produceCodeIsValid = false;
								if(missFlag.equals("0")){
									Bundle bundle = new Bundle();
									bundle.putInt("Status", status7);
									bundle.putString("Message", outErrMsg);				
									Message msg = new Message();
									msg.what = 2;
									msg.setData(bundle);
									exceptionHandler.sendMessage(msg);
								} else{
									Bundle bundle = new Bundle();
									bundle.putString("Message", outErrMsg);
									bundle.putString("missingFlag", missFlag);									
									Message msg = new Message();
									msg.what = 4;
									msg.setData(bundle);
									exceptionHandler.sendMessage(msg);
								}
	
							}
						}
					}
					
					// Covers the cases the block above did not report: a non-zero save status, or
					// an empty Result array. Result is parsed again here, and if it is not an
					// array this throws and the catch below reports it.
					if (status7 != 0 || new JSONArray(jo7.optString("Result")).length() == 0) {
						Bundle bundle = new Bundle();
						bundle.putInt("Status", status7);
						bundle.putString("Message", jo7.optString("Message"));
						Message msg = new Message();
						msg.what = 2;
						msg.setData(bundle);
						exceptionHandler.sendMessage(msg);
					}
				}else{
					Message m = new Message();
					Bundle b = new Bundle();
					b.putString("message", message10);
					m.setData(b);
					m.what = 1;
					exceptionHandler.sendMessage(m);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				Bundle b = new Bundle();
				b.putString("message", e.toString());
				m.setData(b);
				m.what = 1;
				exceptionHandler.sendMessage(m);
			}
		}
	}

	/**
	 * Validates the security code for the barcode. On status 0 it saves the barcode as one entry
	 * and sends the save reply to handler3 case 3. Otherwise the status and message go to
	 * exceptionHandler case 2.
	 */
	private class SecurityCodeValidateRunnable implements Runnable {
		String securityCode,barcode=null,procedureId = null;

		public SecurityCodeValidateRunnable(String securityCode, String barcode,String procedureId) {
			super();
			this.securityCode = securityCode;
			this.barcode = barcode;
			this.procedureId = procedureId;
		}

		@Override
		public void run() {
			try {
				jsonObject = new JSONObject();
				jsonObject.put("accountCode", accountCode);
				jsonObject.put("userCode", piece_userCode);
				jsonObject.put("userPassword", userPassword);
				jsonObject.put("sessionKey", sessionKey);
				// The validation body holds the login fields, the barcode and the code.
				jsonObject.put("barCode", barcode);
				jsonObject.put("securityCode", securityCode);
				client = null;
				client = new WebClient();
				String result = client.doPost("http://"+ ServerAddress_ip+ ":"+ ServerAddress_duankou + Constants.VALIDATE_SECURIRY_CODE, 
						jsonObject.toString(),"application/json");
				
				JSONObject jo9 = new JSONObject(result);
				JSONObject jo10 = jo9.optJSONObject("d");
				int status10 = jo10.optInt("Status");
				String message10 = jo10.optString("Message");
				if (status10 == 0) {
					JSONObject jsonObj = new JSONObject();
				    jsonObj.put("accountCode", accountCode);
				    jsonObj.put("userCode", piece_userCode);
				    jsonObj.put("userPassword", userPassword);
				    jsonObj.put("sessionKey", sessionKey);
				    // The save uses the int proId, like the other save bodies.
				    jsonObj.put("procedureID",proId);
				    
				    JSONArray productionDataEntitys = new JSONArray(); 
				    JSONObject jsonobja = new JSONObject();
				    jsonobja.put("UserID", Long.parseLong(userID1));
				    jsonobja.put("UserCode", userCode1);
				    jsonobja.put("UserName", userName1);
				    jsonobja.put("Barcode", barcode);
					productionDataEntitys.put(jsonobja);
					jsonObj.put("productionDataEntitys",productionDataEntitys);
					client = null;
					client = new WebClient();
					String result6 = client.doPost("http://"+ ServerAddress_ip+ ":"+ ServerAddress_duankou+ Constants.ADD_WORK_PIECE, 
							jsonObj.toString(),"application/json");
					
					Message m = new Message();
					m.what = 3;
					Bundle b = new Bundle();
					b.putString("result", result6);
					m.setData(b);
					handler3.sendMessage(m);
					
				}else {
					Bundle bundle = new Bundle();
					bundle.putInt("Status", status10);
					bundle.putString("Message", message10);
										
					Message msg = new Message();
					msg.what = 2;
					msg.setData(bundle);
					exceptionHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常7");
				m.setData(b);
				m.what = 1;
				exceptionHandler.sendMessage(m);
			}
		}
	}

	/**
	 * Fetches the security code stored for a barcode from GET_SECURIRY_CODE and passes the raw
	 * reply to handler3 case 7. A failure goes to exceptionHandler case 0.
	 */
	private class getSecurityCodeRunnable implements Runnable {
		String barcode;

		public getSecurityCodeRunnable(String barcode) {
			super();
			this.barcode = barcode;
		}

		@Override
		public void run() {
			try {
				JSONObject jsonObject = new JSONObject();
			    jsonObject.put("accountCode", accountCode);
			    jsonObject.put("userCode", piece_userCode);
			    jsonObject.put("userPassword", userPassword);
			    jsonObject.put("sessionKey", sessionKey);
			    jsonObject.put("barCode",barcode);
				client = null;
				client = new WebClient();
				String result = client.doPost("http://"+ ServerAddress_ip+ ":"+ ServerAddress_duankou+ Constants.GET_SECURIRY_CODE, 
						jsonObject.toString(),"application/json");
				
				Message m = new Message();
				m.what = 7;
				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				handler3.sendMessage(m);
				
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常5");
				m.setData(b);
				m.what = 0;
				exceptionHandler.sendMessage(m);
			}
		}
	}
	/**
	 * Checks a worker number through PRODUCER_NO_VALID, sends the raw reply to handler1 case 0,
	 * and sends errors to exceptionHandler case 1.
	 */
	private class UserRunnable implements Runnable {
		String workno = "";

		public UserRunnable(String workno) {
			super();
			this.workno = workno;
		}

		public UserRunnable() {
			super();
		}

		@Override
		public void run() {
			try {
				// Mode 1 sends the typed workno as procedureUserCode, and mode 2 sends the
				// logged-in user code.
				jsonObject = new JSONObject();
				switch (collectType) {
				case 1:
					
					jsonObject.put("accountCode", accountCode);
					jsonObject.put("userCode", piece_userCode);
					jsonObject.put("userPassword", userPassword);
					jsonObject.put("sessionKey", sessionKey);
					jsonObject.put("procedureID", proId);
					jsonObject.put("procedureUserCode", workno);
					break;
				case 2:
					jsonObject.put("accountCode", accountCode);
					jsonObject.put("userCode", piece_userCode);
					jsonObject.put("userPassword", userPassword);
					jsonObject.put("sessionKey", sessionKey);
					jsonObject.put("procedureID", proId);
					jsonObject.put("procedureUserCode",piece_userCode);
					break;
				// Any other collectType posts an empty body.
				default:
					break;
				}				
				client = null;
				client = new WebClient();
				String result = client.doPost("http://"+ ServerAddress_ip+ ":"+ ServerAddress_duankou+ Constants.PRODUCER_NO_VALID,
						jsonObject.toString(), "application/json");
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("worknoResult", result);
				m.setData(b);
				handler1.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常2");
				m.setData(b);
				m.what = 1;
				exceptionHandler.sendMessage(m);
			}
		}
	}

	/**
	 * Rewrites the barcode field in upper case with the cursor at the end. setText fires the
	 * barcode watcher again, but the new text has no lowercase letters, so no further rewrite is
	 * scheduled.
	 */
	Runnable BarcodeUpperCase = new Runnable() {
		
		@Override
		public void run() {
			barcode.setText(barcodeUpper.toUpperCase());
			barcode.setSelection(barcodeUpper.length());
		}
	};

	/**
	 * Rewrites the worker-number field in upper case with the cursor at the end, from the text
	 * captured when the letter was typed.
	 */
	Runnable UpperCase = new Runnable() {
		
		@Override
		public void run() {
			met.setText(userUpper.toUpperCase());
			met.setSelection(userUpper.length());
		}
	};

	/**
	 * Empties the static piece list before the normal back handling closes the screen.
	 */
	public void onBackPressed() {
		if (piecelist != null&&piecelist.size() > 0) {
			piecelist.clear();
		}
		super.onBackPressed();
	}

	
	/**
	 * Handles results of the screens started here. 100/101 continues a save after the glaze step.
	 * 101/103 and 103/104 unlock the barcode field after the missing-scan and water-label screens.
	 * 102/RESULT_OK puts a camera-scanned code into the focused field and processes it.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The save starts only when the glaze screen returns 101. Any other result leaves the list
		// unsaved.
		if (requestCode == 100 && resultCode == 101) {
			ProcessDialogUtils.showProcessDialog(PieceActivity.this);
			if (bt2.isEnabled()) {
				bt2.setEnabled(false);
				getDataSaveBarCode();
			}
		}
		if (requestCode == 101 && resultCode == 103) {
			barcode.setEnabled(true);
			barcode.setText("");
			barcode.setFocusable(true);
			barcode.setFocusableInTouchMode(true);
			barcode.requestFocus();
			barcode.findFocus();
			barcode.setFilters(new InputFilter[] {new InputFilter() {	                
            	@Override  
            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
                    return null;
                }	 
            }	 
	        });
		}

		if (requestCode == 103 && resultCode == 104) {
			barcode.setEnabled(true);
			barcode.setText("");
			barcode.setFocusable(true);
			barcode.setFocusableInTouchMode(true);
			barcode.requestFocus();
			barcode.findFocus();
			barcode.setFilters(new InputFilter[] {new InputFilter() {	                
            	@Override  
            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
                    return null;
                }	 
            }	 
	        });
		}

		// data must carry extras with "result". The scanned text goes into the focused field.
		if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
			Bundle b = data.getExtras();
			final String s = b.getString("result");
			View v = getWindow().getDecorView();
			View focused = v.findFocus();
			// The scanned text is used only when an EditText has focus; otherwise it is dropped.
			if (!(focused instanceof EditText)) {
				return;
			}
			EditText e = (EditText) focused;
			int id = e.getId();
			// The cursor is placed after the inserted text.
			e.setText(s);
			e.setSelection(s.length());
			switch (id) {
			// A scan into the worker-number field starts the check at once, with both fields
			// locked.
			case R.id.good_code:
				String workno = e.getText().toString();
				met.setEnabled(false);
				met.setFocusable(false);
				met.setFilters(new InputFilter[] {new InputFilter() {	                
	            	@Override  
	            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
	                    return (source.length() < 1) ? dest.subSequence(dstart, dend) : "";  	                   
	                }	        		  
	            }	 
		        });
				barcode.setEnabled(false);
				barcode.setFocusable(false);
				barcode.setFilters(new InputFilter[] {new InputFilter() {	                
	            	@Override  
	            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
	                    return (source.length() < 1) ? dest.subSequence(dstart, dend) : "";  	                   
	                }	        		  
	            }	 
		        });				
				ProcessDialogUtils.showProcessDialog(PieceActivity.this);
				thread = new HandlerThread("userThread", Thread.NORM_PRIORITY);
				thread.start();
				mHandler = new Handler(thread.getLooper());
				UserRunnable userRunnable = new UserRunnable(workno);
				mHandler.post(userRunnable);
				break;
			// A camera-scanned barcode goes through the typed-path checks: worker number valid,
			// duplicate, then plate limit. It then goes straight to BarcodeRunnable without the
			// GetStatusByBarcode step.
			case R.id.good_tm:
				final String etcode = e.getText().toString().trim();
				workno = met.getText().toString();
				if (TextUtils.isEmpty(workno)) {
					CustomToast.showToast(
							PieceActivity.this.getApplicationContext(), "生产工号不能为空",
							2000);
					met.setEnabled(true);
					met.setFocusable(true);
					met.setFocusableInTouchMode(true);
					met.requestFocus();
					met.findFocus();
					met.setFilters(new InputFilter[] {new InputFilter() {	                
		            	@Override  
		            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
		                    return null;  	                   
		                }	        		  
		            }	 
			        });
				} else if (!userCodeIsValid) {
					CustomToast.showToast(
							PieceActivity.this.getApplicationContext(),"请在生产工号输入框内按回车键验证生产工号", 2000);
					met.setEnabled(true);
					met.setFocusable(true);
					met.setFocusableInTouchMode(true);
					met.requestFocus();
					met.findFocus();
					met.setFilters(new InputFilter[] {new InputFilter() {	                
		            	@Override  
		            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
		                    return null;
		                }	 
		            }	 
			        }); 
				} else {
					ProcessDialogUtils.showProcessDialog(PieceActivity.this);
					barcode.setEnabled(false);
					barcode.setFocusable(false);
					barcode.setFilters(new InputFilter[] {new InputFilter() {	                
		            	@Override  
		            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
		                    return (source.length() < 1) ? dest.subSequence(dstart, dend) : "";  	                   
		                }	        		  
		            }	 
			        });
					// An empty scan result unlocks the field and asks for a barcode.
					if (!TextUtils.isEmpty(etcode)) {
						if (collectType == 2) {
							if (piecelist != null && piecelist.size() > 0) {
								piecelist.removeAll(piecelist);
							}
							if (pieceAdapter != null) {
								pieceAdapter.notifyDataSetChanged();
							}
						}
						
						// Duplicates are checked against the scanned text for every nodeType on
						// this path.
						if(piecelist.size() > 0){
							boolean repeated = Removeduplicate.removeBarCode(etcode, piecelist);									
							if (repeated) {
								barcode.setEnabled(true);
								barcode.setText("");
								barcode.setFocusable(true);
								barcode.setFocusableInTouchMode(true);
								barcode.requestFocus();
								barcode.findFocus();
								barcode.setFilters(new InputFilter[] {new InputFilter() {	                
					            	@Override  
					            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
					                    return null;  
					                }	        		  
					            }	 
						        });
								CommonUtil.setDefault(2, PieceActivity.this.getApplicationContext());
								if (collectType == 2) {
									CommonUtil.showRepeatDialog("条码"+ etcode+ "重复", PieceActivity.this);
								} else if (collectType == 1) {
									CustomToast.showToast(
											PieceActivity.this.getApplicationContext(),
											"条码" + etcode + "重复", 2000);
								}
								ProcessDialogUtils.closeProgressDilog();
								break;
							}						
						}
						
						// Same plate-limit rule as in handler1: a full plate blocks the next scan.
						if( collectType == 1 && nodeType == 3 && plateNum > 0 && piecelist.size() == plateNum ){
							CommonUtil.setDefault(2, PieceActivity.this.getApplicationContext());
							CommonUtil.showBarCodeAlertDialog(0,"超过装板数量【"+plateNum+"】", PieceActivity.this, barcode, null, null);
							ProcessDialogUtils.closeProgressDilog();
							break;
						}
						// The security-code input is copied into the field that BarcodeRunnable
						// receives. With functionStatus 1 an empty code stops the scan.
						securityCode = edtSecurityCode.getText().toString();
						
						if(functionStatus == 1 && TextUtils.isEmpty(securityCode)){
							Toast.makeText(PieceActivity.this.getApplicationContext(), "防伪码不能为空", Toast.LENGTH_SHORT).show();
							break;
						}
						
						thread = null;
						thread = new HandlerThread("BarCoderThread",Thread.NORM_PRIORITY);
						thread.start();
						mHandler = null;
						mHandler = new Handler(thread.getLooper());						
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(etcode,securityCode, obj);
						mHandler.post(barcodeRunnable);
						
					} else {
						ProcessDialogUtils.closeProgressDilog();
						CustomToast.showToast(
								PieceActivity.this.getApplicationContext(),
								"请输入产品条码", 2000);
						barcode.setEnabled(true);
						barcode.setText("");
						barcode.setFocusable(true);
						barcode.setFocusableInTouchMode(true);
						barcode.requestFocus();
						barcode.findFocus();
						barcode.setFilters(new InputFilter[] {new InputFilter() {	                
			            	@Override  
			            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
			                    return null;	                   
			                }	        		  
			            }	 
				        });
					}
				}
				break;

			default:
				break;
			}

		}
	}

	/**
	 * In mode 1 both volume keys act as the save button, with the same checks in the same order.
	 * getRepeatCount 0 ignores auto-repeat while a key is held. Returning true consumes volume
	 * keys in every mode, so the volume does not change on this screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (event.getRepeatCount() == 0 ) {
				if(collectType == 1){
					String workno = met.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						CustomToast.showToast(PieceActivity.this
								.getApplicationContext(), "生产工号不能为空", 2000);
						met.setEnabled(true);
						met.setFocusable(true);
						met.setFocusableInTouchMode(true);
						met.requestFocus();
						met.findFocus();
						met.setFilters(new InputFilter[] {new InputFilter() {	                
			            	@Override  
			            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
			                    return null;
			                }	        		  
			            }	 
				        });	
					} else if (!userCodeIsValid) {
						CustomToast.showToast(
								PieceActivity.this.getApplicationContext(),
								"请在生产工号输入框内按回车键验证生产工号", 2000);
						met.setEnabled(true);
						met.setFocusable(true);
						met.setFocusableInTouchMode(true);
						met.requestFocus();
						met.findFocus();
						met.setFilters(new InputFilter[] {new InputFilter() {	                
			            	@Override  
			            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
			                    return null;
			                }	        		  
			            }	 
				        }); 
					} else if(piecelist.size()==0){
						ProcessDialogUtils.closeProgressDilog();
						Toast.makeText(PieceActivity.this
								.getApplicationContext(), "没有可提交的明细信息", Toast.LENGTH_SHORT).show();
					}else if(collectType == 1 && nodeType == 3 && plateNum > 0 && piecelist.size() != plateNum){						
						CommonUtil.setDefault(2, PieceActivity.this
								.getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(0,"未达到装板数量【"+plateNum+"】", PieceActivity.this, barcode, null, null);
					}else if(isGlazeChange == 1){
						Intent intent = new Intent();
						intent.setClass(PieceActivity.this,
								GlazePieceSetActivity.class);
						Bundle b = new Bundle();
						b.putInt("procedureId", proId);
						intent.putExtras(b);
						startActivityForResult(intent, 100);
					} else {
						ProcessDialogUtils.showProcessDialog(this);					
						if (bt2.isEnabled()) {
							bt2.setEnabled(false);
							getDataSaveBarCode();
						}
					}
				} 
			}
			return true;

		// Volume down mirrors volume up exactly.
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (event.getRepeatCount() == 0) {
				if(collectType == 1){
					String workno = met.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						CustomToast.showToast(PieceActivity.this
								.getApplicationContext(), "生产工号不能为空", 2000);
						met.setEnabled(true);
						met.setFocusable(true);
						met.setFocusableInTouchMode(true);
						met.requestFocus();
						met.findFocus();
						met.setFilters(new InputFilter[] {new InputFilter() {	                
			            	@Override  
			            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
			                    return null;
			                }	        		  
			            }	 
				        });
					} else if (!userCodeIsValid) {
						CustomToast.showToast(
								PieceActivity.this.getApplicationContext(),
								"请在生产工号输入框内按回车键验证生产工号", 2000);
						met.setEnabled(true);
						met.setFocusable(true);
						met.setFocusableInTouchMode(true);
						met.requestFocus();
						met.findFocus();
						met.setFilters(new InputFilter[] {new InputFilter() {	                
			            	@Override  
			            	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
			                    return null;
			                }	        		  
			            }	 
				        }); 
					} else if(piecelist.size()==0){
						CustomToast.showToast(PieceActivity.this
								.getApplicationContext(), "没有可提交的明细信息", 2000);
					}else if(collectType == 1 && nodeType == 3 && plateNum > 0 && piecelist.size() != plateNum){						
						CommonUtil.setDefault(2, PieceActivity.this
								.getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(0,"未达到装板数量【"+plateNum+"】", PieceActivity.this, barcode, null, null);
					}else if(isGlazeChange == 1){
						Intent intent = new Intent();
						intent.setClass(PieceActivity.this,
								GlazePieceSetActivity.class);
						Bundle b = new Bundle();
						b.putInt("procedureId", proId);
						intent.putExtras(b);
						startActivityForResult(intent, 100);
					} else {
						ProcessDialogUtils.showProcessDialog(this);
						if (bt2.isEnabled()) {
							bt2.setEnabled(false);
							getDataSaveBarCode();
						}
					}
					
				}
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Quits the looper of the most recent worker thread when the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (thread != null) {
			thread.quit();
		}
		super.onDestroy();
	}

	/**
	 * On each touch-down, the event and the focused view go to the keyboard helper before normal
	 * dispatch continues.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			View v = getCurrentFocus();
			CommonUtil.hideKeyboard(ev, v, PieceActivity.this);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Resets the configuration to defaults on every call before returning the resources, which
	 * keeps values such as font scale at their defaults whatever the system setting.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
	

}
