package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.braritra.adapter.ImageAdapter;
import com.braritra.model.DutyPerson;
import com.braritra.model.ImagePath;
import com.braritra.model.RemoteParam;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.CustomToast;
import com.braritra.utils.MultiChoicDialog;
import com.braritra.utils.MultiChoicePopWindow;
import com.braritra.utils.PhotoSelectDialog;
import com.braritra.widget.ImageGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SemiCheckProductBugActivity extends Activity {

	private EditText missingDefectWorker;//漏检责任人

	private TextView workername;//质检责任人

	private List<DutyPerson> dutyPersonList;//存放所有质检责任人

	private List<DutyPerson> updateMissedDutyPersonList;//存放后台穿来的所有漏检责任人

	private List<DutyPerson> missingDefectPersonList;//存放所有的漏检责任人

	private List<Integer> MissedCheckedIndexList;//存放漏检责任人的下标索引

	private List<DutyPerson> checkedDutyPersonList;//存放选中的质检责任人

	private List<DutyPerson> missingDefectCheckedDutyPersonList;//存放选中的漏检责任人

	private View mRootView;

	private MultiChoicDialog mMultiChoicDialog;//选择质检责任人弹出框

	private MultiChoicePopWindow mMultiChoicePopWindow;

	private MultiChoicePopWindow mMultiChoiceDutyPersonPopWindow;

	private MultiChoicDialog mMultiChoiceDutyPersonDialog;//选择漏检责任人弹出框

	boolean[] booleans;
	
	public void initPopWindow(boolean[] booleans) {
		// Each call builds a new window, so only the newest one is wired to the OK listener below.
		mMultiChoiceDutyPersonPopWindow = null;// gc之
		//找到所有的漏检责任人的到修改前的下标
		MissedCheckedIndexList = new ArrayList<Integer>();
		// Finds the index in missingDefectPersonList of each person that came from the backend,
		// matched by staffId. If a staffId appears twice in the full list, both indexes are added.
		if(updateMissedDutyPersonList!=null&&updateMissedDutyPersonList.size()>0){
			for (int i = 0; i < updateMissedDutyPersonList.size(); i++) {
				for (int j = 0; j < missingDefectPersonList.size(); j++) {
					DutyPerson dp = updateMissedDutyPersonList.get(i);
					int updatestaffId = dp.getStaffId();
					DutyPerson dutyp = missingDefectPersonList.get(j);
					int dutyId = dutyp.getStaffId();
					if (updatestaffId == dutyId) {
						MissedCheckedIndexList.add(j);
					}
				}
			}
		}
		if(MissedCheckedIndexList!=null&&MissedCheckedIndexList.size()>0){
			for (int k = 0; k < MissedCheckedIndexList.size(); k++) {
				int position = MissedCheckedIndexList.get(k);
				// Marks the stored people as pre-checked by writing into the caller's array in
				// place. The array must be at least as long as missingDefectPersonList.
				booleans[position]=true;
			}
		}
		mMultiChoiceDutyPersonPopWindow = new MultiChoicePopWindow(this,
				mRootView, missingDefectPersonList, booleans);
		mMultiChoiceDutyPersonPopWindow.setTitle("漏检责任人列表");
		mMultiChoiceDutyPersonPopWindow
				.setOnOKButtonListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean[] selItems = mMultiChoiceDutyPersonPopWindow
								.getSelectItem();
						missingDefectCheckedDutyPersonList = null;
						missingDefectCheckedDutyPersonList = new ArrayList<DutyPerson>();
						StringBuffer stringBuffer = new StringBuffer();
						if (selItems != null && selItems.length > 0) {
							// Index i in the selection array is the same index in
							// missingDefectPersonList.
							for (int i = 0, size = selItems.length; i < size; i++) {
								if (selItems[i]) {
									stringBuffer
											.append(missingDefectPersonList.get(
													i).getStaffName());
									stringBuffer.append("|");
									missingDefectCheckedDutyPersonList
											.add(missingDefectPersonList.get(i));
								}
							}
							// Names are joined with "|" and the last separator is cut off, so
							// "A|B|" becomes "A|B". If nothing is checked, the list ends empty and
							// the text field keeps its old value.
							String missingdutyperson = stringBuffer.toString();
							if (missingdutyperson.length() > 0) {
								missingdutyperson = missingdutyperson
										.substring(0,
												missingdutyperson.length() - 1);
								missingDefectWorker.setText(missingdutyperson);
							}
						}

					}
				});
	}

	public void initDialog(boolean[] booleans) {
		mMultiChoiceDutyPersonDialog = null;
		mMultiChoiceDutyPersonDialog = new MultiChoicDialog(this,
				missingDefectPersonList, booleans);
		mMultiChoiceDutyPersonDialog.setTitle("漏检责任人列表");
		mMultiChoiceDutyPersonDialog
				.setOnOKButtonListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean[] selItems = mMultiChoiceDutyPersonDialog
								.getSelectItem();
						StringBuffer stringBuffer = new StringBuffer();
						if (selItems != null && selItems.length > 0) {
							for (int i = 0, size = selItems.length; i < size; i++) {
								if (selItems[i]) {
									stringBuffer.append(i + " ");
								}
							}
						}

					}
				});
	}

	public void initDutyPersonPopWindow(boolean[] booleans) {
		mMultiChoicePopWindow = null;// gc之
		mMultiChoicePopWindow = new MultiChoicePopWindow(this, mRootView,
				dutyPersonList, booleans);
		mMultiChoicePopWindow.setTitle("责任人列表");
		mMultiChoicePopWindow.setOnOKButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean[] selItems = mMultiChoicePopWindow.getSelectItem();
				checkedDutyPersonList = null;
				checkedDutyPersonList = new ArrayList<DutyPerson>();
				StringBuffer stringBuffer = new StringBuffer();
				// A null or empty selection array leaves both the text and the checked list
				// unchanged.
				if (selItems != null && selItems.length > 0) {
					for (int i = 0, size = selItems.length; i < size; i++) {
						if (selItems[i]) {
							stringBuffer.append(dutyPersonList.get(i)
									.getStaffName());
							stringBuffer.append("|");
							checkedDutyPersonList.add(dutyPersonList.get(i));
						}
					}
					// Unlike the missing-defect window, an empty selection clears the name field
					// and sets the checked list to null, not empty.
					if (checkedDutyPersonList != null
							&& checkedDutyPersonList.size() > 0) {
						String dutyperson = stringBuffer.toString();
						if (dutyperson.length() > 0) {
							dutyperson = dutyperson.substring(0,
									dutyperson.length() - 1);
							workername.setText(dutyperson);
						}
					} else {
						checkedDutyPersonList = null;
						workername.setText("");
					}
				}

			}
		});
	}

	public void initDutyPersonDialog(boolean[] booleans) {
		mMultiChoicDialog = null;
		mMultiChoicDialog = new MultiChoicDialog(this, dutyPersonList,
				booleans);
		mMultiChoicDialog.setTitle("责任人列表");
		mMultiChoicDialog
				.setOnOKButtonListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean[] selItems = mMultiChoicDialog
								.getSelectItem();
						StringBuffer stringBuffer = new StringBuffer();
						// The toast shows only when the dialog returns no selection array, not
						// when every box is unchecked.
						if (selItems != null && selItems.length > 0) {
							for (int i = 0, size = selItems.length; i < size; i++) {
								if (selItems[i]) {
									stringBuffer.append(i + " ");
								}
							}
						} else {
							CustomToast.showToast(
									getApplicationContext(), "请选择责任人",
									2000);
						}

					}
				});

	}

	/**
	 * 展示多选列表
	 */
	public void showMultiChoiceWindow() {
		// initDutyPersonPopWindow must be called first, or this field is still null.
		mMultiChoicePopWindow.show(true);
	}

	private PhotoSelectDialog photodialog;

	private File imageFile;

	private String picturePath;

	private String picPath;

	private ImagePath picpath;

	private List<ImagePath> imagepathList;

	private ImageAdapter adapter;

	private ImagePath imagepath;

	private ImageGridView gridView;

	private String ServerAddress_ip;

	private String ServerAddress_duankou;

	private String accountCode;

	private String productBug_userCode;

	private String password;

	private String sessionkey;

	/**
	 * Copies the raw "add" drawable to fanjiaju/add.jpg and adds it to the image grid as the "add"
	 * tile. Copy errors are swallowed, and the tile is still added with that path.
	 */
	public void copyToSD(Context context) {
		String fil = "add.jpg";
		InputStream is = null;
		FileOutputStream out = null;
		File f = null;
		try {
			String pPath = CommonUtil.getRootFilePath();
			// 创建我的文件夹
			String fileDir = pPath + "/fanjiaju/";
			File file = new File(fileDir);
			if (!file.exists()) {
				// mkdir creates only the last folder, so the root path must already exist.
				file.mkdir();
			}
			f = new File(file.getAbsolutePath(), fil);
			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			is = context.getResources().openRawResource(R.drawable.add);
			out = new FileOutputStream(f.getAbsolutePath());
			byte buffer[] = new byte[8192];
			int count = 0;
			while ((count = is.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			out.flush();
		} catch (Exception e) {
			// 复制失败时忽略，只关闭流
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		picPath = f.getAbsolutePath();
		picpath = new ImagePath();
		picpath.setLocalPath(picPath);
		picpath.setFlag("add");
		imagepathList.add(picpath);

		// With other images already in the list, the adapter gets server details. A list holding
		// only the add tile gets a null parameter.
		if (imagepathList != null && imagepathList.size() > 1) {
			// Removing and re-adding moves the add tile to the end of the list.
			imagepathList.remove(picpath);
			imagepathList.add(picpath);
			RemoteParam param = new RemoteParam();
			param.setServerIp(ServerAddress_ip);
			param.setServerPort(ServerAddress_duankou);
			param.setAccountCode(accountCode);
			param.setUserName(productBug_userCode);
			param.setPassword(password);
			param.setSessionKey(sessionkey);
			adapter = new ImageAdapter(SemiCheckProductBugActivity.this, param,
					imagepathList);
			gridView.setAdapter(adapter);
			picturePath = null;
		} else {
			adapter = null;
			adapter = new ImageAdapter(SemiCheckProductBugActivity.this, null,
					imagepathList);
			gridView.setAdapter(adapter);
		}

	}

	/**
	 * 点击空白处时隐藏键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN checks whether to hide the keyboard. Every event is still passed on to
		// super so normal touch handling keeps working.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 获得当前获得焦点的View
			View v = getCurrentFocus();
			CommonUtil.hideKeyboard(ev, v, this);// 调用方法判断是否需要隐藏键盘
			break;

		default:
			break;
		}
		return super.dispatchTouchEvent(ev);// 这里必须注意，需要把触屏事件返回值销毁，否者不好用。。
	}

	private int position;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 is a gallery pick: the file path is read from the DATA column of the first
		// cursor row.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK
				&& data != null) {
			Uri selectedImage = data.getData();
			Cursor c = getContentResolver().query(selectedImage, null, null,
					null, null);
			if (c.moveToNext()) {
				picturePath = c.getString(c
						.getColumnIndex(MediaStore.Images.Media.DATA));
			}

			if (picturePath != null && !CommonUtil.isBlank(picturePath)
					&& !TextUtils.isEmpty(picturePath)) {
				photodialog.dismiss();
				// The count includes the add tile, so while it is present at most five photos are
				// kept. At six entries a new pick is dropped.
				if (imagepathList.size() != 6) {
					imagepath = new ImagePath();
					imagepath.setLocalPath(picturePath);
					imagepath.setFlag("local");
					imagepathList.add(imagepath);
					// Re-appending the add tile keeps it after the newly added photo.
					imagepathList.remove(picpath);
					imagepathList.add(picpath);
					adapter.notifyDataSetChanged();
				}

			}
		} else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			if (imageFile != null) {
				if (imageFile.exists()) {
					picturePath = imageFile.getAbsolutePath();
					if (!TextUtils.isEmpty(picturePath)) {
						photodialog.dismiss();
						if (imagepathList.size() != 6) {
							imagepath = new ImagePath();
							imagepath.setLocalPath(picturePath);
							imagepath.setFlag("local");
							imagepathList.add(imagepath);
							imagepathList.remove(picpath);
							imagepathList.add(picpath);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		} else if (requestCode == 100 && resultCode == 101) {
			// 获取请求数据
			Bundle bundle = data.getExtras();
			int position = bundle.getInt("position");

			imagepathList.remove(position);
			adapter.notifyDataSetChanged();

		}
	}

	@Override
	protected void onDestroy() {
		System.gc();
		System.runFinalization();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 禁止改变字体大小 等其他配置
	 */
	@Override
	public Resources getResources() {
		// Resets the configuration to defaults on every call, so the system font scale and other
		// user settings never apply to this screen.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

}
