/*
 * Static helpers shared by the app's Android screens: lenient SimpleDateFormat conversions between
 * date-string shapes, linear lookups over model lists, regex input checks, sound, vibration and
 * notification feedback, device queries (Wi‑Fi IP and MAC, app version, storage root), APK
 * installation, and AlertDialogs whose OK handler moves focus among caller-supplied EditText
 * fields according to a status code. The lookups return either a matching object or a list
 * position for dropdown selection. They follow two conventions: some stop at the first match and
 * return -1 or null on a miss, while others scan the whole list and return the last match, or 0
 * when nothing matches. Most date parsers log a failure and return null, false or an empty string
 * instead of throwing. The only mutable static state is the MediaPlayer mp, which the two
 * resource-sound players overwrite on every call.
 */
package com.braritra.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.braritra.activity.R;
import com.braritra.model.BatchNoModel;
import com.braritra.model.CartInfo;
import com.braritra.model.DefectAndDefectDeductionRelation;
import com.braritra.model.DefectAndDefectFinesRelation;
import com.braritra.model.DefectDeduction;
import com.braritra.model.DefectFines;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.DutyPerson;
import com.braritra.model.GlazeModel;
import com.braritra.model.KilnModel;
import com.braritra.model.Logo;
import com.braritra.model.NoGroutingReasonModel;
import com.braritra.model.PrinterModel;
import com.braritra.model.ProcedureJobs;
import com.braritra.model.ProductClassifyInfo;
import com.braritra.model.ProductDefectInfo;
import com.braritra.model.ResponsibilityProcedure;
import com.braritra.model.ReworkProcedureInfo;
import com.braritra.model.ScrapReason;
import com.braritra.model.SemiCheckStatus;
import com.braritra.model.WorkNo;
import com.braritra.model.WorkType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {
	/**
	 * Treats null, the empty string and the literal text "null" in any letter case (for example
	 * "NULL" or "Null") as blank; whitespace-only strings such as " " are not blank.
	 */
	public static boolean isBlank(String str) {
		return (str == null) || (str.length() == 0)
				|| str.toLowerCase().equals("null");
	}

	/**
	 * Deletes the contents of root depth first, so each directory is emptied by the recursive call
	 * before its own delete is attempted; root itself is kept. A null from listFiles (root
	 * missing, not a directory or unreadable) ends the call quietly.
	 */
	public static void deleteAllFiles(File root) {
		File files[] = root.listFiles();
		if (files != null)
			for (File f : files) {
				if (f.isDirectory()) {
					deleteAllFiles(f);
					// delete() reports failure through its boolean result, which is ignored, so a
					// directory that still holds an undeletable entry simply stays in place.
					try {
						f.delete();
					} catch (Exception e) {

					}
				} else {
					if (f.exists()) {
						deleteAllFiles(f);
						try {
							f.delete();
						} catch (Exception e) {
						}
					}
				}
			}
	}

	/**
	 * Formats bd with a DecimalFormat built from pattern; for example "#,##0.00" turns 1234.5 into
	 * "1,234.50" using default-locale symbols. DecimalFormat rounds half-even, so 0.125 with
	 * "0.00" gives "0.12". An invalid pattern throws IllegalArgumentException from the
	 * constructor.
	 */
	public static String parseMoney(String pattern, BigDecimal bd) {
		DecimalFormat df = new DecimalFormat(pattern);
		return df.format(bd);
	}

	/**
	 * 判断上传字符串中是否含有回车符
	 * 
	 * @param txt
	 * @return 去除回车符后的字符串
	 **/
	public static String isContainsEnterCharacter(String txt) {
		// The result stays empty unless one of the branches runs, that is, when txt holds a
		// newline or ends with a tab. Each branch trims first, so surrounding whitespace goes
		// before the remaining characters of that kind inside the text are removed; for example
		// "AB12\n" yields "AB12".
		String code = "";
		// 判断字符串中是否含有回车符
		if (txt.contains("\n"))
			code = txt.trim().replaceAll("\\n", "");
		else if (txt.contains("\r\n"))
			code = txt.trim().replaceAll("\\r\\n", "");
		else if (txt.endsWith("\t"))
			code = txt.trim().replaceAll("\\t", "");
		return code;
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param event
	 * @param view
	 * @param activity
	 */
	public static void hideKeyboard(MotionEvent event, View view,
			Activity activity) {
		// Works out the view's rectangle in window coordinates and hides the soft keyboard only
		// when the touch falls outside it. Null views and views that are not EditText are ignored.
		try {
			if (view != null && view instanceof EditText) {
				// getLocationInWindow fills in the x and y of the view's top-left corner; adding
				// the width and height gives the right and bottom edges. For example, a 200x60
				// view at (40, 300) spans x 40–240 and y 300–360.
				int[] location = new int[2];
				view.getLocationInWindow(location);
				int left = location[0];
				int top = location[1];
				int right = left + view.getWidth();
				int bootom = top + view.getHeight();

				// 如果是Edit文本框区域内则不隐藏键盘
				if ((!(event.getRawX() >= left && event.getRawX() <= right && event
						.getY() >= top && event.getRawY() <= bootom))) {
					// The window token of the view tells the input method which session to close.
					// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
					IBinder token = view.getWindowToken();
					InputMethodManager inputMethodManager = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(token,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		} catch (Exception e) {
			// Any failure, such as a null event or activity, is only logged, so a touch handler
			// calling this never sees an exception.
			e.printStackTrace();
		}
	}

	/**
	 * 根据职责工序ID，获取到指定的职责工序
	 * 
	 * @param procedureList
	 * @param procedureId
	 * @return
	 */
	public static ResponsibilityProcedure getResponsibilityProcedureByProcedureId(
			List<ResponsibilityProcedure> procedureList, int procedureId) {
		// Scans the list and returns the first procedure whose duty procedure id equals
		// procedureId, or null when none does; an empty list gives null. The same result comes
		// from getResponsibilityProcedureById and getCompleteResonsibilityProcedureById below.
		ResponsibilityProcedure rp = null;
		for (ResponsibilityProcedure procedure : procedureList) {
			if (procedure.getDutyProcedureId() == procedureId) {
				rp = procedure;
				break;
			}
		}
		return rp;
	}

	/**
	 * 判断扫码获取的缺陷编码在本地缺陷表中是否存在
	 * 
	 * @return 若存在，则返回对应的缺陷编码所代表的缺陷对象
	 **/
	public static DefectNo CompareDefectNo(List<DefectNo> defectNoList,
			String defectNo) {
		// Compares the scanned code with each entry's defect code exactly and case-sensitively;
		// the first hit wins, and null means the code is not in the list. An entry with a null
		// code throws NullPointerException.
		DefectNo localdefect = null;
		for (DefectNo defect : defectNoList) {
			// 判断本地数据库表中是否存在，该缺陷编码
			String code = defect.getDefectCode();
			if (code.equals(defectNo)) {
				localdefect = defect;
				break;
			}
		}
		return localdefect;
	}

	/**
	 * 判断扫码获取的缺陷位置编码在本地缺陷表中是否存在
	 * 
	 * @return 若存在，则返回对应的缺陷位置编码所代表的缺陷位置对象
	 **/
	public static DefectLocation CompareDefectLocation(
			List<DefectLocation> defectLocationList, String defectLocation) {
		// Uses the same first-match scan as CompareDefectNo, keyed on the defect position code,
		// and returns null when the code is absent.
		DefectLocation location = null;
		for (DefectLocation defectlocation : defectLocationList) {
			// 判断本地数据库表中是否存在，该缺陷位置编码
			String loccode = defectlocation.getDefectPositionCode();
			if (loccode.equals(defectLocation)) {
				location = defectlocation;
				break;
			}
		}
		return location;
	}

	/**
	 * 增加或者减少指定天数，返回当前日期对应的字符串
	 * 
	 * @param today
	 * @param days
	 * @return
	 */
	public static String addSpecifiedDay(String today, int days) {
		// Shifts a yyyy-MM-dd date by whole days using millisecond arithmetic; negative days move
		// backwards. Text that cannot be parsed gives an empty string instead of a date.
		String s;
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// The 24L literal makes the product long, so it cannot overflow int. For example, days
			// = 30 gives 30 × 86,400,000 = 2,592,000,000 ms, which is past the int maximum of
			// 2,147,483,647.
			Date d = new Date(f.parse(today).getTime() + days * 24L * 3600
					* 1000);
			s = f.format(d);
		} catch (ParseException e) {
			s = "";
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 日期格式转换，yyyy/MM/dd HH:mm:ss => yyyy-MM-dd
	 * 
	 * @param datestr
	 * @return
	 */
	public static String dateStringConverter(String datestr) {
		// Returns null instead of throwing when datestr does not start with the yyyy/MM/dd
		// HH:mm:ss shape, and drops the time of day. DateFormat.parse(String) may stop before the
		// end of the text, so trailing characters after the seconds are accepted.
		String dateString = null;
		DateFormat format1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = format1.parse(datestr);
			dateString = format2.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateString;
	}

	/**
	 * 将yyyy-MM-dd格式的字符串转换为Date
	 * 
	 * @param dateStr
	 * @return
	 */
	public static Date stringDateConverter(String dateStr) {
		// Returns null when dateStr cannot be parsed. Otherwise the Date is midnight of that day
		// in the default time zone.
		Date date = null;
		DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		try {
			date = format1.parse(dateStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 日期格式转换，yyyy-MM-dd HH:mm:ss => yyyy-MM-dd
	 * 
	 * @param datestr
	 * @return
	 */
	public static String commonDateConverter(String datestr) {
		// Follows the same null-on-failure pattern as dateStringConverter, for dash-separated
		// input that includes a time part.
		String dateString = null;
		DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = format1.parse(datestr);
			dateString = format2.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateString;
	}

	/**
	 * 日期格式转换，yyyy-MM-dd => yyyyMMdd
	 * 
	 * @param datestr
	 * @return
	 */
	public static String dateFormatConverter(String datestr) {
		// Reformats yyyy-MM-dd text into the eight-digit yyyyMMdd form with zero padding, so a
		// month written "7" comes out as "07". Returns null on failure.
		String dateString = null;
		DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat format2 = new SimpleDateFormat("yyyyMMdd");
		try {
			Date date = format1.parse(datestr);
			dateString = format2.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateString;
	}

	/**
	 * 日期格式合法性检测
	 * 
	 * @param date
	 * @param format
	 * @return
	 */
	public static boolean checkDate(String date, String format) {
		// Validates by a round trip. A lenient SimpleDateFormat accepts out-of-range fields and
		// unpadded numbers, but reformatting the parsed Date then gives different text, so the
		// equality test fails. For yyyy-MM-dd, a month of 13 rolls into the next year and an
		// unpadded month "7" reformats as "07"; either case returns false. An invalid format
		// pattern throws from the constructor, which is outside the try.
		DateFormat df = new SimpleDateFormat(format);
		Date d;
		try {
			d = df.parse(date);
		} catch (Exception e) {
			return false;
		}
		String s1 = df.format(d);
		return date.equals(s1);
	}

	/**
	 * 深度clone
	 * 
	 * @param src
	 * @return
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	public static <T> List<T> deepCopy(List<T> src) throws IOException,
			ClassNotFoundException {
		// Deep-copies by writing the whole list to an in-memory byte array and reading it back.
		// The list and everything it references must be Serializable, or writeObject throws
		// NotSerializableException, which is an IOException. The copy shares no objects with src,
		// and its list class is whatever class src had.
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(byteOut);
		out.writeObject(src);
		ByteArrayInputStream byteIn = new ByteArrayInputStream(
				byteOut.toByteArray());
		ObjectInputStream in = new ObjectInputStream(byteIn);
		// readObject returns an Object of the type that was written, and this unchecked cast is
		// why the method suppresses "unchecked".
		return (List<T>) in.readObject();
	}

	/**
	 * 获取窑碳本地数据库中对应窑炉编码的窑炉编码
	 * 
	 * @return
	 */
	public static KilnModel GetKilncode(String kilncode,
			List<KilnModel> kilncodelist) {
		// Matches the kiln code ignoring case and returns the first hit, or null when there is
		// none.
		KilnModel kilnmodel = null;
		for (KilnModel kiln : kilncodelist) {
			String currentKilnCode = kiln.getKilinCode();
			if (currentKilnCode.equalsIgnoreCase(kilncode)) {
				kilnmodel = kiln;
				break;
			}
		}
		return kilnmodel;
	}

	/**
	 * 日期格式转换dd-MMM-yy HH:mm:ss ==> yyyy-MM-dd
	 * 
	 * @return
	 */
	public static String dateConverter(String datestr) {
		// Locale.ENGLISH makes the MMM field accept English month abbreviations whatever the
		// device language is. SimpleDateFormat places a two-digit yy year within 80 years before
		// and 20 years after the moment the format was created. Returns null on failure.
		String dateString = null;
		DateFormat format1 = new SimpleDateFormat("dd-MMM-yy HH:mm:ss",
				Locale.ENGLISH);
		DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = format1.parse(datestr);
			dateString = format2.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateString;
	}

	/**
	 * 根据本地WorkNo表的userid，去获取对应的ProductionDataId
	 * 
	 * @param worknolist
	 * @param userId
	 * @return
	 */
	public static int getDefectProductionDataIdByUserId(List<WorkNo> worknolist,
			int userId) {
		// Returns the production data id of the first WorkNo with this user id. It returns 0 when
		// there is no match, so callers cannot tell a miss from a stored 0.
		int defectProductionDataId = 0;
		for (int i = 0; i < worknolist.size(); i++) {
			WorkNo wn = worknolist.get(i);
			if (wn.getUserId() == userId) {
				defectProductionDataId = (int) wn.getProductionDataId();
				break;
			}
		}
		return defectProductionDataId;
	}

	/**
	 * 判断界面显示员工与服务器获取的相同jobsid下的员工是否有相同员工，若有，则默认被检查
	 * 
	 * @param dutyPersonList
	 * @param dp
	 * @return 相等，则被检查
	 */
	public static boolean compareStaffInfo(List<DutyPerson> dutyPersonList,
			DutyPerson dp) {
		// Returns true when any entry has the same jobs id and the same staff code as dp. The loop
		// keeps scanning after a match, which costs time but does not change the result. If dp's
		// staff code is null, the comparison throws NullPointerException.
		boolean result = false;
		for (int i = 0; i < dutyPersonList.size(); i++) {
			DutyPerson dutyperson = dutyPersonList.get(i);
			if (dp.getuJobsId() == dutyperson.getuJobsId()
					&& dp.getStaffCode().equals(dutyperson.getStaffCode())) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 设置条码的最大长度
	 * 
	 * @param edt
	 * @param maxLength
	 */
	public static void BarcodeMaxLength(EditText edt, int maxLength) {
		// Replaces every existing filter on edt with a single length filter, so typed or pasted
		// text beyond maxLength characters is cut off. Any other filter set earlier on the field
		// is dropped.
		edt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxLength) });
	}

	/**
	 * 获取指定日期的后一天，返回String类型
	 * 
	 * @param specifiedDay
	 * @return
	 */
	public static String getSpecifiedDayAfter(String specifiedDay) {
		// Adds one day through Calendar, whose lenient default carries day 31 + 1 into the first
		// of the next month and the last day of a year into the next year.
		Calendar c = Calendar.getInstance();
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(specifiedDay);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.setTime(date);
		int day = c.get(Calendar.DATE);
		c.set(Calendar.DATE, day + 1);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/**
	 * 去除订单列表中重复的订单
	 * 
	 * @param cartlist
	 */
	public static void removeDuplicateCartList(List<CartInfo> cartlist) {
		// Removes later entries whose barcode repeats an earlier one, keeping the first occurrence
		// and the original order. Because i walks downward, removing index i never shifts the
		// indices j < i that are still to be compared. For example, barcodes [A, B, A, B]: i=3
		// matches j=1 and is removed, then i=2 matches j=0 and is removed, leaving [A, B].
		for (int i = cartlist.size() - 1; i > 0; i--) {
			CartInfo item = cartlist.get(i);
			for (int j = i - 1; j >= 0; j--) {
				if (cartlist.get(j).getBarcode().equals(item.getBarcode())) {
					cartlist.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * * 比较时间，指定日期是否在现在日期之后
	 * 
	 * @return false：当前日期晚，true：指定日期晚
	 */
	public static boolean CompareDate(String systemDate, String currentDate) {
		// Returns true when currentDate is the same day as systemDate or later, and false when it
		// is earlier. Unparseable input also gives false.
		boolean compareresult = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date system = sdf.parse(systemDate);
			Date current = sdf.parse(currentDate);
			if (current.before(system)) {
				compareresult = false;
			} else {
				compareresult = true;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return compareresult;
	}

	/**
	 * Shared by playSound(Context) and playAlertSound. Each call replaces it with a new
	 * MediaPlayer, and the completion and error listeners release the player through this field.
	 */
	static MediaPlayer mp;

	/**
	 * 播放扫描音乐
	 * 
	 * @param context
	 */
	public static void playSound(Context context) {
		// Plays the R.raw.sound resource once. Before starting, it raises the music stream to its
		// maximum volume; this changes the device's media volume for every app and is not
		// restored. FLAG_PLAY_SOUND plays the system volume-change tone.
		try {
			// MediaPlayer.create returns a player that is already prepared, so start() can follow
			// directly. If create returns null, the NullPointerException from start() is caught
			// and logged.
			mp = MediaPlayer.create(context, R.raw.sound);// context是上下文，R.raw.sound为音乐名称
			AudioManager audioMgr = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audioMgr
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
					AudioManager.FLAG_PLAY_SOUND);
			// Releasing the player on completion or on error frees its native resources once
			// playback ends.
			mp.start();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					mp.release();
				}
			});

			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mediaPlayer, int what,
						int extra) {
					mp.release();
					// Returning false from onError reports the error as not handled, and
					// MediaPlayer then calls the completion listener as well.
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 字符的元素不合法时，播放
	 * 
	 * @param context
	 */
	public static void playAlertSound(Context context) {
		// Repeats the sequence of playSound(Context) with the R.raw.alert resource; both methods
		// write mp.
		try {
			mp = MediaPlayer.create(context, R.raw.alert);// context是上下文，R.raw.alert为音乐名称
			AudioManager audioMgr = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audioMgr
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
					AudioManager.FLAG_PLAY_SOUND);
			mp.start();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					mp.release();
				}
			});

			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mediaPlayer, int what,
						int extra) {
					mp.release();
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取assets目录下的文件
	 * 
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static byte[] getFromAssets(Context context, String fileName) {
		// Reads a whole asset into memory. The buffer is sized from available() and filled with a
		// single read. Returns null when the asset cannot be opened.
		byte[] buffer = null;
		try {
			InputStream in = context.getResources().getAssets().open(fileName);

			int lenght = in.available();
			buffer = new byte[lenght];

			in.read(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * 获取raw目录下的文件
	 * 
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static byte[] getFromRaw(Context context, int fileName) {
		// Works like getFromAssets for a raw resource id, and returns null when that id cannot be
		// opened.
		byte[] buffer = null;
		try {
			InputStream in = context.getResources().openRawResource(fileName);
			int length = in.available();
			buffer = new byte[length];

			in.read(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * 获取当前的版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(
				context.getPackageName(), 0);
		// Returns versionName from the package's manifest. The NameNotFoundException that
		// getPackageInfo can throw reaches the caller through the throws clause.
		return packInfo.versionName;
	}

	/**
	 * 播放扫描音乐
	 * 
	 * @param context
	 * @param soundData
	 */
	public static void playSound(Context context, byte[] soundData) {
		// Streams raw PCM bytes through an AudioTrack. The data is taken to be 44.1 kHz, stereo,
		// 16-bit samples (4 bytes per frame) with no header.
		int mSampleCurrentPos = 0;
		// getMinBufferSize gives the smallest buffer, in bytes, that this format needs. The same
		// value is also used as the chunk size for the writes below.
		int intSize = AudioTrack.getMinBufferSize(44100,
				AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack tracker = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
				AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, intSize,
				AudioTrack.MODE_STREAM);
		AudioManager audioMgr = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		tracker.play();
		try {
			// 按最小缓冲区大小分块写入音频数据
			for (; mSampleCurrentPos < soundData.length; mSampleCurrentPos += intSize) {
				tracker.write(soundData, mSampleCurrentPos, intSize);
			}
		} catch (Exception e) {
		}
		// Exceptions from writing are swallowed, so the track is released after every call.
		tracker.release();
	}

	/**
	 * 获取sd卡的根目录
	 * 
	 * @return
	 */
	public static String getRootFilePath() {
		// Returns the external storage root when it is mounted; otherwise returns the data
		// directory followed by "/data".
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath(); // 获取跟目录
		} else {
			return Environment.getDataDirectory().getAbsolutePath() + "/data";
		}
	}

	/**
	 * 获取商标编码对应的商标索引值，用于下拉框定位
	 * 
	 * @param trademarkCode
	 * @return
	 */
	public static int getTrademarkIndex(String trademarkCode,
			List<Logo> trademarkList) {
		// Returns the position of the first logo whose code matches ignoring case, or -1 when none
		// matches, so the caller can tell a miss from position 0.
		int newposition = -1;
		for (int position = 0; position < trademarkList.size(); position++) {
			if (trademarkCode.equalsIgnoreCase(trademarkList.get(position)
					.getLogoCode())) {
				newposition = position;
				break;
			}
		}
		return newposition;
	}

	/**
	 * 获取釉料名称对应的釉料索引值，用于下拉框定位
	 * 
	 * @param glazeName
	 * @return
	 */
	public static int getGlazeIndex(String glazeName, List<GlazeModel> glazeList) {
		// Matches the glaze name case-sensitively and returns -1 on a miss.
		int newposition = -1;
		for (int position = 0; position < glazeList.size(); position++) {
			if (glazeName.equals(glazeList.get(position).getGlazeName())) {
				newposition = position;
				break;
			}
		}
		return newposition;
	}

	/**
	 * 获取打印机名称对应的打印机索引值，用于下拉框定位
	 * 
	 * @param printerName
	 * @return
	 */
	public static int getPrinterIndex(String printerName,
			List<PrinterModel> printerList) {
		// Matches the printer name ignoring case and returns -1 on a miss.
		int newposition = -1;
		for (int position = 0; position < printerList.size(); position++) {
			if (printerName.equalsIgnoreCase(printerList.get(position)
					.getPrinterName())) {
				newposition = position;
				break;
			}
		}
		return newposition;
	}

	/**
	 * 获取晾坯无浆料原因id对应的无浆料原因的索引值，用于下拉框定位
	 * 
	 * @param noGroutingReasonId
	 * @return
	 */
	public static int getNoGroutingReasonIndex(int noGroutingReasonId,
			List<NoGroutingReasonModel> noGroutingReasonList) {
		// Each reason id is stored as a string and parsed on every comparison, so a non-numeric id
		// throws NumberFormatException out of the loop. Returns -1 on a miss.
		int newposition = -1;
		for (int position = 0; position < noGroutingReasonList.size(); position++) {
			if (noGroutingReasonId == Integer
					.parseInt(noGroutingReasonList.get(position).getReasonId())) {
				newposition = position;
				break;
			}
		}
		return newposition;
	}

	/**
	 * 获取指定userid对应的人员的索引值，用于下拉框定位
	 * 
	 * @param worknolist
	 * @param updateWorkno
	 * @return
	 */
	public static int getWorkNoIndex(WorkNo updateWorkno,
			List<WorkNo> worknolist) {
		// Unlike the -1 lookups above, this scan starts from 0 and has no break. It returns the
		// last position with a matching user id, and 0 when nothing matches, which looks the same
		// as a match at the first position. For example, user ids [7, 3, 7] with target 7 give 2,
		// and target 9 gives 0.
		int newposition = 0;
		for (int position = 0; position < worknolist.size(); position++) {
			if (updateWorkno.getUserId() == worknolist.get(position)
					.getUserId()) {
				newposition = position;
			}
		}
		return newposition;
	}

	/**
	 * 获取半成品检验状态对应的半成品检验状态的索引值，用于下拉框定位
	 * 
	 * @param semiCheckStatusId
	 * @return
	 */
	public static int getSemiCheckStatusIndex(int semiCheckStatusId,
			List<SemiCheckStatus> semiCheckStatusList) {
		// Uses the same last-match, 0-on-miss rule as getWorkNoIndex. Each type id string is
		// parsed with Integer.parseInt, so a non-numeric id throws.
		int newposition = 0;
		for (int position = 0; position < semiCheckStatusList.size(); position++) {
			if (semiCheckStatusId == Integer
					.parseInt(semiCheckStatusList.get(position)
							.getSemiCheckTypeId())) {
				newposition = position;
			}
		}
		return newposition;
	}

	/**
	 * 获取指定procedureId对应的工序的索引值，用于下拉框定位
	 * 
	 * @param procedurelist
	 * @param updateProcedure
	 * @return
	 */
	public static int getResponsibilityProcedureIndex(
			ResponsibilityProcedure updateProcedure,
			List<ResponsibilityProcedure> procedurelist) {
		// Returns the last position with a matching duty procedure id, or 0 on a miss.
		int newposition = 0;
		for (int position = 0; position < procedurelist.size(); position++) {
			if (updateProcedure.getDutyProcedureId() == procedurelist.get(
					position).getDutyProcedureId()) {
				newposition = position;
			}
		}
		return newposition;
	}

	/**
	 * 获取指定procedureId对应的工序的索引值，用于下拉框定位
	 * 
	 * @param procedureId
	 * @param procedurelist
	 * @return
	 */
	public static int getResponsibilityProcedureIndexById(int procedureId,
			List<ResponsibilityProcedure> procedurelist) {
		// Same as getResponsibilityProcedureIndex, but takes the id directly instead of reading it
		// from an object.
		int newposition = 0;
		for (int position = 0; position < procedurelist.size(); position++) {
			if (procedureId == procedurelist.get(position)
					.getDutyProcedureId()) {
				newposition = position;
			}
		}
		return newposition;
	}

	/**
	 * 根据dutyprocedureId获取对应的职责工序
	 * 
	 * @param procedureId
	 * @param procedurelist
	 * @return
	 */
	public static ResponsibilityProcedure getResponsibilityProcedureById(
			int procedureId, List<ResponsibilityProcedure> procedurelist) {
		// Returns the first entry with a matching duty procedure id, or null when there is none.
		ResponsibilityProcedure rp = null;
		for (int position = 0; position < procedurelist.size(); position++) {
			if (procedureId == procedurelist.get(position)
					.getDutyProcedureId()) {
				rp = procedurelist.get(position);
				break;
			}
		}
		return rp;
	}

	/**
	 * 根据dutyprocedureId获取对应的职责工序
	 * 
	 * @param procedureId
	 * @param procedurelist
	 * @return
	 */
	public static ResponsibilityProcedure getCompleteResonsibilityProcedureById(
			int procedureId, List<ResponsibilityProcedure> procedurelist) {
		// Performs the same first-match lookup with an enhanced for loop.
		ResponsibilityProcedure rp = null;
		for (ResponsibilityProcedure proc : procedurelist) {
			if (procedureId == proc.getDutyProcedureId()) {
				rp = proc;
				break;
			}
		}
		return rp;
	}

	/**
	 * 获取wifi连接时的ip地址
	 * 
	 * @param con
	 * @return
	 */
	public static String getIpAddress(Context con) {
		// Turns Wi‑Fi on if it is off, which needs the CHANGE_WIFI_STATE permission, and then
		// reads the current connection's IPv4 address.
		WifiManager wifiManager = (WifiManager) con
				.getSystemService(Context.WIFI_SERVICE);
		// 判断wifi是否开启
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// getIpAddress packs the IPv4 address into an int, and intToIp turns it back into dotted
		// text.
		int ipAddress = wifiInfo.getIpAddress();
		return intToIp(ipAddress);
	}

	/**
	 * 用于更新apk安装
	 * 
	 * @param installFilePath
	 * @param context
	 */
	public static void installApk(String installFilePath, Context context) {
		// Returns silently if the file does not exist.
		File apkfile = new File(installFilePath);
		if (!apkfile.exists()) {
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (android.os.Build.VERSION.SDK_INT >= 24) {
			Uri apkUri = FileProvider.getUriForFile(context,
					context.getPackageName() + ".fileprovider", apkfile);
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a Context that is not an
			// Activity. setFlags replaces any earlier flags, so it has to come before addFlags.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			// 添加这一句表示对目标应用临时授权该Uri所代表的文件
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(
					Uri.parse("file://" + apkfile.toString()),"application/vnd.android.package-archive");
		}

		context.startActivity(intent);
		// Kills this app's own process right after handing the intent to the system, so nothing
		// the caller does after this call runs.
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	/**
	 * 将获取到的int转成字符串，用于显示获取到的ip地址
	 * 
	 * @param i
	 * @return
	 */
	private static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	/**
	 * 根据jobsId获取工种表对应的索引
	 * 
	 * @param jobsId
	 * @param worktypeList
	 * @return
	 */
	public static int getWorktypeIndexByJobsId(int jobsId,
			List<WorkType> worktypeList) {
		// Returns the first matching position, or 0 when no work type has jobsId.
		int position = 0;
		for (int i = 0; i < worktypeList.size(); i++) {
			if (jobsId == worktypeList.get(i).getJobsID()) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * 根据jobsId获取对应的工种
	 * 
	 * @param jobsId
	 * @param worktypeList
	 * @return
	 */
	public static WorkType getWorktypeByJobsId(int jobsId,
			List<WorkType> worktypeList) {
		// Returns the first work type with this jobs id, or null.
		WorkType wt = null;
		for (int i = 0; i < worktypeList.size(); i++) {
			if (jobsId == worktypeList.get(i).getJobsID()) {
				wt = worktypeList.get(i);
				break;
			}
		}
		return wt;
	}

	/**
	 * 根据返工工序名称获取返工工序对象
	 * 
	 * @param reworkProcedureName
	 * @param reworkProcedureList
	 * @return
	 */
	public static ReworkProcedureInfo getReworkProcedureInfoByName(
			String reworkProcedureName,
			List<ReworkProcedureInfo> reworkProcedureList) {
		// Matches the rework procedure name exactly and returns the first hit, or null.
		ReworkProcedureInfo reworkProcedureInfo = null;
		for (int i = 0; i < reworkProcedureList.size(); i++) {
			if (reworkProcedureName.equals(reworkProcedureList.get(i)
					.getReworkProcedureName())) {
				reworkProcedureInfo = reworkProcedureList.get(i);
				break;
			}
		}
		return reworkProcedureInfo;
	}

	/**
	 * 根据报废原因获取对应的索引
	 * 
	 * @param sr
	 * @param scrapReasonList
	 * @return
	 */
	public static int getScrapReasonIndex(String sr,
			List<ScrapReason> scrapReasonList) {
		// Returns the last entry whose dictionary value equals sr, or 0 on a miss.
		int newposition = 0;
		for (int i = 0; i < scrapReasonList.size(); i++) {
			if (sr.equals(scrapReasonList.get(i).getDictionaryValue())) {
				newposition = i;
			}
		}
		return newposition;
	}

	/**
	 * 判断扫码获取的窑车编码在本地窑碳表中是否存在
	 * 
	 * @param kilncode
	 * @param kilncodelist
	 * @return
	 */
	public static boolean CompareKilncode(String kilncode,
			List<String> kilncodelist) {
		// Returns true if any code equals kilncode ignoring case; the whole list is scanned.
		boolean kilnflag = false;
		for (String kiln : kilncodelist) {
			if (kiln.equalsIgnoreCase(kilncode)) {
				kilnflag = true;
			}
		}
		return kilnflag;
	}

	/**
	 * 比较从服务器拿到的可选择的缺陷扣罚和从缺陷与缺陷扣罚关系表中根据缺陷ID拿到的缺陷扣罚信息是否有相同的
	 * 
	 * @param orgDefectFinesList
	 *            缺陷与缺陷扣罚关系表中根据缺陷ID拿到的缺陷扣罚信息
	 * @param destDefectFinesList
	 *            服务器拿到的可选择的缺陷扣罚
	 */
	public static List<DefectFines> CompareDefectFinesResult(
			List<DefectFines> orgDefectFinesList,
			List<DefectFines> destDefectFinesList) {
		// Builds the list of fines the user can choose from: the entries of orgDefectFinesList
		// that destDefectFinesList also contains (compared with DefectFines.equals), in org order.
		// For example, org [A, B] and dest [B, C] give [placeholder, B]; org [A] gives [B, C]; org
		// null also gives [B, C].
		List<DefectFines> defectFinesResultList = new ArrayList<DefectFines>();
		if (orgDefectFinesList != null) {
			for (DefectFines defectFines : orgDefectFinesList) {
				if (destDefectFinesList.contains(defectFines)) {
					defectFinesResultList.add(defectFines);
				}
			}
			// When the two lists have nothing in common, the full dest list is offered instead and
			// no placeholder is added.
			if (defectFinesResultList.size() == 0) {
				defectFinesResultList.addAll(destDefectFinesList);
			} else {
				// A placeholder with id 0 and the prompt text is put at the front only when the
				// lists overlap, so position 0 then holds the prompt.
				DefectFines df1 = new DefectFines();
				df1.setDefectFinesId(0);
				df1.setDefectFinesName("请选择缺陷扣罚");
				defectFinesResultList.add(0,df1);
			}
		} else {
			defectFinesResultList.addAll(destDefectFinesList);
		}
		return defectFinesResultList;
	}

	/**
	 * 比较从服务器拿到的可选择的缺陷扣除数和从缺陷与缺陷扣除数关系表中根据缺陷ID拿到的缺陷扣除数信息是否有相同的
	 * 
	 * @param orgDefectDeductionList
	 *            缺陷与缺陷扣除数关系表中根据缺陷ID拿到的缺陷扣除数信息
	 * @param destDefectDeductionList
	 *            服务器拿到的可选择的缺陷扣除数
	 */
	public static List<DefectDeduction> CompareDefectDeductionResult(
			List<DefectDeduction> orgDefectDeductionList,
			List<DefectDeduction> destDefectDeductionList) {
		// Follows the same rules as CompareDefectFinesResult for deductions. The placeholder has
		// id 0 and the prompt text in its number field.
		List<DefectDeduction> defectDeductionResultList = new ArrayList<DefectDeduction>();
		if (orgDefectDeductionList != null) {
			for (DefectDeduction defectDeduction : orgDefectDeductionList) {
				if (destDefectDeductionList.contains(defectDeduction)) {
					defectDeductionResultList.add(defectDeduction);
				}
			}

			if (defectDeductionResultList.size() == 0) {
				defectDeductionResultList.addAll(destDefectDeductionList);
			}else {
				DefectDeduction df4 = new DefectDeduction();
				df4.setDefectDeductionId(0);
				df4.setDefectDeductionNum("请选择缺陷扣除数");
				defectDeductionResultList.add(0, df4);
			}
		} else {
			defectDeductionResultList.addAll(destDefectDeductionList);
		}
		return defectDeductionResultList;
	}

	/**
	 * 检测输入是否为金额
	 * 
	 * @param s
	 * @return
	 */
	public static boolean isCurrency(String s) {
		// Accepts 1 to 5 integer digits with no leading zero, or a lone 0, optionally followed by
		// a dot and up to two decimals. "12345.67", "0.5" and "12." match; "012", "123456" and
		// "1.234" do not. CASE_INSENSITIVE has no effect on digits.
		Pattern p = Pattern.compile(
				"^(([1-9]{1}\\d{0,4})|([0]{1}))(\\.(\\d){0,2})?$",
				Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(s);
		return m.matches();
	}

	/**
	 * 检测输入是否为整数
	 * 
	 * @param s
	 * @return
	 */
	public static boolean isInteger(String s) {
		// Matches 1 to 6 digits not starting with 0, that is 1–999999. The group is optional, so
		// an empty string also matches, while "0" does not.
		Pattern p = Pattern.compile("^([1-9]{1}\\d{0,5})?$",Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(s);
		return m.matches();
	}
	
	/**
	 * 检测输入是否为正整数，0-99间
	 * @param s
	 * @return
	 */
	public static boolean isPositveInteger(String s) {
		// The alternation splits the whole pattern, but matches() still requires the entire input
		// to fit one side. The accepted inputs are therefore 1–99 without a leading zero, "0" and
		// the empty string; "05" and "100" fail.
		Pattern p = Pattern.compile("^([1-9]{1}\\d{0,1})|([0]{1})?$",Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(s);
		return m.matches();
	}

	/**
	 * 条码格式：11位数字，以1或者2开头。
	 */
	public static final String REGEX_BARCODE = "^[1,2]\\d{10}$";

	/**
	 * 检查输入条码的格式
	 * 
	 * @param s
	 * @return
	 */
	public static boolean isBarcodeFormat(String s) {
		// REGEX_BARCODE requires exactly 11 characters: one from its leading class followed by ten
		// digits. For example, "12345678901" passes, while 10- or 12-digit codes fail.
		Pattern p = Pattern.compile(REGEX_BARCODE, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(s);
		return m.matches();
	}

	/**
	 * wifi状态的情况下获取mac地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getMacFromWifi(Context context) {
		// 获取网络连接管理器
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取wifi网络状态
		NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		// Stays null, and is returned as null, unless the Wi‑Fi network reports CONNECTED.
		String macAddress = null;
		if (wifiState == NetworkInfo.State.CONNECTED) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// 判断wifi是否开启
			if (!wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
			}
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// On newer Android versions, getMacAddress gives apps a fixed placeholder instead of
			// the hardware address.
			macAddress = wifiInfo.getMacAddress();
		}
		return macAddress;
	}

	/**
	 * 判断输入是否是数字
	 * 
	 * @param s
	 * @return
	 */
	public static boolean isNumber(String s) {
		// Under matches(), "[0-9]*" must cover the whole string, so only ASCII digits are accepted
		// and the empty string passes; signs and dots fail.
		Pattern p = Pattern.compile("[0-9]*");
		Matcher m = p.matcher(s);
		return m.matches();
	}

	/**
	 * 服务器返回工种下的员工列表与本地的工种下的员工，若存在相同的员工信息，用户默认勾选状态
	 * 
	 * @param originalList
	 * @param newDutyPersonList
	 * @return
	 */
	public static List<DutyPerson> CompareDutyPersonList(
			List<DutyPerson> originalList, List<DutyPerson> newDutyPersonList) {
		// Marks each entry of newDutyPersonList as checked when some entry of originalList has the
		// same staff id; it never clears a check. The list and its elements are changed in place,
		// and the same list object is returned, so the caller's list carries the marks even if the
		// result is ignored.
		List<DutyPerson> dutyPersonList;
		for (int i = 0; i < originalList.size(); i++) {
			int originalstaffId = originalList.get(i).getStaffId();
			for (int j = 0; j < newDutyPersonList.size(); j++) {
				DutyPerson newdp = newDutyPersonList.get(j);
				int newdpId = newdp.getStaffId();
				if (originalstaffId == newdpId) {
					newdp.setCheckStatus(true);
					// set(j, newdp) writes back the object that is already at position j.
					newDutyPersonList.set(j, newdp);
				}
			}
		}
		dutyPersonList = newDutyPersonList;
		return dutyPersonList;
	}

	/**
	 * 根据缺陷扣罚ID获取缺陷扣罚的索引值
	 * 
	 * @param auditStatusId
	 * @param auditList
	 * @return
	 */
	public static int getAuditStatusIndexById(int auditStatusId,
			List<DefectFines> auditList) {
		// Returns the last position whose fines id equals auditStatusId, or 0 on a miss. For a
		// list built by CompareDefectFinesResult, id 0 matches its placeholder at the front.
		int newposition = 0;
		for (int position = 0; position < auditList.size(); position++) {
			if (auditStatusId == auditList.get(position).getDefectFinesId()) {
				newposition = position;
			}
		}
		return newposition;
	}

	/**
	 * 根据procedureId获取对应的JobsId
	 * 
	 * @param procedureId
	 * @param procedureJobList
	 * @return
	 */
	public static int getJobsIdByProcedureId(int procedureId,
			List<ProcedureJobs> procedureJobList) {
		// Returns the jobs id of the first matching procedure, or 0 on a miss.
		int jobsId = 0;
		for (ProcedureJobs pj : procedureJobList) {
			if (pj.getProcedureId() == procedureId) {
				jobsId = pj.getJobsId();
				break;
			}
		}
		return jobsId;
	}

	/**
	 * 根据返工业务编码获取返工工序名称的索引值
	 * 
	 * @param reworkProcedureId
	 * @param reworkProcedureList
	 * @return
	 */
	public static int getReworkProcedureId(int reworkProcedureId,
			List<ReworkProcedureInfo> reworkProcedureList) {
		// Returns a position, not an id: the last entry whose parsed rework procedure id equals
		// the argument, or 0 on a miss. A non-numeric id throws NumberFormatException.
		int newposition = 0;
		for (int position = 0; position < reworkProcedureList.size(); position++) {
			if (reworkProcedureId == Integer.parseInt(reworkProcedureList
					.get(position).getReworkProcedureID())) {
				newposition = position;
			}
		}
		return newposition;
	}

	/**
	 * 产品重复扫码时，进行提醒
	 * 
	 * @param message
	 * @param con
	 */
	public static void showRepeatDialog(String message, final Context con) {
		// Shows the message with a single OK button whose listener does nothing, so pressing it
		// only dismisses the dialog.
		Dialog alertDialog = new AlertDialog.Builder(con).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		alertDialog.show();
	}

	/**
	 * 获取指定WorkType下的索引值，用于工种下拉框定位
	 * 
	 * @param updateWorkType
	 * @param worktypelist
	 * @return
	 */
	public static int getWorkTypeIndex(WorkType updateWorkType,
			List<WorkType> worktypelist) {
		// Returns the last position with a matching jobs id, or 0 on a miss.
		int newposition = 0;
		for (int position = 0; position < worktypelist.size(); position++) {
			if (updateWorkType.getJobsID() == worktypelist.get(position)
					.getJobsID()) {
				newposition = position;
			}
		}
		return newposition;
	}

	/**
	 * 获取补浆批次号的索引值
	 * 
	 * @param batchNo
	 * @param batchNoList
	 * @return
	 */
	public static int getGroutingBatchNoIndex(String batchNo,
			List<BatchNoModel> batchNoList) {
		// Compares batch numbers as doubles, so "3" and "3.0" are equal. Returns the first match,
		// or -1 on a miss or for a null or empty list. A non-numeric batchNo or entry throws
		// NumberFormatException.
		int position = -1;
		if (batchNoList != null && batchNoList.size() > 0) {
			for (int i = 0; i < batchNoList.size(); i++) {
				BatchNoModel batchNoModel = batchNoList.get(i);
				if ((Double.parseDouble(batchNo)== Double.parseDouble(batchNoModel.getBatchNo()))) {
					position = i;
					break;
				}
			}
		}
		return position;
	}

	/**
	 * 根据 ProductClassifyId 获取产品等级的索引值，用于产品等级下拉框定位
	 * 
	 * @param goodsLevelTypeId
	 * @param productClassifyList
	 * @return
	 */
	public static int getProductClassifyIndex(int goodsLevelTypeId,
			List<ProductClassifyInfo> productClassifyList) {
		// Returns the last position with a matching goods level type id, or 0 on a miss.
		int newposition = 0;
		for (int position = 0; position < productClassifyList.size(); position++) {
			if (goodsLevelTypeId == productClassifyList.get(position)
					.getGoodsLevelTypeID()) {
				newposition = position;
			}
		}
		return newposition;
	}

	/**
	 * 检查产品信息是否已经存在
	 * 
	 * @param originalProductDefectInfoList
	 * @param newProductDefectInfo
	 * @return
	 */
	public static boolean compareProductDefectInfoList(
			List<ProductDefectInfo> originalProductDefectInfoList,
			ProductDefectInfo newProductDefectInfo) {
		// Returns true when a listed entry has the same defect, defect position, duty procedure,
		// user and jobs ids as the new one. Every nested object on both sides must be non-null, or
		// the comparison throws NullPointerException.
		boolean isEquals = false;
		for (ProductDefectInfo original : originalProductDefectInfoList) {
			if ((newProductDefectInfo.getDefectNo().getDefectId() == original
					.getDefectNo().getDefectId())
					&& (newProductDefectInfo.getDefectLocation()
							.getDefectPositionId() == original
							.getDefectLocation().getDefectPositionId())
					&& (newProductDefectInfo.getResponsibilityProcedure()
							.getDutyProcedureId() == original
							.getResponsibilityProcedure().getDutyProcedureId())
					&& (newProductDefectInfo.getWorkno().getUserId() == original
							.getWorkno().getUserId())
					&& (newProductDefectInfo.getWorkType().getJobsID() == original
							.getWorkType().getJobsID())) {
				isEquals = true;
			}
		}

		return isEquals;
	}

	/**
	 * 检查产品中是否已经存在
	 * 
	 * @param originalProductDefectInfoList
	 * @param newProductDefectInfo
	 * @return
	 */
	public static boolean compareCheckCollectDefectInfoList(
			List<ProductDefectInfo> originalProductDefectInfoList,
			ProductDefectInfo newProductDefectInfo) {
		// A looser check: only the defect, position and user ids must match, so entries that
		// differ only in procedure or work type count as already present.
		boolean isEquals = false;
		for (ProductDefectInfo original : originalProductDefectInfoList) {
			if ((newProductDefectInfo.getDefectNo().getDefectId() == original
					.getDefectNo().getDefectId())
					&& (newProductDefectInfo.getDefectLocation()
							.getDefectPositionId() == original
							.getDefectLocation().getDefectPositionId())
					&& (newProductDefectInfo.getWorkno().getUserId() == original
							.getWorkno().getUserId())) {
				isEquals = true;
			}
		}
		return isEquals;
	}

	/**
	 * 判断SDCard是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
	 * 
	 * @return
	 */
	public static boolean hasSDCard() {
		// Returns true only in the MEDIA_MOUNTED state; storage mounted read-only counts as
		// absent.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 判断从服务器端获取的版本号是否比本地的版本号新
	 * 
	 * @param localVersion
	 *            本地的版本号
	 * @param ServerVersion
	 *            服务器端的版本号
	 * @return
	 */
	public static boolean CompareServerVersion(String localVersion,
			String ServerVersion) {
		// Compares versions by removing the dots and comparing the remaining digits as one long.
		// For example, local "1.0.9" becomes 109 and server "1.1.0" becomes 110, which gives true.
		// Leading zeros are stripped first. Any non-digit character makes parseLong throw
		// NumberFormatException.
		boolean b = false;
		String localVersionNo = localVersion.replace(".", "");
		String serverVersionNo = ServerVersion.replace(".", "");
		if (localVersionNo.startsWith("0")) {
			localVersionNo = localVersionNo.replaceFirst("^0*", ""); // 去除开头的0
		}
		if (serverVersionNo.startsWith("0")) {
			serverVersionNo = serverVersionNo.replaceFirst("^0*", ""); // 去除开头的0
		}
		if (Long.parseLong(serverVersionNo) > Long.parseLong(localVersionNo)) {
			b = true;
		}
		return b;
	}

	/**
	 * 扫描时，启动声音震动
	 * 
	 * @param defaults
	 * @param context
	 */
	public static void setDefault(int defaults, Context context) {
		// Posts an otherwise empty Notification whose defaults field carries the caller's flags,
		// such as Notification.DEFAULT_SOUND and DEFAULT_VIBRATE, to trigger sound or vibration.
		// Because the id is always 1, each call replaces the previous notification instead of
		// adding another.
		int NOTIFICATIONS_ID = 1;
		Notification notification = new Notification();
		notification.defaults = defaults;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFICATIONS_ID, notification);
	}

	/**
	 * 错误信息警告框
	 * 
	 * @param status
	 * @param message
	 * @param con
	 */
	public static void showAlertDialog(final int status, String message,
			final Context con) {
		// On OK, status -1, -2 or -3 calls exit() on a new ExitUtil for con; any other status just
		// closes the dialog.
		Dialog alertDialog = new AlertDialog.Builder(con)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (status == -1 || status == -2 || status == -3) {
							ExitUtil eu = new ExitUtil(con);
							eu.exit();
						} else if (status == 0) {

						}

					}
				}).create();
		// Touches outside the dialog do not dismiss it. The back key still can, and then the OK
		// handler does not run.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * 人员查询时，输入信息错误时，进行提醒。
	 * 
	 * @param message
	 */
	public static void showWorkNoAlertDialog(final int status,
			String message, final Context con, final EditText worknotxt,
			final EditText barcodeEdt, final EditText bugnoEdt,
			final EditText buglocEdt, final int collectType) {
		// The OK handler moves focus according to status, using the EditTexts the caller passes.
		// -201 returns to the staff-number field, -202 to the barcode, -203 to the barcode with
		// collectType deciding whether the defect fields are locked, and -204 unlocks both the
		// barcode and the defect number. Any other status does nothing.
		Dialog alertDialog = new AlertDialog.Builder(con)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (status == -201) {
							// 选中人员查询文本
							worknotxt.setFocusable(true);
							worknotxt.setFocusableInTouchMode(true);
							worknotxt.requestFocus();
							worknotxt.requestFocusFromTouch();
							// Setting the selection at the text length puts the cursor at the end
							// of the text; it does not select the text.
							int wCount = worknotxt.getText().toString().length();
							Selection.setSelection(
									worknotxt.getText(), wCount);

							// Clearing the barcode and restoring its default background resets the
							// field for the next entry.
							barcodeEdt.setText("");
							barcodeEdt
									.setBackgroundResource(R.drawable.edittext_bkg);

							// Making the defect fields non-focusable stops focus from moving into
							// them until a later step enables them again.
							bugnoEdt.setFocusable(false);
							bugnoEdt.setFocusableInTouchMode(false);
							buglocEdt.setFocusable(false);
							buglocEdt.setFocusableInTouchMode(false);
						} else if (status == -202) {
							// 选中条码文本
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							barcodeEdt.requestFocusFromTouch();
							int bcCount = barcodeEdt.getText().toString()
									.length();
							Selection.setSelection(barcodeEdt
									.getText(), bcCount);

							bugnoEdt.setFocusable(false);
							bugnoEdt.setFocusableInTouchMode(false);
							buglocEdt.setFocusable(false);
							buglocEdt.setFocusableInTouchMode(false);

						} else if (status == -203) {
							// 条码聚焦
							if (collectType == Constants.INSPECTION
									|| collectType == Constants.DESIGN) {
								// The INSPECTION/DESIGN branch and the CHECK branch run the same
								// steps; only other collect types leave the defect fields' focus
								// state as it was.
								barcodeEdt.setFocusable(true);
								barcodeEdt.setFocusableInTouchMode(true);
								barcodeEdt.requestFocus();
								barcodeEdt.requestFocusFromTouch();
								bugnoEdt.setFocusable(false);
								bugnoEdt.setFocusableInTouchMode(false);
								buglocEdt.setFocusable(false);
								buglocEdt.setFocusableInTouchMode(false);
							} else if (collectType == Constants.CHECK) {
								barcodeEdt.setFocusable(true);
								barcodeEdt.setFocusableInTouchMode(true);
								barcodeEdt.requestFocus();
								barcodeEdt.requestFocusFromTouch();
								bugnoEdt.setFocusable(false);
								bugnoEdt.setFocusableInTouchMode(false);
								buglocEdt.setFocusable(false);
								buglocEdt.setFocusableInTouchMode(false);

							} else {
								barcodeEdt.setFocusable(true);
								barcodeEdt.setFocusableInTouchMode(true);
								barcodeEdt.requestFocus();
								barcodeEdt.requestFocusFromTouch();
							}
						} else if (status == -204) {
							// 条码和缺陷聚焦
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							barcodeEdt.requestFocusFromTouch();
							// setFocusable without requestFocus makes the defect number field
							// reachable without moving focus to it.
							bugnoEdt.setFocusable(true);
							bugnoEdt.setFocusableInTouchMode(true);
						}
					}

				}).create();

		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * 人员查询时，输入信息错误时，进行提醒。
	 * 
	 * @param message
	 */
	public static void showKilncarWorkNoAlertDialog(final int status,
			String message, final Context con, final EditText worknotxt,
			final EditText barcodeEdt, final EditText kilnEdt,
			final EditText kilncarEdt, final int collectType) {
		// -205 returns to the staff field and clears the barcode; -206 focuses the barcode and
		// clears and locks the kiln car; -207 unlocks the barcode, kiln and kiln car with focus on
		// the barcode; -208 focuses the kiln field.
		Dialog alertDialog = new AlertDialog.Builder(con)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (status == -205) {
							// 人员查询文本
							worknotxt.setFocusable(true);
							worknotxt.setFocusableInTouchMode(true);
							worknotxt.requestFocus();
							worknotxt.requestFocusFromTouch();
							int wCount = worknotxt.getText().toString().length();
							Selection.setSelection(
									worknotxt.getText(), wCount);

							barcodeEdt.setText("");
							barcodeEdt
									.setBackgroundResource(R.drawable.edittext_bkg);
							// setFocusable(true) alone does not restore focusable-in-touch-mode if
							// it was turned off earlier, so a tap may still not focus the field.
							barcodeEdt.setFocusable(true);

							kilnEdt.setFocusable(true);

							// setFocusable(false) also clears focusable-in-touch-mode, so this
							// field loses focus by tap as well.
							kilncarEdt.setFocusable(false);

						} else if (status == -206) {
							// 条码处于选中状态
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							barcodeEdt.requestFocusFromTouch();

							int tCount = barcodeEdt.getText().toString()
									.length();
							Selection.setSelection(barcodeEdt
									.getText(), tCount);

							kilnEdt.setFocusable(true);

							kilncarEdt.setText("");
							kilncarEdt.setFocusable(false);

						} else if (status == -207) {
							// 条码为空时，条码，窑炉编码和窑车编码进入焦点状态
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							barcodeEdt.requestFocusFromTouch();
							kilnEdt.setFocusable(true);
							kilnEdt.setFocusableInTouchMode(true);
							kilncarEdt.setFocusable(true);
							kilncarEdt.setFocusableInTouchMode(true);
						} else if (status == -208) {
							// 条码不为空时，窑炉进入焦点状态，窑车进入焦点状态
							kilnEdt.setFocusable(true);
							kilnEdt.setFocusableInTouchMode(true);
							kilnEdt.requestFocus();
							kilnEdt.requestFocusFromTouch();
							kilncarEdt.setFocusable(true);
							kilncarEdt.setFocusableInTouchMode(true);
						}
					}

				}).create();

		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * 检测条码的合法性，若输入有误，弹出错误提示信息
	 * 
	 * @param status
	 * @param message
	 */
	public static void showBarCodeAlertDialog(final int status, String message,
			final Context con, final EditText barcodeEdt,
			final EditText bugnoEdt, final EditText buglocEdt) {
		// -102, -112 and -113 focus the barcode with the cursor at its end, and -113 also unlocks
		// the defect number. -101 only focuses the barcode. -103 locks and clears both defect
		// fields. 103 focuses the defect number and unlocks the position. 104 clears both defect
		// fields and locks the position.
		Dialog alertDialog = new AlertDialog.Builder(con)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (status == -102) {
							// 条码聚焦，并且全选
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							barcodeEdt.requestFocusFromTouch();
							int tCount = barcodeEdt.getText().toString()
									.length();
							Selection.setSelection(barcodeEdt
									.getText(), tCount);
						}

						if (status == -103) {
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							// -103 does not request focus, so the barcode becomes focusable while
							// focus stays where it was.
							bugnoEdt.setFocusable(false);
							bugnoEdt.setFocusableInTouchMode(false);
							buglocEdt.setFocusable(false);
							buglocEdt.setFocusableInTouchMode(false);

							bugnoEdt.setText("");
							buglocEdt.setText("");
							bugnoEdt.setBackgroundResource(R.drawable.edittext_bkg);
							buglocEdt.setBackgroundResource(R.drawable.edittext_bkg);
						} else if (status == 103) {
							// 缺陷聚焦
							bugnoEdt.setFocusable(true);
							bugnoEdt.setFocusableInTouchMode(true);
							bugnoEdt.requestFocus();
							bugnoEdt.requestFocusFromTouch();
							int bCount = bugnoEdt.getText().toString().length();
							Selection.setSelection(bugnoEdt
									.getText(), bCount);

							// 缺陷位置存在时
							buglocEdt.setFocusable(true);
							buglocEdt.setFocusableInTouchMode(true);

						} else if (status == 104) {
							// 缺陷聚焦
							bugnoEdt.setFocusable(true);
							bugnoEdt.setFocusableInTouchMode(true);
							bugnoEdt.requestFocus();
							bugnoEdt.requestFocusFromTouch();

							buglocEdt.setFocusable(false);
							buglocEdt.setFocusableInTouchMode(false);
							buglocEdt.setText("");
							buglocEdt.setBackgroundResource(R.drawable.edittext_bkg);

							// 缺陷位置不存在
							bugnoEdt.setText("");
							bugnoEdt.setBackgroundResource(R.drawable.edittext_bkg);
						} else if (status == -101) {
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							barcodeEdt.requestFocusFromTouch();
						} else if (status == -112) {
							// 条码相同时，条码聚焦
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							barcodeEdt.requestFocusFromTouch();
							int tCount = barcodeEdt.getText().toString()
									.length();
							Selection.setSelection(barcodeEdt
									.getText(), tCount);
						} else if (status == -113) {
							// 条码和缺陷聚焦
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							barcodeEdt.requestFocusFromTouch();
							int tCount = barcodeEdt.getText().toString()
									.length();
							Selection.setSelection(barcodeEdt
									.getText(), tCount);

							bugnoEdt.setFocusable(true);
							bugnoEdt.setFocusableInTouchMode(true);
						}

					}
				}).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * 检测条码的合法性，若输入有误，弹出错误提示信息
	 * 
	 * @param status
	 * @param message
	 */
	public static void showScrapBarCodeAlertDialog(final int status,
			String message, final Context con, final EditText barcodeEdt,
			final EditText worknoEdt, final EditText scrapFinesEdt,
			final EditText memoEdt) {
		// -120, 119 and 120 all focus the barcode and reset both scrap fields to their prompt text
		// and default background. 119 shows the scrap classification field, while -120 and 120
		// hide it. The memo field is hidden in all three cases.
		Dialog alertDialog = new AlertDialog.Builder(con)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (status == -120) {
							// 条码文本聚焦，并且全选
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							barcodeEdt.requestFocusFromTouch();
							int tCount = barcodeEdt.getText().toString()
									.length();
							Selection.setSelection(barcodeEdt
									.getText(), tCount);

							// View.GONE also removes the field from the layout, unlike INVISIBLE,
							// which keeps its space.
							scrapFinesEdt.setVisibility(View.GONE);
							scrapFinesEdt.setText("请选择报废分类");
							scrapFinesEdt.setBackgroundResource(R.drawable.edittext_bkg);

							memoEdt.setVisibility(View.GONE);
							memoEdt.setText("请选择报废原因");
							memoEdt.setBackgroundResource(R.drawable.edittext_bkg);
						} else if (status == 119) {
							// 将条码文本聚焦+可编辑
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							barcodeEdt.requestFocusFromTouch();
							int bCount = barcodeEdt.getText().toString().length();
							Selection.setSelection(barcodeEdt.getText(), bCount);

							scrapFinesEdt.setVisibility(View.VISIBLE);
							scrapFinesEdt.setText("请选择报废分类");
							scrapFinesEdt.setBackgroundResource(R.drawable.edittext_bkg);
							memoEdt.setVisibility(View.GONE);
							memoEdt.setText("请选择报废原因");
							memoEdt.setBackgroundResource(R.drawable.edittext_bkg);

						} else if (status == 120) {
							// 将条码文本聚焦+可编辑
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							barcodeEdt.requestFocusFromTouch();
							int bCount = barcodeEdt.getText().toString().length();
							Selection.setSelection(barcodeEdt.getText(), bCount);

							scrapFinesEdt.setVisibility(View.GONE);
							scrapFinesEdt.setText("请选择报废分类");
							scrapFinesEdt.setBackgroundResource(R.drawable.edittext_bkg);
							memoEdt.setVisibility(View.GONE);
							memoEdt.setText("请选择报废原因");
							memoEdt.setBackgroundResource(R.drawable.edittext_bkg);
						}

						// This is a second, separate if chain. The status values all differ, so at
						// most one branch across both chains runs.
						if (status == -121) {
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							barcodeEdt.requestFocusFromTouch();
						} else if (status == -122) {
							// 条码相同时，条码聚焦
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							barcodeEdt.requestFocusFromTouch();
							int tCount = barcodeEdt.getText().toString()
									.length();
							Selection.setSelection(barcodeEdt
									.getText(), tCount);
						} else if (status == -123) {
							// 条码和报废分类聚焦
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							barcodeEdt.requestFocusFromTouch();
							int tCount = barcodeEdt.getText().toString()
									.length();
							Selection.setSelection(barcodeEdt
									.getText(), tCount);

							scrapFinesEdt.setFocusable(true);
							scrapFinesEdt.setFocusableInTouchMode(true);
						}

					}
				}).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * 用于保存数据成功之后的提示信息
	 * 
	 * @param message
	 */
	public static void showSaveAlertDialog(final int status, String message,
			final Context con, final EditText worknoEdt,
			final EditText barcodeEdt, final int collectType) {
		// -133 focuses the staff field but leaves it unfocusable in touch mode, so a tap cannot
		// give it focus, and clears the barcode. -134 focuses the barcode with the cursor at its
		// end.
		Dialog alertDialog = new AlertDialog.Builder(con)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (status == -133) {
							// 人员标签文本聚焦，但是不允许编辑
							worknoEdt.setFocusable(true);
							worknoEdt.setFocusableInTouchMode(false);
							worknoEdt.requestFocus();
							worknoEdt.requestFocusFromTouch();

							barcodeEdt.setText("");
							barcodeEdt
									.setBackgroundResource(R.drawable.edittext_bkg);
						} else if (status == -134) {
							// 条码文本聚焦，并且全选
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							barcodeEdt.requestFocusFromTouch();
							int tCount = barcodeEdt.getText().toString()
									.length();
							Selection.setSelection(barcodeEdt
									.getText(), tCount);
						}
					}
				}).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * 用于保存数据成功之后的提示信息
	 * 
	 * @param message
	 */
	public static void showSaveBilletAlertDialog(int deliveryType,
			final int status, String message, final Context con,
			final EditText worknoEdt, final EditText barcodeEdt,
			final int collectType) {
		// -136 makes the staff field editable again with the cursor at its end; 136 focuses it
		// without touch editing. Both clear the barcode and keep it focusable.
		Dialog alertDialog = new AlertDialog.Builder(con)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (status == -136) {
							// 单次交坯成功之后，人员标签聚集，人员查询文本可编辑，条码输入文本被清空并且获得焦点
							worknoEdt.setFocusable(true);
							worknoEdt.setFocusableInTouchMode(true);
							worknoEdt.requestFocus();
							worknoEdt.requestFocusFromTouch();
							int wnCount = worknoEdt.getText().toString()
									.length();
							Selection.setSelection(
									worknoEdt.getText(), wnCount);

							barcodeEdt.setText("");
							barcodeEdt
									.setBackgroundResource(R.drawable.edittext_bkg);
							barcodeEdt.setFocusable(true);
						} else if (status == 136) {
							// 累积交坯成功之后，人员标签文本聚焦，但是不允许编辑
							worknoEdt.setFocusable(true);
							worknoEdt.setFocusableInTouchMode(false);
							worknoEdt.requestFocus();
							worknoEdt.requestFocusFromTouch();

							barcodeEdt.setText("");
							barcodeEdt
									.setBackgroundResource(R.drawable.edittext_bkg);
							barcodeEdt.setFocusable(true);
						}
					}
				}).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * 用于保存数据成功之后的提示信息
	 * 
	 * @param message
	 */
	public static void showSaveKilncarAlertDialog(final int status,
			String message, final Context con, final EditText worknoEdt,
			final EditText kilnEdt, final EditText kilncarnoEdt,
			final int collectType) {
		// -138 re-opens the staff field and disables the kiln field. 138 and -140 run the same
		// steps and enable the kiln field. -139 only disables the kiln field.
		Dialog alertDialog = new AlertDialog.Builder(con)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (status == -138) {
							// 人员查询文本编辑，并且全选；窑炉进入不可编辑状态
							worknoEdt.setFocusable(true);
							worknoEdt.setFocusableInTouchMode(true);
							worknoEdt.requestFocus();
							worknoEdt.requestFocusFromTouch();
							int wnCount = worknoEdt.getText().toString()
									.length();
							Selection.setSelection(
									worknoEdt.getText(), wnCount);

							// setEnabled(false) blocks input and focus on the kiln field whatever
							// its focusable flags are.
							kilnEdt.setEnabled(false);

						} else if (status == 138) {
							// 人员查询文本进入可聚焦状态(不可编辑)；窑炉进入可编辑状态
							worknoEdt.setFocusable(true);
							worknoEdt.setFocusableInTouchMode(false);
							worknoEdt.requestFocus();
							worknoEdt.requestFocusFromTouch();

							kilnEdt.setEnabled(true);
						} else if (status == -139) {
							// 窑炉进入不可编辑状态
							kilnEdt.setEnabled(false);
						} else if (status == -140) {
							// 人员查询文本进入可聚焦状态(不可编辑)；窑炉进入可编辑状态
							worknoEdt.setFocusable(true);
							worknoEdt.setFocusableInTouchMode(false);
							worknoEdt.requestFocus();
							worknoEdt.requestFocusFromTouch();

							kilnEdt.setEnabled(true);
						}
					}
				}).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * 用于创建匠值信息之后的提示信息
	 * 
	 * @param message
	 */
	public static void showStaffWorknoAlertDialog(final int status,
			String message, final Context con, final EditText worknoEdt) {
		// -132 and 132 do the same thing: focus the staff field with the cursor at its end.
		Dialog alertDialog = new AlertDialog.Builder(con)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (status == -132) {
							// 人员标签文本聚焦，并且全选
							worknoEdt.setFocusable(true);
							worknoEdt.setFocusableInTouchMode(true);
							worknoEdt.requestFocus();
							worknoEdt.requestFocusFromTouch();
							int wnCount = worknoEdt.getText().toString()
									.length();
							Selection.setSelection(
									worknoEdt.getText(), wnCount);
						} else if (status == 132) {
							// 人员标签文本聚焦，并且全选
							worknoEdt.setFocusable(true);
							worknoEdt.setFocusableInTouchMode(true);
							worknoEdt.requestFocus();
							worknoEdt.requestFocusFromTouch();
							int wnCount = worknoEdt.getText().toString()
									.length();
							Selection.setSelection(
									worknoEdt.getText(), wnCount);
						}
					}
				}).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * 获取当前的日期，格式yyyy-MM-dd
	 * 
	 * @return
	 */
	public static String getCurrentDate() {
		// Returns today's date in the default time zone and locale.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(c.getTime());
	}

	/**
	 * 将String类型转化Date类型
	 * 
	 * @param s
	 * @return
	 */
	public static Date ParseStringToDateTime(String s) {
		// Returns null when s does not start with the yyyy-MM-dd HH:mm:ss shape; text after the
		// seconds is ignored.
		Date date = null;
		// Timestamp类型格式设置
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			date = formatter.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 将String类型转化Date类型
	 * 
	 * @param s
	 * @return
	 */
	public static Date ParseStringToDate(String s) {
		// Returns a java.sql.Date, which is a Date subclass, parsed from yyyy-[m]m-[d]d text; any
		// other shape throws IllegalArgumentException.
		return java.sql.Date.valueOf(s);
	}

	/**
	 * 判断员工是否被勾选
	 * 
	 * @param dutypersonList
	 * @return true:被选中，false：未被选中
	 */
	public static boolean CheckedDutyPersonStatus(List<DutyPerson> dutypersonList) {
		// Returns true at the first checked entry; an empty list gives false.
		boolean checkedStatus = false;
		for (DutyPerson dp : dutypersonList) {
			if (dp.isCheckStatus()) {
				checkedStatus = true;
				break;
			}
		}
		return checkedStatus;
	}

	/**
	 * 根据orgDefectId获取对应的缺陷扣罚
	 * 
	 * @param orgDefectId
	 * @param defectFineRelationList
	 * @return
	 */
	public static List<DefectFines> getDefectFinesListByDefectId(
			String orgDefectId,
			List<DefectAndDefectFinesRelation> defectFineRelationList) {
		// Returns the fines list of the first relation whose string defect id equals orgDefectId.
		// It returns null when there is none, and CompareDefectFinesResult treats null as a
		// request to offer the full server list.
		List<DefectFines> tempDefectFinesList = null;
		for (DefectAndDefectFinesRelation relation : defectFineRelationList) {
			String defectId = relation.getDefectId();
			if (defectId.equals(orgDefectId)) {
				tempDefectFinesList = relation.getDefectFinesList();
				break;
			}
		}
		return tempDefectFinesList;
	}

	/**
	 * 根据orgDefectId获取对应的缺陷扣除数
	 * 
	 * @param orgDefectId
	 * @param defectDeductionRelationList
	 * @return
	 */
	public static List<DefectDeduction> getDefectDeductionListByDefectId(
			String orgDefectId,
			List<DefectAndDefectDeductionRelation> defectDeductionRelationList) {
		// Does the same lookup for deduction lists, and returns null when no relation matches.
		List<DefectDeduction> tempDefectDeductionList = null;
		for (DefectAndDefectDeductionRelation relation : defectDeductionRelationList) {
			String defectId = relation.getDefectId();
			if (defectId.equals(orgDefectId)) {
				tempDefectDeductionList = relation.getDefectDeductionList();
				break;
			}
		}
		return tempDefectDeductionList;
	}

	/**
	 * 获取被勾选的员工列表
	 * 
	 * @param dutypersonList
	 * @return
	 */
	public static List<DutyPerson> getCheckedDutyPersonList(
			List<DutyPerson> dutypersonList) {
		// Builds a new list in the original order; the DutyPerson objects themselves are shared,
		// not copied.
		List<DutyPerson> checkedDutyPersonList = new ArrayList<DutyPerson>();
		for (DutyPerson dp : dutypersonList) {
			if (dp.isCheckStatus()) {
				checkedDutyPersonList.add(dp);
			}
		}
		return checkedDutyPersonList;
	}

	/**
	 * 判断字符串是整数类型
	 * 
	 * @param s
	 * @return 整型，true；否则，false。
	 */
	public static boolean IsIntValue(String s){
		// Returns true exactly when Integer.parseInt succeeds: an optional sign followed by
		// decimal digits within int range. "-12" passes, while "2147483648", " 1" and null fail.
		// The instanceof test is always true for the boxed result.
		boolean bCheckResult=true;
		try{
			Integer iCheckValue=Integer.parseInt(s);
			if(iCheckValue instanceof Integer){
				return bCheckResult;
			}
			else{
				return false;
			}
		} catch(NumberFormatException e){
			return false;
		}
	}
	
	/**
	 * 判断字符串是双精度类型
	 * 
	 * @param s
	 * @return 双精度，true；否则，false。
	 */
	public static boolean IsDoubleValue(String s){
		// Double.parseDouble trims whitespace and accepts forms such as "1e3", "NaN" and
		// "Infinity", so all of these return true. A null argument throws NullPointerException,
		// which is not caught here.
		boolean bCheckResult=true;
		try{
			Double iCheckValue=Double.parseDouble(s);
			if(iCheckValue instanceof Double){
				return bCheckResult;
			}
			else{
				return false;
			}
		} catch(NumberFormatException e){
			return false;
		}
	}
}
