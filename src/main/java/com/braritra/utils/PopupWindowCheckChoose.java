/*
 * The checked state lives in mChecked, which is sized once from the list at construction and kept
 * across showPop calls, so reopening the popup shows the previous ticks. Each showPop inflates a
 * fresh view, adapter and PopupWindow under the anchor. Row taps change mChecked and redraw the
 * list, and the button collects the ticked indexes before closing. The setters return this for
 * chaining and take effect on the next showPop.
 */
package com.braritra.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braritra.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup list of texts to check (e.g. the repair-crack positions): a title (setTagTxt), one check
 * box per item (row item_lv_pop_choose) and a confirm button (setButtomTxt) that hands the checked
 * positions to the MultiChoiceOverListener and closes the popup. Choice mode 1 keeps one item
 * checked at a time, 2 (the default) allows several.
 */
public class PopupWindowCheckChoose {

	private Context mContext;
	private List<String> mList;
	private boolean[] mChecked;
	private int choiceMode = 2;
	private String tagTxt = "";
	private String buttomTxt = "确认";
	private MultiChoiceOverListener mListener;
	private PopupWindow mPopupWindow;

	public PopupWindowCheckChoose(Context context, List<String> list) {
		this.mContext = context;
		this.mList = list != null ? list : new ArrayList<String>();
		// The array length is fixed here, so items added to the list afterwards have no slot.
		this.mChecked = new boolean[this.mList.size()];
	}

	public PopupWindowCheckChoose setTagTxt(String tagTxt) {
		this.tagTxt = tagTxt;
		return this;
	}

	public PopupWindowCheckChoose setButtomTxt(String buttomTxt) {
		this.buttomTxt = buttomTxt;
		return this;
	}

	public PopupWindowCheckChoose setChoiceMode(int choiceMode) {
		this.choiceMode = choiceMode;
		return this;
	}

	public void setOnEventLisenter(MultiChoiceOverListener listener) {
		this.mListener = listener;
	}

	public boolean isShowing() {
		return mPopupWindow != null && mPopupWindow.isShowing();
	}

	public void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	public void showPop(View anchor) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.lay_popup_check_choose_buttom, null);
		TextView tag = (TextView) view.findViewById(R.id.tv_pop_choose_tag);
		tag.setText(tagTxt);
		final ListView listView = (ListView) view.findViewById(R.id.lv_pop_choose);
		final ChooseAdapter adapter = new ChooseAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The new value is taken before the clearing, so in mode 1 a tap on the ticked row
				// leaves none ticked. For example, with [true,false,false], tapping 0 gives all
				// false, and tapping 2 then gives [false,false,true]. Any mode other than 1 just
				// toggles the row.
				boolean now = !mChecked[position];
				if (choiceMode == 1) {
					for (int i = 0; i < mChecked.length; i++) {
						mChecked[i] = false;
					}
				}
				mChecked[position] = now;
				// Redraws every row, because mode 1 may untick rows other than the tapped one.
				adapter.notifyDataSetChanged();
			}
		});
		Button ok = (Button) view.findViewById(R.id.btn_pop_choose_ok);
		ok.setText(buttomTxt);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Positions come out in ascending order; with none ticked, the listener gets an
				// empty list.
				List<Integer> positions = new ArrayList<Integer>();
				for (int i = 0; i < mChecked.length; i++) {
					if (mChecked[i]) {
						positions.add(i);
					}
				}
				if (mListener != null) {
					mListener.onOverClick(positions);
				}
				// mPopupWindow is the window that this showPop creates below, before any click can
				// arrive.
				mPopupWindow.dismiss();
			}
		});
		// Focusable is true so the popup takes touches and the back key; the background set next
		// lets outside touches close it.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.showAsDropDown(anchor);
	}

	private class ChooseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_pop_choose, parent, false);
			}
			CheckBox box = (CheckBox) convertView.findViewById(R.id.cbx_choose);
			box.setText(mList.get(position));
			// Set on every bind because rows are recycled.
			box.setChecked(mChecked[position]);
			return convertView;
		}
	}
}
