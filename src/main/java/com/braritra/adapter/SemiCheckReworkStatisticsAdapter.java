/*
 * Shows one row for each statistics model in the list handed to the constructor, with its goods
 * code, name and count. The list is kept by reference, so changes the caller makes to it appear
 * after notifyDataSetChanged. Rows are reused through a Holder stored as the view tag, and every
 * bind rewrites all three text views.
 */
package com.braritra.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.SemiCheckReworkStatisticsModel;

import java.util.List;

/**
 * 半检返工统计信息
 *
 */
public class SemiCheckReworkStatisticsAdapter extends BaseAdapter {
	private  Activity activity;
	private List<SemiCheckReworkStatisticsModel> list = null;
	/**
	 * Reassigned on each getView call, so it only refers to the row bound most recently.
	 */
	private Holder holder = null;
	private LayoutInflater inflater;			//渲染器
	
	public SemiCheckReworkStatisticsAdapter(Activity activity,List<SemiCheckReworkStatisticsModel> list) {
		super();
		this.activity = activity;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The model is fetched before the row is set up; an out-of-range position throws here.
		SemiCheckReworkStatisticsModel model = list.get(position);
		if(convertView == null){
			// Inflated with no parent, so the item layout's root layout attributes are not applied
			// until the list sets its own.
			convertView = View.inflate(activity, R.layout.semicheck_rework_statistics_item, null);
			holder = new Holder();
			holder.goodsCode = (TextView) convertView.findViewById(R.id.goodsCode);
			holder.goodsName = (TextView) convertView.findViewById(R.id.goodsName);
			holder.goodsCount = (TextView) convertView.findViewById(R.id.goodsCount);
			convertView.setTag(holder);
		}else{
			// A reused row gets back the holder stored in its tag instead of calling findViewById
			// again.
			holder = (Holder) convertView.getTag();
		}
		holder.goodsCode.setText(model.getGoodsCode());
		holder.goodsName.setText(model.getGoodsName());
		holder.goodsCount.setText(model.getGoodsCount());
		return convertView;
	}
	//加速 holder 
	private class Holder{
		TextView goodsCode;
		TextView goodsName;
		TextView goodsCount;
	}
	
}
