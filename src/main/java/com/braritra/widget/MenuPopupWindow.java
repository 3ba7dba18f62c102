/*
 * Shows a popup list with one row per rights model, each row showing its function name. The caller
 * shows the window and reacts to the chosen row through setOnItemClick. The inner adapter reads
 * the list given to the constructor, so list positions, adapter positions and item ids all match.
 */
package com.braritra.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.GroutingLineMouldRightsModel;

import java.util.List;

/**
 * 成型线模具管理的操作菜单：列出用户有权限的功能(FUNCTIONNAME)，点击一项交给 setOnItemClick 设置的监听。
 */
public class MenuPopupWindow extends PopupWindow {

	private Activity mParent;
	private List<GroutingLineMouldRightsModel> list;
	private ListView menuLst;

	/**
	 * mParent supplies the layout inflater for both the window and each row.
	 */
	public MenuPopupWindow(Activity mParent, List<GroutingLineMouldRightsModel> list) {
		super(mParent);
		this.mParent = mParent;
		this.list = list;
		View menuView = mParent.getLayoutInflater().inflate(R.layout.menu_popup_window, null);
		menuLst = (ListView) menuView.findViewById(R.id.menuLst);
		menuLst.setAdapter(new MenuAdapter());
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		setFocusable(true);
		setTouchable(true);
		// The transparent background, together with the outside-touchable and focusable settings,
		// lets a tap outside the popup close it.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	/**
	 * The listener's position indexes the constructor's list, and getItem at that position returns
	 * the model.
	 */
	public void setOnItemClick(AdapterView.OnItemClickListener listener) {
		menuLst.setOnItemClickListener(listener);
	}

	private class MenuAdapter extends BaseAdapter {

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
			// Rows are reused: an existing convertView only has its text replaced.
			if (convertView == null) {
				convertView = mParent.getLayoutInflater().inflate(R.layout.menu_popup_window_item, null);
			}
			TextView nameTv = (TextView) convertView.findViewById(R.id.menuItemTxt);
			nameTv.setText(list.get(position).getFunctionName());
			return convertView;
		}
	}
}
