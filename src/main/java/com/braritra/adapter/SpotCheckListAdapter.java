/*
 * Lists spot-check entries from the list handed to the constructor, one row per SpotCheckModel,
 * showing barcode, goods code, mould code, user code, procedure name and grouting date. The
 * LayoutInflater is taken from the context once, in the constructor. getView inflates a row and
 * stores its Holder in the view tag only when no row is given for reuse. In either case it then
 * rewrites all six fields from the model at that position.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.SpotCheckModel;

import java.util.List;

/**
 * 抽检信息
 *
 */
public class SpotCheckListAdapter extends BaseAdapter {
	private List<SpotCheckModel> spotCheckList = null;
	private Context context = null;
	/**
	 * Reassigned on each getView call; it refers only to the row bound last.
	 */
	private Holder holder = null;
	private LayoutInflater inflater = null;
	
	public SpotCheckListAdapter (Context context,List<SpotCheckModel> spotCheckList) {
		super();
		this.spotCheckList = spotCheckList;
		this.context = context;
		// The inflater is fetched once, here, and then used for every new row.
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
		SpotCheckModel spotCheck = null;
		if(convertView == null){
			holder = new Holder();
			// No parent is given, so the layout root's layout parameters are set later by the list
			// view.
			convertView = inflater.inflate(R.layout.spot_check_list_item, null);
			holder.tvBarcode = (TextView) convertView.findViewById(R.id.tvBarcode);
			holder.tvGoodsCode= (TextView) convertView.findViewById(R.id.tvGoodsCode);
			holder.tvGroutingDate= (TextView) convertView.findViewById(R.id.tvGroutingDate);
			holder.tvMouldCode= (TextView) convertView.findViewById(R.id.tvMouldCode);
			holder.tvUserCode= (TextView) convertView.findViewById(R.id.tvUserCode);		
			holder.tvProcedureName= (TextView) convertView.findViewById(R.id.tvProcedureName);	
			convertView.setTag(holder);
		}else{
			// A reused row gets back its holder from the tag and so skips the findViewById
			// lookups.
			holder = (Holder) convertView.getTag();
		}
		// The data is fetched after the holder is chosen, so new and reused rows are both fully
		// rebound; every field is set, and nothing from the previous item is left behind.
		spotCheck = spotCheckList.get(position);
		holder.tvBarcode.setText(spotCheck.getBarcode());
		holder.tvGoodsCode.setText(spotCheck.getGoodsCode());
		holder.tvMouldCode.setText(spotCheck.getGroutingMouldCode());
		holder.tvUserCode.setText(spotCheck.getUserCode());
		holder.tvProcedureName.setText(spotCheck.getProcedureName());
		holder.tvGroutingDate.setText(spotCheck.getGroutingDate());
		
		return convertView;
	}
	
	//加速 holder 
	private class Holder{
		TextView tvBarcode;
		TextView tvGoodsCode;
		TextView tvMouldCode;
		TextView tvUserCode;
		TextView tvProcedureName;		
		TextView tvGroutingDate;
	}

}
