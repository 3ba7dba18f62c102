/*
 * Lists spot-check records from the list handed to the constructor, one row per
 * SpotCheckRecordModel. Along with the barcode, goods, mould, user, procedure and grouting date
 * fields, it shows the check time, the checking user and the remarks. The inflater is taken from
 * the context once, in the constructor. Rows are reused through a Holder kept in the view tag, and
 * each bind rewrites all nine text views from the model at that position.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.SpotCheckRecordModel;

import java.util.List;

/**
 * 抽检记录
 *
 */
public class SpotCheckRecordListAdapter extends BaseAdapter {
	private List<SpotCheckRecordModel> spotCheckList = null;
	private Context context = null;
	/**
	 * Reassigned on each getView call, so it refers to the row bound most recently.
	 */
	private Holder holder = null;
	private LayoutInflater inflater = null;
	
	public SpotCheckRecordListAdapter (Context context,List<SpotCheckRecordModel> spotCheckList) {
		super();
		this.spotCheckList = spotCheckList;
		this.context = context;
		// Fetched once and then used for every row that has to be inflated.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return spotCheckList.size();
	}

	@Override
	public Object getItem(int position) {
		return spotCheckList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpotCheckRecordModel spotCheckRecord = null;
		if(convertView == null){
			holder = new Holder();
			// Inflated with no parent; the list view applies its own layout parameters when it
			// adds the row.
			convertView = inflater.inflate(R.layout.spot_check_record_list_item, null);
			holder.tvBarcode = (TextView) convertView.findViewById(R.id.tvBarcode);
			holder.tvGoodsCode= (TextView) convertView.findViewById(R.id.tvGoodsCode);
			holder.tvGroutingDate= (TextView) convertView.findViewById(R.id.tvGroutingDate);
			holder.tvMouldCode= (TextView) convertView.findViewById(R.id.tvMouldCode);
			// The view with id tvUserCode carries the grouting user code in this row.
			holder.tvGroutingUserCode = (TextView) convertView.findViewById(R.id.tvUserCode);		
			holder.tvProcedureName= (TextView) convertView.findViewById(R.id.tvProcedureName);	
			//抽检时间
			holder.tvCheckTime = (TextView) convertView.findViewById(R.id.tvCheckTime);	
			//抽检人
			holder.tvCheckUserCode = (TextView) convertView.findViewById(R.id.tvCheckUserCode);	
			//备注
			holder.tvRemarks = (TextView) convertView.findViewById(R.id.tvRemarks);	
			
			convertView.setTag(holder);
		}else{
			// A reused row gets its holder back from the tag instead of looking up the nine views
			// again.
			holder = (Holder) convertView.getTag();
		}
		// The record is read only after the holder is chosen, so new and reused rows go through
		// the same binding.
		spotCheckRecord = spotCheckList.get(position);
		holder.tvBarcode.setText(spotCheckRecord.getBarcode());
		holder.tvGoodsCode.setText(spotCheckRecord.getGoodsCode());
		holder.tvMouldCode.setText(spotCheckRecord.getGroutingMouldCode());
		//录入人
		holder.tvGroutingUserCode.setText(spotCheckRecord.getGroutingUserCode());
		holder.tvProcedureName.setText(spotCheckRecord.getProcedureName());
		holder.tvGroutingDate.setText(spotCheckRecord.getGroutingDate());
		// Check time, checking user and remarks are set on every bind, so a reused row never keeps
		// the text of an earlier record.
		holder.tvCheckTime.setText(spotCheckRecord.getCheckTime());
		holder.tvCheckUserCode.setText(spotCheckRecord.getCheckUserCode());
		holder.tvRemarks.setText(spotCheckRecord.getRemarks());
		
		return convertView;
	}
	
	//加速 holder 
	private class Holder{
		TextView tvBarcode;
		TextView tvGoodsCode;
		TextView tvMouldCode;
		TextView tvGroutingUserCode;
		TextView tvProcedureName;		
		TextView tvGroutingDate;
		TextView tvCheckTime;
		TextView tvCheckUserCode;
		TextView tvRemarks;
	}

}
