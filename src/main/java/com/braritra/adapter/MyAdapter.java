/*
 * Binds ProductBean counts to a list view: each activity_piece_count_item row shows a user code,
 * goods code and count. getView inflates only when no view is recycled, then looks up the three
 * TextViews on every call without a holder and writes the bean's values into them.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.ProductBean;

import java.util.List;

/**
 * 集中统计、单点统计的加工统计列表：工号、产品编码、数量
 */
public class MyAdapter extends BaseAdapter {

	private Context context;
	private List<ProductBean> list;

	public MyAdapter(Context context, List<ProductBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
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
		if (convertView == null) {
			// Inflating against parent without attaching keeps the parent's layout params; the
			// list view adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_piece_count_item, parent, false);
		}
		ProductBean pb = list.get(position);
		((TextView) convertView.findViewById(R.id.countUserCodeTxt)).setText(pb.getUSERCODE());
		((TextView) convertView.findViewById(R.id.countGoodsCodeTxt)).setText(pb.getGOODSCODE());
		((TextView) convertView.findViewById(R.id.countTxt)).setText(pb.getCOUNT());
		return convertView;
	}
}
