package com.braritra.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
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

/**
 * Screen for recording a product defect, its responsible persons, missed-inspection persons and up
 * to five photos. The photo list always ends with the "add" tile.
 */
public class RecordProductDefectActivity extends Activity 
{
	
	private TextView workername;														//选择的责任人
	private String picPath;																//图片的路径
	private ImagePath picpath;															//imagepath对象。
	boolean[] booleans=null;															//选择的项
	
	private String productBug_userCode;		//当前用户
	private String picturePath;//选中图片的路径
	
	private  List<DutyPerson> dutyPersonList;                   //所有责任人的list
	private List<DutyPerson>checkedDutyPersonList=null;			//被选中的责任人
	private MultiChoicePopWindow mMultiChoicePopWindow;
	private MultiChoicDialog mMultiChoicDialog;
	private List<ImagePath> imagepathList ;														//记录已经被选择图片的地址
	private ImagePath imagepath;															//保存地址的路径
	
	
	private File imageFile;//拍照的保存路径
	
	private String ServerAddress_duankou;
	private String accountCode;
	private String sessionkey;
	private PhotoSelectDialog photodialog;//选择照片的对话框
	private String ServerAddress_ip;
	private ImageAdapter adapter;														//选中图片列表的adapter
	private ImageGridView gridView;														//选择图片列表的布局
	private String password;
	private View mRootView;
	private MultiChoicDialog mMultiChoiceDutyPersonDialog;						//漏检责任人
	private MultiChoicePopWindow mMultiChoiceDutyPersonPopWindow;				//漏检责任人
	private List<DutyPerson> missingDefectCheckedDutyPersonList;				//漏检责任人checkedlist
	private EditText missingDefectWorker;										//漏检责任人
	private  List<DutyPerson> missingDefectPersonList;							//获取责任人的列表
	private List<DutyPerson> updateMissedDutyPersonList;						//需要预先勾选的漏检责任人的list
	private List<Integer> MissedCheckedIndexList;								//选中了哪些责任人的index
	private int position;
	
	//初始化漏检责任人
	public void initPopWindow(boolean[] booleans){
		
		// The booleans array is indexed by position in missingDefectPersonList, so it must be at
		// least that long.
		mMultiChoiceDutyPersonPopWindow = null;
		MissedCheckedIndexList = new ArrayList<Integer>();
		// Pre-ticks each person to update by matching staffId against the full list. A staffId
		// that appears twice only sets the same flag again.
		if(updateMissedDutyPersonList != null && updateMissedDutyPersonList.size()>0){
			for(int i=0;i<updateMissedDutyPersonList.size();i++){
				for(int j=0;j<missingDefectPersonList.size();j++){
					DutyPerson dp = updateMissedDutyPersonList.get(i);
					int updatestaffId = dp.getStaffId();
					DutyPerson dutyp = missingDefectPersonList.get(j);
					int dutyId = dutyp.getStaffId();
					if(updatestaffId == dutyId){
						MissedCheckedIndexList.add(j);
					}
				}
			}
		}
		//勾选出选中的漏检责任人
		if(MissedCheckedIndexList!=null && MissedCheckedIndexList.size()>0){
			for(int k=0;k<MissedCheckedIndexList.size();k++){
			int position  =	MissedCheckedIndexList.get(k);
				booleans[position] = true;
			}
		}
		mMultiChoiceDutyPersonPopWindow = new MultiChoicePopWindow(this,mRootView,missingDefectPersonList,booleans);  
		mMultiChoiceDutyPersonPopWindow.setTitle("漏检责任人列表");
		mMultiChoiceDutyPersonPopWindow.setOnOKButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 boolean[] selItems = mMultiChoiceDutyPersonPopWindow.getSelectItem();
				 // The checked list is rebuilt from scratch on every OK press, so earlier picks
				 // never carry over.
				 missingDefectCheckedDutyPersonList = null;
				 missingDefectCheckedDutyPersonList = new ArrayList<DutyPerson>();
				 StringBuffer stringBuffer = new StringBuffer();
		            if (selItems != null && selItems.length > 0) 
		            {
		                int size = selItems.length;
		                for (int i = 0; i < size; i++) 
		                {
		                    if (selItems[i]) 
		                    {
		                    	stringBuffer.append(missingDefectPersonList.get(i).getStaffName());
		                    	stringBuffer.append("|");
		                    	missingDefectCheckedDutyPersonList.add(missingDefectPersonList.get(i));
		                    }
		                }
		                String missingdutyperson = stringBuffer.toString();
				          // Names are joined with "|" and the trailing separator is cut off, so
				          // "A|B|" becomes "A|B". With nothing ticked the list ends up empty, but
				          // the field keeps its old text.
				          if (missingdutyperson.length() > 0)
				          {
				        	  missingdutyperson = missingdutyperson.substring(0, missingdutyperson.length() - 1);
				        	  missingDefectWorker.setText(missingdutyperson);
				          }
				          return;
		            }
			}
		});
	}
	//初始化Dialog
	public void initDialog(boolean[] booleans)
	{
		mMultiChoiceDutyPersonDialog=null;
		mMultiChoiceDutyPersonDialog=new MultiChoicDialog(this,missingDefectPersonList,booleans);	
		mMultiChoiceDutyPersonDialog.setTitle("漏检责任人列表");
		mMultiChoiceDutyPersonDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() 
		{
		
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
					boolean[] selItems = mMultiChoiceDutyPersonDialog.getSelectItem();
		            StringBuffer stringBuffer = new StringBuffer();
		            // The index string built here is never read. OK only closes the loop and has
		            // no other effect.
		            if (selItems != null && selItems.length > 0) 
		            {
		                int size = selItems.length;
		                for (int i = 0; i < size; i++) 
		                {
		                    if (selItems[i]) 
		                    {
		                       stringBuffer.append(i).append(" ");
		                    }
		                }
		                return;
		            }
			
		}
		});
	}
	

	//初始化选择责任人
	public void initDutyPersonPopWindow(boolean[] booleans){
		mMultiChoicePopWindow = null;
		mMultiChoicePopWindow = new MultiChoicePopWindow(this,mRootView,dutyPersonList,booleans);  
		mMultiChoicePopWindow.setTitle("责任人列表");
		mMultiChoicePopWindow.setOnOKButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean[] selItems = mMultiChoicePopWindow.getSelectItem();
				checkedDutyPersonList = null;
				checkedDutyPersonList = new ArrayList<DutyPerson>();
				 StringBuffer stringBuffer = new StringBuffer();
		            if (selItems != null && selItems.length > 0) 
		            {
		                int size = selItems.length;
		                for (int i = 0; i < size; i++) 
		                {
		                    if (selItems[i]) 
		                    {
		                    	stringBuffer.append(dutyPersonList.get(i).getStaffName());
		                    	stringBuffer.append("|");
		                    	checkedDutyPersonList.add(dutyPersonList.get(i));
		                    }
		                }
		                // Unlike the missed-inspection picker, an empty selection here sets the
		                // list to null and clears the field.
		                if(checkedDutyPersonList != null && checkedDutyPersonList.size()>0){
		                String dutyperson = stringBuffer.toString();
				          if (dutyperson.length() > 0)
				          {
				        	  dutyperson = dutyperson.substring(0, dutyperson.length() - 1);
				        	  workername.setText(dutyperson);
				          }
				          return;
						}
		                checkedDutyPersonList = null;
		                workername.setText("");
		                return;
		            }
			}
		});
	}
	//初始化Dialog
	public  void initDutyPersonDialog(boolean[] booleans){
		mMultiChoicDialog=null;
		mMultiChoicDialog = new MultiChoicDialog(this,dutyPersonList,booleans);
		mMultiChoicDialog.setTitle("责任人列表");
		mMultiChoicDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean[] selItems = mMultiChoicDialog.getSelectItem();
	            StringBuffer stringBuffer = new StringBuffer();
	            if (selItems != null && selItems.length > 0) 
	            {
	                int size = selItems.length;
	                for (int i = 0; i < size; i++) 
	                {
	                    if (selItems[i]) 
	                    {
	                       stringBuffer.append(i).append(" ");
	                    }
	                }
	                return;
	            }
	            // The toast appears only when the dialog returns no selection array or an empty
	            // one. An array with nothing ticked returns without it.
	            CustomToast.showToast(getApplicationContext(), "请选择责任人", 2000);
			}
		});
	}
	//弹出Dialog
	public void showMultiChoiceWindow() 
	{
		// initDutyPersonPopWindow must run first, or the window field is still null here.
		mMultiChoicePopWindow.show(true);
	}
	
	//复制添加图片的图标到SD卡上
	public void copyToSD(Context ctx){
		InputStream in = null;
		FileOutputStream out = null;
		File f = null;
		try
		{
			String fil = "add"+".jpg";
			String pPath=CommonUtil.getRootFilePath();
			String fileDir = pPath+"/fanjiaju/";
			File file = new File(fileDir);
			if(!file.exists()){
				// mkdir creates only the last directory, so the root path must already exist.
				file.mkdir();
			}
			f = new File(file.getAbsolutePath()  , fil);
			 if(!f.exists())
			 {
				    try 
				    {
				        f.createNewFile();
				    } catch (IOException e) 
				    {
				    	 e.printStackTrace();
				    }
			  }
			in = ctx.getResources().openRawResource(R.drawable.add); //拿到InputStream
			out = new FileOutputStream(f.getAbsolutePath()); //二进制数据
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) 
			{
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch (Exception e) 
		{
			 
		} finally  
		{
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			} 
		}
		picPath=f.getAbsolutePath();
		picpath=new ImagePath();											//图片+，这样才有地址
		picpath.setLocalPath(picPath);
		picpath.setFlag("add");
		imagepathList.add(picpath);
		// Removing and re-adding the tile moves it to the end. Only a non-empty photo list gets
		// the server login parameters. A list holding just the tile gets a null parameter.
		if(imagepathList!=null&&imagepathList.size()>1){//添加照片项保持在列表末尾
			
			imagepathList.remove(picpath);
			imagepathList.add(picpath);
		
			RemoteParam param = new RemoteParam();
			param.setServerIp(ServerAddress_ip);
			param.setServerPort(ServerAddress_duankou);
			param.setAccountCode(accountCode);
			param.setUserName(productBug_userCode);
			param.setPassword(password);
			param.setSessionKey(sessionkey);
			adapter = new ImageAdapter(this,param,imagepathList);										
			gridView.setAdapter(adapter);
			picturePath=null;
		 }else{
			adapter=null;
			adapter = new ImageAdapter(this,null,imagepathList);
			gridView.setAdapter(adapter);
		}
		
	}
	
	//重写拦截触碰应用进程中的任何一个事件view
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
	     switch (ev.getAction()) {
	     case MotionEvent.ACTION_DOWN:
	    	 // On every touch-down the focused view is passed on to decide whether the keyboard
	    	 // should hide. The event is always forwarded to super afterwards.
	    	 View view = getCurrentFocus();
				CommonUtil.hideKeyboard(ev, view, RecordProductDefectActivity.this);//调用方法判断是否需要隐藏键盘
	       break;
	     }
	     return super.dispatchTouchEvent(ev);
	  }
	
	//处理选图、拍照和删除图片的返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
		// Request 100 with RESULT_OK is a gallery pick. The file path is read from the media
		// "_data" column.
		if(requestCode==100&&resultCode==Activity.RESULT_OK&&data!=null){
			
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
				Cursor c = cr.query(uri, null, null, null, null);
				if(c.moveToNext()){
					picturePath = c.getString(c.getColumnIndex("_data"));
				}
			if(picturePath!=null&&!CommonUtil.isBlank(picturePath)){
				if (!TextUtils.isEmpty(picturePath)) {
					photodialog.dismiss();
					// The size of 6 counts the add tile, so at most five photos are kept. A pick
					// beyond that is dropped silently, though the dialog still closes.
					if(imagepathList.size()!=6){
						imagepath=new ImagePath();	
						imagepath.setLocalPath(picturePath);
						imagepath.setFlag("local");
						imagepathList.add(imagepath);
						// Re-adding the tile keeps it behind the new photo.
						imagepathList.remove(picpath);
						imagepathList.add(picpath);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}else if(requestCode==101&&resultCode==Activity.RESULT_OK){ 
			//相机
			if(imageFile!=null && imageFile.exists()){
				picturePath=imageFile.getAbsolutePath();
				if (!TextUtils.isEmpty(picturePath)) {
					photodialog.dismiss();
					if(imagepathList.size()!=6){
						imagepath=new ImagePath();	
						imagepath.setLocalPath(picturePath);
						imagepath.setFlag("local");
						imagepathList.add(imagepath);
						imagepathList.remove(picpath);
						imagepathList.add(picpath);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}else if(requestCode == 100 && resultCode == 101){
			 Bundle bundle = data.getExtras();
			 int position = bundle.getInt("position");
			imagepathList.remove(position);
			adapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Every call resets the configuration to defaults, so the system font scale never enlarges
	 * this screen's text.
	 */
	@Override
	public Resources getResources()               //禁止改变字体的大小
	{
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
	
}
