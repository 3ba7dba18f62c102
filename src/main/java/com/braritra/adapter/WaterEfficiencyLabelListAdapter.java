/*
 * Shows one row per BarcodeInfo with barcode, package barcode, trademark, goods code and goods
 * model, reading straight from the list given to the constructor. getView inflates a row and its
 * Holder only when no convertView is offered. Otherwise it takes the Holder back from the view's
 * tag, so recycled rows skip the widget lookups.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.BarcodeInfo;

import java.util.List;

public class WaterEfficiencyLabelListAdapter extends BaseAdapter {
	private Context context;
	private List<BarcodeInfo> list = null;
	/**
	 * Holds the Holder used by the most recent getView call. Each call sets it before use, so no
	 * state carries between rows.
	 */
	private Holder holder = null;

	public WaterEfficiencyLabelListAdapter(Context context,
			List<BarcodeInfo> list) {
		this.context = context;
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
		
		// The position doubles as the item id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BarcodeInfo info = list.get(position);
		if(convertView == null){
			convertView = View.inflate(context, R.layout.water_efficiency_label_item, null);
			holder = new Holder();
			holder.tvBarcode = (TextView) convertView.findViewById(R.id.tvBarcode);
			holder.tvPackBarcode = (TextView) convertView.findViewById(R.id.tvPackBarcode);
			holder.tvTrademark = (TextView) convertView.findViewById(R.id.tvTrademark);
			holder.tvGoodsCode = (TextView) convertView.findViewById(R.id.tvGoodsCode);
			holder.tvGoodsModel = (TextView) convertView.findViewById(R.id.tvGoodsModel);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.tvBarcode.setText(info.getBarcode());
		holder.tvPackBarcode.setText(info.getFinishedBarCode());
		holder.tvTrademark.setText(info.getLogoName());
		holder.tvGoodsCode.setText(info.getGoodsCode());
		holder.tvGoodsModel.setText(info.getGoodsModel());
		return convertView;
	}

	private class Holder{
		TextView tvBarcode;
		TextView tvPackBarcode;
		TextView tvTrademark;
		TextView tvGoodsCode;
		TextView tvGoodsModel;
	}
}
