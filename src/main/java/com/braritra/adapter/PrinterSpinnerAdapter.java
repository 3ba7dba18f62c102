/*
 * Supplies spinner rows from a list of PrinterModel objects, inflating spinner_item when no view
 * is recycled and writing each printer name into spinnerItemTxt. A null list counts as empty, so
 * the spinner shows nothing.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.PrinterModel;

import java.util.List;

/**
 * 打印机下拉框：显示打印机名称
 */
public class PrinterSpinnerAdapter extends BaseAdapter {

	private Context context;
	private List<PrinterModel> list;

	public PrinterSpinnerAdapter(Context context, List<PrinterModel> list) {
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
		if (convertView == null) {
			// Inflating against parent without attaching keeps the parent's layout params while
			// the spinner adds the view; a recycled view only gets its text replaced.
			convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.spinnerItemTxt);
		text.setText(String.valueOf(list.get(position).getPrinterName()));
		return convertView;
	}
}
