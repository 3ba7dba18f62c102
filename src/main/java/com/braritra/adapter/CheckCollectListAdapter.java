/*
 * Shows a list of ProductDefectInfo records in check_item rows, with each text prefixed by a label
 * such as "缺陷号：". Every call inflates a new view and ignores convertView. The thumbnail is the
 * first image's local file compressed with limit 2500, or the default_img background when there
 * are no images. Fields without data keep the layout's defaults.
 */
package com.braritra.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.ProductDefectInfo;
import com.braritra.utils.ViewUtil;

import java.util.List;

public class CheckCollectListAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<ProductDefectInfo> list	=	null;
	/**
	 * The activity is used as the context for inflating each row.
	 */
	private Activity aty;
	public CheckCollectListAdapter(Activity aty,List<ProductDefectInfo> list) {
		super();
		this.aty = aty;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// When the list has items, this is replaced by a fresh inflation, so recycled views are
		// never reused.
		View view	=	convertView;
		if(list.size()	>	0){
			ProductDefectInfo bi	= list.get(position);
			view = View.inflate(aty, R.layout.check_item, null);
            ImageView iv =   (ImageView)view.findViewById(R.id.check_goods_img);
            LinearLayout lin	=	(LinearLayout)view.findViewById(R.id.lin);
			// getDefectImgPath() and getDutyPersonList() must be non-null, because their sizes are
			// read without a check.
			if (bi.getDefectImgPath().size() > 0) {
				Bitmap bm = ViewUtil.Compress(bi.getDefectImgPath().get(0).getLocalPath(), 2500);
				iv.setImageBitmap(bm);
			}else {
				iv.setBackgroundResource(R.drawable.default_img);
			}
            TextView bugMark =   (TextView)view.findViewById(R.id.check_goods_bug_mark);
            TextView bugNo   =   (TextView)view.findViewById(R.id.check_goods_bug_number);
            TextView bugName =   (TextView)view.findViewById(R.id.check_goods_bug_name);
            TextView bugLocation =   (TextView)view.findViewById(R.id.check_goods_bug_location);
            TextView dutyNumber   =   (TextView)view.findViewById(R.id.check_goods_duty_number);
            TextView dutyProcess =   (TextView)view.findViewById(R.id.check_goods_duty_process);
            TextView workType =   (TextView)view.findViewById(R.id.check_goods_work_type);
            TextView dutyPerson =   (TextView)view.findViewById(R.id.check_goods_duty_person);

            bugNo.setText("缺陷号："+bi.getDefectNo().getDefectCode());
            bugName.setText("缺陷名称："+bi.getDefectNo().getDefectName());
            if(bi.getDefectLocation() != null){
                bugLocation.setText("缺陷位置："+bi.getDefectLocation().getDefectPositionCode());
            }
	    	if(bi.getResponsibilityProcedure()	!=	null){
	    		dutyProcess.setText("责任工序："+bi.getResponsibilityProcedure().getDutyProcedureName());
	    	}
	    	if(bi.getWorkno()	!=	null){
	    		dutyNumber.setText("责任工号："+bi.getWorkno().getUserCode());
	    	}
            if(bi.getWorkType() != null){
                workType.setText("工种："+bi.getWorkType().getJobsName());
            }
            String dutyPersonStr = "";
            // Staff names are joined with spaces, and the trailing space is kept. For example, A
            // and B give "责任人：A B ".
            if(bi.getDutyPersonList().size() >0){
            	for (int i = 0; i < bi.getDutyPersonList().size(); i++) {
                    dutyPersonStr += bi.getDutyPersonList().get(i).getStaffName()+" ";
                }
                dutyPerson.setText("责任人："+dutyPersonStr);
            }
            // The mark is only ever made visible. Because each row is newly inflated, the layout's
            // default visibility applies otherwise.
            if(bi.isDefectflag()){
                bugMark.setVisibility(View.VISIBLE);
            }
		}
		return view;
	}
}
