/*
 * Suggests work numbers for an auto-complete field. The Filter picks each WorkNo whose user code
 * starts with the typed text, ignoring case. Rows show the code and the name, but choosing one
 * puts only the code in the field. allList keeps every entry while list holds the current matches,
 * which publishResults swaps in before refreshing.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.WorkNo;

import java.util.ArrayList;
import java.util.List;

/**
 * 工号联想：输入的开头与工号相同的行列出“工号 姓名”，选中后输入框填工号
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

	private Context context;
	/**
	 * Every filter pass searches this full set, so a narrower earlier match never limits the next
	 * one.
	 */
	private List<WorkNo> allList;
	private List<WorkNo> list;
	private Filter filter;

	public AutoCompleteAdapter(Context context, List<WorkNo> list) {
		this.context = context;
		this.allList = list;
		// A copy, so replacing the shown rows leaves allList untouched.
		this.list = new ArrayList<WorkNo>(list);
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.simple_list_item_for_autocomplete, parent, false);
		}
		WorkNo wn = list.get(position);
		((TextView) convertView.findViewById(R.id.autoCompleteTxt)).setText(wn.getUserCode() + " " + wn.getUserName());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// Built once; every later call returns the same Filter.
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence prefix) {
					List<WorkNo> found = new ArrayList<WorkNo>();
					// A null prefix becomes "", which every code starts with, so all entries with
					// a code match; "ab" becomes "AB" and matches "AB12" and "ab3".
					String p = prefix == null ? "" : prefix.toString().toUpperCase();
					for (WorkNo wn : allList) {
						// Entries with a null user code are never suggested.
						if (wn.getUserCode() != null && wn.getUserCode().toUpperCase().startsWith(p)) {
							found.add(wn);
						}
					}
					FilterResults results = new FilterResults();
					results.values = found;
					results.count = found.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					list = (List<WorkNo>) results.values;
					// With no matches the adapter reports itself invalidated rather than changed,
					// for example when typing "ZZ" and no code starts with it.
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}

				@Override
				public CharSequence convertResultToString(Object resultValue) {
					return ((WorkNo) resultValue).getUserCode();
				}
			};
		}
		return filter;
	}
}
