/*
 * Shows a list of strings as rows, each with a delete button, and paints the selected rows light
 * blue. The caller's list is held by reference, so a delete removes the string from the caller's
 * own list. After a delete the selection is cleared, the rows are redrawn and the optional
 * listener is told which position went. setSelectedPosition and setSelectedItem each replace the
 * whole selection and redraw.
 */
package com.braritra.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发货单物料列表适配器：点“删除”移除该行，选中的行高亮显示
 *
 */
public class AddInvoiceAdapter extends BaseAdapter {

	/**
	 * Called after a row's delete button has removed it; the argument is that row's position
	 * before the removal.
	 */
	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	private Context context;
	private List<String> list;
	private OnItemClickListener listener;
	/**
	 * Starts empty, so no row is highlighted until a setter is called.
	 */
	private List<Integer> selectedPositions = new ArrayList<Integer>();

	public AddInvoiceAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/** 高亮显示这些位置的行 */
	public void setSelectedPosition(List<Integer> positions) {
		// A copy, so later changes to the caller's list of positions don't change the
		// highlighting.
		selectedPositions = new ArrayList<Integer>(positions);
		notifyDataSetChanged();
	}

	/** 只高亮显示一行，-1 取消高亮 */
	public void setSelectedItem(int position) {
		selectedPositions = new ArrayList<Integer>();
		// For example, setSelectedItem(-1) leaves the set empty, so every row is drawn white.
		if (position >= 0) {
			selectedPositions.add(position);
		}
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.add_invoice_adapter, null);
		}
		TextView item = (TextView) convertView.findViewById(R.id.tv_item);
		TextView delete = (TextView) convertView.findViewById(R.id.tv_delete);
		item.setText(list.get(position));
		// The colour is set on every bind because reused views would otherwise keep a highlight
		// from an earlier row.
		convertView.setBackgroundColor(selectedPositions.contains(position) ? Color.rgb(187, 222, 251) : Color.WHITE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.remove(position);
				// Stored positions would point at shifted rows after the removal, so the whole
				// selection is dropped.
				selectedPositions.clear();
				notifyDataSetChanged();
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		return convertView;
	}
}
