/*
 * Lists the stock-count sheets a search returned, each row showing the sheet number, name,
 * accounting date and remarks from an InventoryInfo. A static holder stored as each row's tag
 * caches the four text views, so reused rows are only refilled. The list is held by reference and
 * may be null, which gives an empty list.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.InventoryInfo;

import java.util.List;

/**
 * 盘点单查询列表：盘点单号、名称、帐务日期、备注
 */
public class InventorySearchAdapter extends BaseAdapter {

	private Context context;
	private List<InventoryInfo> list;

	public InventorySearchAdapter(Context context, List<InventoryInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows rather than failing here.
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
			// Inflated against the parent for its layout parameters but not attached; the list
			// view adds the row.
			convertView = LayoutInflater.from(context).inflate(R.layout.inventory_item, parent, false);
			holder = new ViewHolder();
			holder.inventoryNo = (TextView) convertView.findViewById(R.id.inventoryNoTxt);
			holder.inventoryName = (TextView) convertView.findViewById(R.id.inventoryNameTxt);
			holder.accountDate = (TextView) convertView.findViewById(R.id.accountDateTxt);
			holder.remarks = (TextView) convertView.findViewById(R.id.inventoryRemarksTxt);
			convertView.setTag(holder);
		} else {
			// A reused view brings back its holder, so the four lookups run only once per view.
			holder = (ViewHolder) convertView.getTag();
		}
		InventoryInfo info = list.get(position);
		// All four fields are set on every bind, so no text from the row this view showed before
		// survives.
		holder.inventoryNo.setText(info.getInventoryNo());
		holder.inventoryName.setText(info.getInventoryName());
		holder.accountDate.setText(info.getAccountDate());
		holder.remarks.setText(info.getRemarks());
		return convertView;
	}

	/**
	 * Being static, the holder keeps no reference to the adapter.
	 */
	private static class ViewHolder {
		TextView inventoryNo, inventoryName, accountDate, remarks;
	}
}
