/*
 * Shows a list of ProductDefectInfo defect entries. Each row is a left content area as wide as the
 * row plus a right area mRightWidth pixels wide, and a click on the right area is passed to
 * onRightItemClickListener with the row position. getView fills the holder views and uses the
 * hosting activity's class name to decide which sections to show and fill. For the row image, a
 * local first image is compressed from disk and a remote one is fetched through ImageLoader with a
 * URL built from ip, port and Constants.serverAction plus the stored login fields. When there are
 * no images, a default drawable decoded once into bitmapCache is used. Only the second constructor
 * sets productDefectList, which getCount, getItem and getView all read.
 */
package com.braritra.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.activity.CheckCollectAddActivity;
import com.braritra.activity.CheckCollectModifyActivity;
import com.braritra.activity.R;
import com.braritra.model.ImagePath;
import com.braritra.model.ProductDefectInfo;
import com.braritra.utils.Constants;
import com.braritra.utils.ViewUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SwipeAdapter extends BaseAdapter 
{
	private Context mContext = null;
	/*
	 *  每个右边item的宽度，listview的宽度就是屏幕宽度，所以有多少移动距离及右边就覆盖多少
	 */
	private int mRightWidth = 0;
	/**
	 * Keyed by drawable resource id; getView stores only the decoded default_img bitmap here, so
	 * the resource is read from disk once.
	 */
	public  HashMap<Integer,Bitmap> bitmapCache = new HashMap<Integer,Bitmap>();
	/*
	 * 单击事件监听器
	 */
	private onRightItemClickListener mListener = null;
	/**
	 * A single holder field is reassigned on every getView call and always refers to the row
	 * currently being bound.
	 */
	ViewHolder holder;
	private ImageLoader mImageLoader;
	private HandlerThread thread;
	private Handler mHandler;

	private List<ProductDefectInfo> productDefectList;
	
	private String ip;
	private String port;
	private String accountCode;
	private String userName;
	private String password;
	private String sessionkey;
	  
	/**
	 * Sets only the context, right width and loader; the defect list and connection fields stay
	 * null.
	 */
	public SwipeAdapter(Context ctx, int rightWidth) 
	{
		mContext = ctx;
		mRightWidth = rightWidth;
		mImageLoader = ImageLoader.getInstance(mContext);
	}

	/**
	 * Keeps the given list by reference, so changes made to it elsewhere appear after
	 * notifyDataSetChanged; the ip, port, account and session values are used for every remote
	 * image request.
	 */
	public SwipeAdapter(Context ctx, int rightWidth,String ip,String port,String accountCode,String userName,String password,String sessionKey,List<ProductDefectInfo> productBugList){
		mContext = ctx;
		mRightWidth = rightWidth;
		this.ip = ip;
		this.port = port;
		this.accountCode = accountCode;
		this.userName = userName;
		this.password = password;
		this.sessionkey = sessionKey;
		this.productDefectList = productBugList;
		mImageLoader = ImageLoader.getInstance(mContext);
	}
	
	@Override
	public int getCount() 
	{
		return productDefectList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return productDefectList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{	
		if (convertView == null) {
			// Inflating against parent without attaching gives the row the list's layout params.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.update_check_item, parent, false);
			holder= new ViewHolder();
			holder.item_left = (RelativeLayout)convertView.findViewById(R.id.item_left);
			holder.item_right_txt = (TextView)convertView.findViewById(R.id.item_right_txt);
			holder.item_right = (RelativeLayout)convertView.findViewById(R.id.item_right);
			holder.iv = (ImageView)convertView.findViewById(R.id.check_goods_img);
			holder.bugMark = (TextView)convertView.findViewById(R.id.check_goods_bug_mark);
			holder.defectDeductionLay = (LinearLayout)convertView.findViewById(R.id.defectDeductionLay);
			holder.specialDefectLay = (LinearLayout)convertView.findViewById(R.id.specialDefectLay);
			holder.bugNo = (TextView)convertView.findViewById(R.id.check_goods_bug_number);
			holder.bugName = (TextView)convertView.findViewById(R.id.check_goods_bug_name);
			holder.bugLocation = (TextView)convertView.findViewById(R.id.check_goods_bug_location);
			holder.dutyNumber = (TextView)convertView.findViewById(R.id.check_goods_duty_number);
			holder.dutyProcess = (TextView)convertView.findViewById(R.id.check_goods_duty_process);
			holder.workType = (TextView)convertView.findViewById(R.id.check_goods_work_type);
			holder.dutyPerson = (TextView)convertView.findViewById(R.id.check_goods_duty_person);
		    holder.delete = (TextView)convertView.findViewById(R.id.message_delete);
		    holder.defectFines = (TextView)convertView.findViewById(R.id.defect_fines);
		    holder.defectDeduction = (TextView)convertView.findViewById(R.id.defect_deduction);
		    holder.specialDefect = (TextView)convertView.findViewById(R.id.special_defect);
		    holder.missingdefectWorkNo = (TextView)convertView.findViewById(R.id.missing_defect_workno);
		    holder.missingdefectDutyPerson = (TextView)convertView.findViewById(R.id.missing_defect_dutyperson);
		    holder.missingdefectWorkNoLay = (LinearLayout)convertView.findViewById(R.id.missing_defect_workno_lay);
		    holder.missingdefectDutyPersonLay = (LinearLayout)convertView.findViewById(R.id.missing_defect_dutyperson_lay);
		    // position is refreshed on both paths so that equals and toString on a recycled holder
		    // reflect the row now bound.
		    holder.position = position;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
			holder.position = position;
		}
		
		// These class-name checks only set sections to VISIBLE and never hide them again in this
		// method; when the host is FinishedProductCheckCollectActivity, the image view is hidden.
		Activity activity =	(Activity)mContext;
		if (activity.getClass().getName().equals("com.braritra.activity.CheckCollectModifyActivity")) {
			((CheckCollectModifyActivity)mContext).footerdivider.setVisibility(View.VISIBLE);
			holder.defectDeductionLay.setVisibility(View.VISIBLE);
			holder.specialDefectLay.setVisibility(View.VISIBLE);
		} 
		
		if (activity.getClass().getName().equals("com.braritra.activity.CheckCollectAddActivity")) {
			((CheckCollectAddActivity)mContext).footerdivider.setVisibility(View.VISIBLE);
			holder.defectDeductionLay.setVisibility(View.VISIBLE);
			holder.specialDefectLay.setVisibility(View.VISIBLE);
		}
		
		if (activity.getClass().getName().equals("com.braritra.activity.FinishedProductCheckCollectActivity")) {
			holder.defectDeductionLay.setVisibility(View.VISIBLE);
			holder.iv.setVisibility(View.GONE);
			holder.specialDefectLay.setVisibility(View.VISIBLE);
		}

		 final ProductDefectInfo bi = productDefectList.get(position);
		// The missing-defect work number and duty person sections are hidden on every bind.
		holder.missingdefectWorkNoLay.setVisibility(View.GONE);
		holder.missingdefectDutyPersonLay.setVisibility(View.GONE);
		
		// Starts one load for each remote image that has a server path, passing its index i; the
		// callback for these loads leaves the image view unchanged.
		if (bi.getDefectImgPath() != null && bi.getDefectImgPath().size()>0) {
			for (int i = 0; i < bi.getDefectImgPath().size(); i++) {
				if (bi.getDefectImgPath().get(i).getFlag().equals(
						"remote")) {
					String path = bi.getDefectImgPath().get(i).getLocalPath();
					String serverPath = bi.getDefectImgPath().get(i).getServerPath();
					if (!TextUtils.isEmpty(serverPath)) {
						String serviceUrl = "http://"+ip+":"+port+Constants.serverAction+"/BindDefectImage";
						String timetemp = String.valueOf(new Date()
								.getTime());
						// A timestamp tag is set on the image view and sent with the request, and
						// each new request overwrites the tag.
						holder.iv.setTag(timetemp);
						mImageLoader.displayImage(i,accountCode, userName,
								password, sessionkey, serverPath, timetemp,
								serviceUrl, holder.iv, false, position, path, new ImageLoader.OnImageLoadListener() {
									
									@Override
									public void onImageLoad(int insertIndex, View v, Integer index, String imagePath,
											Bitmap bmp) {
										if (v != null) {
											ImageView iView = (ImageView) v;
										}
									}
									
									@Override
									public void onError(Integer index) {
										
									}
								});
					}
				} 
			}
			
			// Only the first image decides what the row shows: a local path is compressed through
			// ViewUtil.Compress, and a remote one is loaded as index 0.
			List<ImagePath> imagePathList=bi.getDefectImgPath();
			ImagePath imgpath = imagePathList.get(0);
			if (imgpath.getFlag().equals("local")) {
				Bitmap bm = ViewUtil.Compress(bi.getDefectImgPath().get(0).getLocalPath(), 2500);
				holder.iv.setImageBitmap(bm);
			} else if (imgpath.getFlag().equals("remote")) {
				String path = imgpath.getLocalPath();
				String serverPath = imgpath.getServerPath();
				if (!TextUtils.isEmpty(serverPath)) {
					String serviceUrl = "http://"+ip+":"+port+Constants.serverAction+"/BindDefectImage";
					String timetemp = String.valueOf(new Date()
							.getTime());
					holder.iv.setTag(timetemp);
					mImageLoader.displayImage(0,accountCode, userName,
							password, sessionkey, serverPath, timetemp,
							serviceUrl, holder.iv, false, position, path, new ImageLoader.OnImageLoadListener() {
								
								@Override
								public void onImageLoad(int insertIndex, View v, Integer index, String imagePath,
										Bitmap bmp) {
									// The loaded bitmap is set only when both the view and the
									// bitmap are non-null; onError leaves whatever the view
									// already showed.
									ImageView iView = (ImageView) v;
									if (iView != null) {
										if (bmp != null) {
											iView.setImageBitmap(bmp);
										}
									}
								}
								
								@Override
								public void onError(Integer index) {
									
								}
							});
				}
			}
			
			// Joins every local path with commas and drops the final one, e.g. a.jpg and b.jpg
			// give "a.jpg,b.jpg,", which becomes "a.jpg,b.jpg"; the list is non-empty in this
			// branch.
			StringBuffer sb = new StringBuffer();
			String imgList = "";
			Iterator<ImagePath> it = imagePathList.iterator();
			while (it.hasNext()) {
				String imgPath = it.next().getLocalPath();
				sb.append(imgPath+",");
			}
			imgList = sb.toString();
			final String imgstr = imgList.substring(0, imgList.length()-1);
			// A tap opens the enlarged viewer on the joined path string built for this row.
			holder.iv.setClickable(true);
		    holder.iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ViewUtil.EnlargeImage(imgstr, -1, null, mContext);
				}
			});
	
			
		} else {
			// Decodes the default image from the raw resource stream the first time, closes the
			// stream and ignores a failure to close, then caches the bitmap for later rows.
			Resources resources = mContext.getResources();
			Bitmap bmp = bitmapCache.get(R.drawable.default_img);
			if (bmp == null) {
				InputStream inputStream = resources
						.openRawResource(R.drawable.default_img);
				BitmapDrawable bitmapDrawable = new BitmapDrawable(inputStream);
				bmp = bitmapDrawable.getBitmap();
				try {
					inputStream.close();
				} catch (IOException e) {
				}
				bitmapCache.put(R.drawable.default_img, bmp);
			}
			holder.iv.setImageBitmap(bmp);
			// Non-clickable so a placeholder image does not react to taps.
			holder.iv.setClickable(false);
		}
	    
		// The left area fills the row and the right area gets exactly mRightWidth, so sliding the
		// row sideways by that distance reveals the right area.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		holder.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.FILL_PARENT);
		holder.item_right.setLayoutParams(lp2);

		// getDefectNo is dereferenced without a null check, so every entry is expected to carry a
		// defect number.
		holder.bugNo.setText(bi.getDefectNo().getDefectCode());
		holder.bugName.setText(bi.getDefectNo().getDefectName());
		// Second class-name pass: for the two check-collect activities, fills the deduction amount
		// (empty when absent) and one of two fixed labels chosen by isSpecialDefectFlag.
		if (activity.getClass().getName().equals("com.braritra.activity.CheckCollectModifyActivity")) {
			((CheckCollectModifyActivity)mContext).footerdivider.setVisibility(View.VISIBLE);
			holder.defectDeductionLay.setVisibility(View.VISIBLE);
			holder.specialDefectLay.setVisibility(View.VISIBLE);
			if (bi.getDefectDeduction()!=null) {
				holder.defectDeduction.setText(bi.getDefectDeduction().getDefectDeductionNum());
			} else {
				holder.defectDeduction.setText("");
			}
			
			if (bi.isSpecialDefectFlag()) {
				holder.specialDefect.setText("是");
			} else {
				holder.specialDefect.setText("否");
			}
		}
		
		if (activity.getClass().getName().equals("com.braritra.activity.CheckCollectAddActivity")) {
			((CheckCollectAddActivity)mContext).footerdivider.setVisibility(View.VISIBLE);
			holder.defectDeductionLay.setVisibility(View.VISIBLE);
			holder.specialDefectLay.setVisibility(View.VISIBLE);
			if (bi.getDefectDeduction()!=null) {
				holder.defectDeduction.setText(bi.getDefectDeduction().getDefectDeductionNum());
			} else {
				holder.defectDeduction.setText("");
			}
			
			if (bi.isSpecialDefectFlag()) {
				holder.specialDefect.setText("是");
			} else {
				holder.specialDefect.setText("否");
			}
		}
		
		// Same filling for FinishedProductCheckCollectActivity, except that no footer divider is
		// touched.
		if (activity.getClass().getName().equals("com.braritra.activity.FinishedProductCheckCollectActivity")) {
			holder.defectDeductionLay.setVisibility(View.VISIBLE);

			holder.specialDefectLay.setVisibility(View.VISIBLE);
			if (bi.getDefectDeduction()!=null) {
				holder.defectDeduction.setText(bi.getDefectDeduction().getDefectDeductionNum());
			} else {
				holder.defectDeduction.setText("");
			}
			
			if (bi.isSpecialDefectFlag()) {
				holder.specialDefect.setText("是");
			} else {
				holder.specialDefect.setText("否");
			}
		}
		
		if (bi.getDefectLocation() != null) {
			holder.bugLocation.setText(bi.getDefectLocation().getDefectPositionCode());
		} else {
			holder.bugLocation.setText("");
		}

		if (bi.getResponsibilityProcedure() != null) {
			// The responsibility-procedure prompt text and the literal text "null" are both shown
			// as an empty field.
			if(bi.getResponsibilityProcedure().getDutyProcedureName()
					.equals("请选择责任工序") || bi.getResponsibilityProcedure().getDutyProcedureName().equals("null")){
				holder.dutyProcess.setText("");
			} else {
				holder.dutyProcess.setText(bi.getResponsibilityProcedure().getDutyProcedureName());
			}
		} else {
			holder.dutyProcess.setText("");
		}
									
		if (bi.getWorkno() != null) {
			holder.dutyNumber.setText(bi.getWorkno().getUserCode());
		} else {
			holder.dutyNumber.setText("");
		}
		
		if (bi.getWorkType() != null) {
			holder.workType.setText(bi.getWorkType().getJobsName());
		} else {
			holder.workType.setText("");
		}
												
        // Joins staff names with "|": names A and B give "A|B|", and the trailing bar is cut to
        // "A|B"; a null or empty list shows "".
        String dutyPersonStr = "";
		if ((bi.getDutyPersonList() != null) && (bi.getDutyPersonList().size() > 0)) {
			for (int i = 0; i < bi.getDutyPersonList().size(); i++) {
				dutyPersonStr = dutyPersonStr + bi.getDutyPersonList().get(i).getStaffName() + "|";
			}
			dutyPersonStr = dutyPersonStr.substring(0,dutyPersonStr.length() - 1);
		}
		holder.dutyPerson.setText(dutyPersonStr);
	    // The defect mark is shown only for entries whose defect flag is set.
	    if (bi.isDefectflag()) {
	    	holder.bugMark.setVisibility(View.VISIBLE);
		}
		else {
			holder.bugMark.setVisibility(View.GONE);
		}
		
	    // A missing fines object or an empty fines name both clear the field.
	    if (bi.getDefectFines() != null) {
			if (TextUtils.isEmpty(bi.getDefectFines().getDefectFinesName())) {
				holder.defectFines.setText("");
			} else {
				holder.defectFines.setText(bi.getDefectFines().getDefectFinesName());
			}
		} else {
			holder.defectFines.setText("");
		}
	    
		// A new listener is set on every bind, so a recycled row reports the position it currently
		// shows.
		holder.item_right.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// With no listener registered, clicks on the right area are ignored.
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		
		return convertView;
	}

	
	

	//菜单项单击事件接口
	public interface onRightItemClickListener
	{
		 /**
		  * Receives the clicked right-hand view and the adapter position of its row.
		  */
		 void onRightItemClick(View v,int position);
	}
	
	//设置监听器方法
	public void setOnRightItemClickListener(onRightItemClickListener listener)
	{
		// Holds a single listener; a later call replaces the earlier one, and null turns the
		// callback off.
		mListener = listener;
	}

	/**
	 * Caches a row's child views and the position last bound to them.
	 */
	static class ViewHolder {
		RelativeLayout item_left;
		RelativeLayout item_right;
		TextView item_right_txt;
		ImageView iv;
		TextView bugMark;
		TextView bugNo;
		TextView bugName;
		TextView bugLocation;
		TextView dutyNumber;
		TextView dutyProcess;
		TextView workType;
		TextView dutyPerson;
		TextView delete;
		TextView defectFines;
		TextView defectDeduction;
		TextView specialDefect;
		TextView missingdefectWorkNo;
		TextView missingdefectDutyPerson;
		LinearLayout missingdefectWorkNoLay;
		LinearLayout missingdefectDutyPersonLay;
		LinearLayout defectDeductionLay;
		LinearLayout specialDefectLay;
		Integer position;

		/**
		 * Compares this holder's position, as a decimal string, with o.toString(). It matches an
		 * Integer of the same value or another holder at the same position, and returns false when
		 * either position or o is null.
		 */
		@Override
		public boolean equals(Object o) {
			boolean flag = false;
			if(position!=null && o != null){
				String comparestr = String.valueOf(position);
				String comparetostr = o.toString();
				flag = comparestr.equals(comparetostr);
			}
			return flag;
		}

		@Override
		public String toString() {
			// An empty string stands for a holder with no position; this is also what equals
			// compares against.
			return position==null?"":String.valueOf(position);
		}
	}
	
}
