/*
 * Lists production quantity rows, each showing procedure name, product type and quantity for one
 * ProductionQuantity. convertView is reused when given, and a Holder in the view tag caches the
 * three text views.
 */
package com.braritra.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.ProductionQuantity;

import java.util.List;

public class ProductQuantityListAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<ProductionQuantity> list = null;
	private Holder holder = null;
	private Activity activity;
	

	public ProductQuantityListAdapter(Activity ctx, List<ProductionQuantity> list) {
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
		ProductionQuantity quantity = list.get(position);
		
		// Inflates and caches a new Holder only for a fresh row; recycled rows take theirs from
		// the tag.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.product_quantity_item, null);

			holder = new Holder();
			holder.procedureName = (TextView) convertView.findViewById(R.id.procedureName);
			holder.goodType = (TextView) convertView.findViewById(R.id.goodType);
			holder.goodsQuantity = (TextView) convertView.findViewById(R.id.goodsQuantity);
			
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}

		// Procedure name and quantity are shown exactly as they come.
		holder.procedureName.setText(quantity.getProcedureName());
		// Only product type maps the literal text "null" to an empty label, and it must be
		// non-null because equals is called on it.
		if(quantity.getProductType().equals("null")){
			holder.goodType.setText("");
		} else {
			holder.goodType.setText(quantity.getProductType());
		}
		holder.goodsQuantity.setText(quantity.getProductQuantity());
		
		return convertView;
	}

	private class Holder {
		TextView procedureName;
		TextView goodType;
		TextView goodsQuantity;
	}
}
