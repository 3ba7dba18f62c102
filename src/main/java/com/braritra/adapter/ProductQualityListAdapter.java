/*
 * Lists product quality rows, each showing procedure name, goods type, kiln code, out-of-kiln
 * count and goods percent for one ProductQuality. The rows reuse convertView with a Holder stored
 * in the view tag. The three name fields turn the literal text "null" into an empty label.
 */
package com.braritra.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.ProductQuality;

import java.util.List;

public class ProductQualityListAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<ProductQuality> list = null;
	private Holder holder = null;
	private Activity activity;
	

	/**
	 * Keeps the caller's list object itself, so getCount and getView reflect changes to it once
	 * the adapter is refreshed.
	 */
	public ProductQualityListAdapter(Activity ctx, List<ProductQuality> list) {
		this.activity = ctx;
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
		ProductQuality quality = list.get(position);
		
		// A new row is inflated only when nothing can be recycled; otherwise the Holder cached in
		// the tag supplies the child views.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.product_quality_item, null);

			holder = new Holder();
			holder.procedureName = (TextView) convertView.findViewById(R.id.procedureName);
			holder.goodsType = (TextView) convertView.findViewById(R.id.goodType);
			holder.kilnCode = (TextView) convertView.findViewById(R.id.kilnCode);
			holder.outKilnCount = (TextView) convertView.findViewById(R.id.outKilnCount);
			holder.goodsPercent = (TextView) convertView.findViewById(R.id.goodsPercent);
			
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}

		// The procedure, goods type and kiln code values must be non-null, since equals is called
		// on them; the text "null" becomes an empty label.
		if(quality.getProcedureName().equals("null")){
			holder.procedureName.setText("");
		} else {
			holder.procedureName.setText(quality.getProcedureName());
		}
		
		if(quality.getGoodsType().equals("null")){
			holder.goodsType.setText("");
		}else{
			holder.goodsType.setText(quality.getGoodsType());
		}
		
		if(quality.getKilnCode().equals("null")){
			holder.kilnCode.setText("");
		}else {
			holder.kilnCode.setText(quality.getKilnCode());
		}
		
		// Count and percent are passed to setText unchanged, with no "null" check.
		holder.outKilnCount.setText(quality.getOutKilnCount());
		holder.goodsPercent.setText(quality.getGoodsPercent());
		
		return convertView;
	}

	private class Holder {
		TextView procedureName;
		TextView goodsType;
		TextView kilnCode;
		TextView outKilnCount;
		TextView goodsPercent;
	}
}
