package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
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

public class ProductBugActivity extends Activity {
	
	private EditText missingDefectWorker;
	private TextView workername;

	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	private String accountCode;
	private String productBug_userCode;
	private String password;
	private String sessionkey;

	private List<ImagePath> imagepathList;
	private ImagePath imagepath;
	private ImagePath picpath;
	private ImageAdapter adapter;

	private ImageGridView gridView;

	private View mRootView;

	private List<DutyPerson> dutyPersonList;
	private List<DutyPerson> checkedDutyPersonList;
	
	private  List<DutyPerson> missingDefectPersonList;
	private List<DutyPerson> missingDefectCheckedDutyPersonList;
	
	private  int  position;
	boolean[] booleans;
	
	private  List<Integer>  MissedCheckedIndexList;
	
	private  List<DutyPerson>  updateMissedDutyPersonList;
	
	private PhotoSelectDialog photodialog;
	private File imageFile;

	private String picturePath;
	private String picPath;
	
	private MultiChoicDialog mMultiChoicDialog;
	private MultiChoicDialog mMultiChoiceDutyPersonDialog;
	private MultiChoicePopWindow mMultiChoicePopWindow;
	private MultiChoicePopWindow mMultiChoiceDutyPersonPopWindow;
	
	//初始化漏检责任窗口
	public void initPopWindow(boolean[] booleans) {
		
		mMultiChoiceDutyPersonPopWindow = null;
		
		// Collects indices into missingDefectPersonList whose staffId matches a previously saved
		// person. A person matching twice adds that index twice, which is harmless.
		MissedCheckedIndexList = new ArrayList<Integer>();

		if (updateMissedDutyPersonList != null && updateMissedDutyPersonList.size() > 0) {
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
		
		
		if (MissedCheckedIndexList != null && MissedCheckedIndexList.size() > 0) {
			for (int k = 0; k < MissedCheckedIndexList.size(); k++) {
				int position = MissedCheckedIndexList.get(k);
				// Writes into the caller's array, so it must be at least as long as
				// missingDefectPersonList.
				booleans[position] = true;
			}
		}
		
		//显示列表多选窗口
		mMultiChoiceDutyPersonPopWindow = new MultiChoicePopWindow(this, mRootView, missingDefectPersonList, booleans);
		mMultiChoiceDutyPersonPopWindow.setTitle("漏检责任人列表");

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean[] selItems = mMultiChoiceDutyPersonPopWindow.getSelectItem();
				

				// The checked list is rebuilt from scratch on every OK.
				missingDefectCheckedDutyPersonList = null;
				missingDefectCheckedDutyPersonList = new ArrayList<DutyPerson>();
				
				StringBuffer stringBuffer = new StringBuffer();
				if (selItems != null && selItems.length > 0) {
					int size = selItems.length;
					for (int i = 0; i < size; i++) {
						if (selItems[i]) {
							stringBuffer.append(missingDefectPersonList.get(i).getStaffName());
							stringBuffer.append("|");
							
							missingDefectCheckedDutyPersonList.add(missingDefectPersonList.get(i));
						}
					}
	
					// Names are joined with "|" and the trailing one is cut, e.g. "A|B|" becomes
					// "A|B". With nothing checked, the text field keeps its old value while the
					// list ends up empty.
					String missingdutyperson = stringBuffer.toString();
					if (missingdutyperson.length() > 0) {
						missingdutyperson = missingdutyperson.substring(0, missingdutyperson.length() - 1);
						missingDefectWorker.setText(missingdutyperson);
					} 
				}
			}
		};
		mMultiChoiceDutyPersonPopWindow.setOnOKButtonListener(listener);
		
	}// end InitPopWindow
	
	
	// 初始化漏检责任人对话框 显示Dialog列表多选窗口
	public void initDialog(boolean[] booleans) {
		mMultiChoiceDutyPersonDialog = null;
		mMultiChoiceDutyPersonDialog = new MultiChoicDialog(this, missingDefectPersonList, booleans);
		mMultiChoiceDutyPersonDialog.setTitle("漏检责任人列表");

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				boolean[] selItems = mMultiChoiceDutyPersonDialog.getSelectItem();

				StringBuffer stringBuffer = new StringBuffer();

				if (selItems != null && selItems.length > 0) {
					int size = selItems.length;

					for (int i = 0; i < size; i++) {
						if (selItems[i]) {
							stringBuffer.append(i + "" + " ");
						}
					}
				}
			}
		};

		mMultiChoiceDutyPersonDialog.setOnOKButtonListener(listener);
	}// end initDialog

	

	// 初始化责任人窗口
	public void initDutyPersonPopWindow(boolean[] booleans) {
		
		mMultiChoicePopWindow = null;
		
	  //显示列表多选窗口
		
		mMultiChoicePopWindow = new MultiChoicePopWindow(this, mRootView, dutyPersonList, booleans);
		mMultiChoicePopWindow.setTitle("责任人列表");

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean[] selItems = mMultiChoicePopWindow.getSelectItem();
				

				checkedDutyPersonList = null;
				checkedDutyPersonList = new ArrayList<DutyPerson>();
				
				StringBuffer stringBuffer = new StringBuffer();
				if (selItems != null && selItems.length > 0) {
					int size = selItems.length;
					for (int i = 0; i < size; i++) {
						if (selItems[i]) {
							stringBuffer.append(dutyPersonList.get(i).getStaffName());
							stringBuffer.append("|");
							
							checkedDutyPersonList.add(dutyPersonList.get(i));
						}
					}
					
					if(checkedDutyPersonList != null && checkedDutyPersonList.size() > 0){
						String dutyperson = stringBuffer.toString();
						if (dutyperson.length() > 0) {
							dutyperson = dutyperson.substring(0, dutyperson.length() - 1);
							workername.setText(dutyperson);
						} 
					}else{
						checkedDutyPersonList = null;
						workername.setText("");
					}
				}
			}
		};

		mMultiChoicePopWindow.setOnOKButtonListener(listener);

	}// end initDutyPersonPopWindow

	// 显示Dialog列表多选窗口
	public void initDutyPersonDialog(boolean[] booleans) {

		mMultiChoicDialog = null;

		mMultiChoicDialog = new MultiChoicDialog(this, dutyPersonList, booleans);
		mMultiChoicDialog.setTitle("责任人列表");

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				boolean[] selItems = mMultiChoicDialog.getSelectItem();

				StringBuffer stringBuffer = new StringBuffer();

				if (selItems != null && selItems.length > 0) {
					int size = selItems.length;

					for (int i = 0; i < size; i++) {
						if (selItems[i]) {
							stringBuffer.append(i + "" + " ");
						}
					}
					
				} else {
					// Only reached when the dialog gives no selection array at all, not when every
					// item is unchecked.
					CustomToast.showToast(getApplicationContext(), "请选择责任人", 2000);
				
				}
			}
		};

		mMultiChoicDialog.setOnOKButtonListener(listener);
	} // end initDutyPersonDialog
	
	
	//显示popwindow列表对话框
	public void showMultiChoiceWindow(){

		// initDutyPersonPopWindow must run first, or mMultiChoicePopWindow is null.
		mMultiChoicePopWindow.show(true);

	}
	
	
	 /**
     * 	copy图片到sd卡
     * @param context 
     */
	public void copyToSD(Context  context){
		 	InputStream    is = null;
 			FileOutputStream    out = null;
		  	File  f = null;
		  	try {
		  		String   fil = "add.jpg"; //文件名字 
		  	    String   pPath = CommonUtil.getRootFilePath(); //获得根目录
		  	  String fileDir = pPath + "/fanjiaju/"; 
		  		
		  		File  file = new File(fileDir);
		  		if(!file.exists()){
		  			// mkdir creates only the last directory level, so the root path must already
		  			// exist.
		  			file.mkdir();
		  		}
		  		
    		    f = new File(file.getAbsolutePath(), fil);
			     if(!f.exists()){
					try {
						f.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				 }
			     
			     is = context.getResources().openRawResource(R.drawable.add);
				 out = new FileOutputStream(f.getAbsolutePath());
				 // Copies in 8192-byte chunks (128 * 64).
				 byte[] buffer = new byte[128 * 64];
				 int len;
					while ((len = is.read(buffer)) > 0) {
						out.write(buffer, 0, len);
			     }
					out.flush();
				} catch (Exception e) {
			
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
			//+号图片移到集合末尾
			picpath = new ImagePath();
			picpath.setLocalPath(picPath);
			picpath.setFlag("add");
			imagepathList.add(picpath);
			// If only the "+" tile is present, the adapter gets no server details. Once pictures
			// exist, it gets the connection and session values.
			if(imagepathList != null && imagepathList.size() > 1){
				// Moves the "+" tile behind any pictures already in the list.
				imagepathList.remove(picpath);
				imagepathList.add(picpath);
				
				RemoteParam  param = new RemoteParam();
				param.setServerIp(ServerAddress_ip);
				param.setServerPort(ServerAddress_duankou);
				param.setAccountCode(accountCode);
				param.setUserName(productBug_userCode);
				param.setPassword(password);
				param.setSessionKey(sessionkey);
				adapter = new  ImageAdapter(this, param, imagepathList);
				gridView.setAdapter(adapter);
				picturePath = null;
			}else{
				adapter = null;
				adapter = new  ImageAdapter(this,null, imagepathList);
				gridView.setAdapter(adapter);
			}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Hides the keyboard on every touch-down, then still passes the event to the normal
			// dispatch.
			View view = getCurrentFocus();
			/* 消失输入法 */
			CommonUtil.hideKeyboard(ev, view, this);
			break;
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 with RESULT_OK is a picked image: the "_data" column of the returned URI
		// gives the file path. Request 101 is a capture written to imageFile, which must be set
		// before that request is sent.
		if (requestCode == 100	&& resultCode == Activity.RESULT_OK) {
			if (data != null){
			Uri     uri =  data.getData();
			// Only the first row is read. If no row matches, picturePath keeps its earlier value.
			Cursor c = getContentResolver().query(uri, null, null, null, null);
		        if (c.moveToNext()) {
                 //路径
		        	picturePath = c.getString(c.getColumnIndex("_data"));
		        }
		        
			if(picturePath != null && !CommonUtil.isBlank(picturePath) && !TextUtils.isEmpty(picturePath)){
				photodialog.dismiss();
				//集合已有6项时不再添加
				if(imagepathList.size() != 6){
					imagepath = new ImagePath();
					imagepath.setLocalPath(picturePath);
					imagepath.setFlag("local");
					imagepathList.add(imagepath);
					// Removing and re-appending the "+" tile keeps it as the last grid cell, after
					// the new picture.
					imagepathList.remove(picpath);
					imagepathList.add(picpath);
					adapter.notifyDataSetChanged();
				}
			}
			}
		} else if(requestCode == 101 && resultCode == RESULT_OK){
			
			if(imageFile != null && imageFile.exists()){
				picturePath = imageFile.getAbsolutePath();
			if(!TextUtils.isEmpty(picturePath)){
				photodialog.dismiss();
				//集合已有6项时不再添加
				if(imagepathList.size() != 6){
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
		}else if(requestCode == 100	&& resultCode == 101){
			int  position = data.getExtras().getInt("position");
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
	 * Every call resets this screen's resources to a default Configuration, so user-level settings
	 * such as font scale are dropped. Anything that calls getResources(), including copyToSD,
	 * triggers this reset.
	 */
	@Override 
	public Resources getResources() {
		Resources res = super.getResources();    
		        Configuration config=new Configuration();    
		        config.setToDefaults();    
		        res.updateConfiguration(config,res.getDisplayMetrics() );
		        return res;    
		    }
	
}
