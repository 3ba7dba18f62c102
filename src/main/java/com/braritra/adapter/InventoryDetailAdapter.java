/*
 * Lists the lines of a stock count, each row showing a product code and its counted quantity from
 * an InventoryDetailInfo. The list is held by reference, so the rows follow the caller's changes
 * once notified; a null list gives no rows.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.InventoryDetailInfo;

import java.util.List;

/**
 * 盘点明细列表：产品编码与盘点数量
 */
public class InventoryDetailAdapter extends BaseAdapter {

	private Context context;
	private List<InventoryDetailInfo> list;

	public InventoryDetailAdapter(Context context, List<InventoryDetailInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions and change when rows are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only new rows are inflated; reused ones are just refilled with this position's code
			// and quantity.
			convertView = LayoutInflater.from(context).inflate(R.layout.inventory_detail_item, parent, false);
		}
		// Both texts are set on every bind, overwriting whatever the reused view showed.
		InventoryDetailInfo info = list.get(position);
		((TextView) convertView.findViewById(R.id.inventoryGoodsCodeTxt)).setText(info.getGoodsCode());
		((TextView) convertView.findViewById(R.id.inventoryQuantityTxt)).setText(info.getGoodsQuantity());
		return convertView;
	}
}
