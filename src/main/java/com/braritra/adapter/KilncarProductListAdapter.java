/*
 * Binds a list of KilnCarProduct records to a list view, filling a kilncar_product_item row per
 * product. getView uses the view-holder pattern: the seven TextViews of a new view are looked up
 * once and stored in its tag, so recycled views skip findViewById. getCount treats a null list as
 * empty. The list is kept by reference, so edits to it appear only after notifyDataSetChanged.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.KilnCarProduct;

import java.util.List;

/**
 * Rows of the kiln car status screen: the products on the kiln car and where.
 */
public class KilncarProductListAdapter extends BaseAdapter {

	private Context context;
	private List<KilnCarProduct> list;

	public KilncarProductListAdapter(Context context, List<KilnCarProduct> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.kilncar_product_item, null);
			holder = new ViewHolder();
			holder.barcodeTxt = (TextView) convertView.findViewById(R.id.barcodeTxt);
			holder.goodsCodeTxt = (TextView) convertView.findViewById(R.id.goodsCodeTxt);
			holder.trademarkTxt = (TextView) convertView.findViewById(R.id.trademarkTxt);
			holder.kilncarPositionTxt = (TextView) convertView.findViewById(R.id.kilncarPositionTxt);
			holder.userCodeTxt = (TextView) convertView.findViewById(R.id.userCodeTxt);
			holder.createrTxt = (TextView) convertView.findViewById(R.id.createrTxt);
			holder.createTimeTxt = (TextView) convertView.findViewById(R.id.createTimeTxt);
			// The else branch casts this tag back to a ViewHolder, so every view passed back as
			// convertView must have been built here.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every holder field is overwritten on each bind, so no text from the item that last used
		// a recycled view remains.
		KilnCarProduct item = list.get(position);
		holder.barcodeTxt.setText(item.getBarcode());
		holder.goodsCodeTxt.setText(item.getGoodscode());
		holder.trademarkTxt.setText(item.getTrademark());
		holder.kilncarPositionTxt.setText(item.getKilncarPosition());
		holder.userCodeTxt.setText(item.getUserCode());
		holder.createrTxt.setText(item.getCreater());
		holder.createTimeTxt.setText(item.getCreateTime());
		return convertView;
	}

	static final class ViewHolder {
		TextView barcodeTxt;
		TextView goodsCodeTxt;
		TextView trademarkTxt;
		TextView kilncarPositionTxt;
		TextView userCodeTxt;
		TextView createrTxt;
		TextView createTimeTxt;
	}
}
