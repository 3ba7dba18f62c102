/*
 * Lists the products taken off kiln cars on the cancel-loading screen, each row showing the
 * product code, the product name and the kiln car code from a CancelLoadKilnCarBean. A holder
 * stored as each row's tag caches the three text views, so a reused row is only refilled.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.CancelLoadKilnCarBean;

import java.util.List;

/**
 * Rows of the cancel-loading screen: the product taken off and its kiln car.
 */
public class CancelLoadKilnCarAdapter extends BaseAdapter {

	private Context context;
	private List<CancelLoadKilnCarBean> list;

	public CancelLoadKilnCarAdapter(Context context, List<CancelLoadKilnCarBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of an error.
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
			// With no parent given, the layout_ attributes on the row layout's root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.cancel_loadcart_item, null);
			holder = new ViewHolder();
			holder.goodsCodeTxt = (TextView) convertView.findViewById(R.id.goodsCodeTxt);
			holder.goodsNameTxt = (TextView) convertView.findViewById(R.id.goodsNameTxt);
			holder.kilnCarCodeTxt = (TextView) convertView.findViewById(R.id.kilnCarCodeTxt);
			convertView.setTag(holder);
		} else {
			// A reused view brings back the holder stored in its tag, so no lookups are repeated.
			holder = (ViewHolder) convertView.getTag();
		}
		CancelLoadKilnCarBean item = list.get(position);
		// All three texts are set on every bind, which overwrites values left from the row this
		// view showed before.
		holder.goodsCodeTxt.setText(item.getGoodsCode());
		holder.goodsNameTxt.setText(item.getGoodsName());
		holder.kilnCarCodeTxt.setText(item.getKilnCarCode());
		return convertView;
	}

	/**
	 * Being static, the holder keeps no reference to the adapter.
	 */
	static final class ViewHolder {
		TextView goodsCodeTxt;
		TextView goodsNameTxt;
		TextView kilnCarCodeTxt;
	}
}
