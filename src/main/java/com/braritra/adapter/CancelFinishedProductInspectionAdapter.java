/*
 * Lists records for cancelling finished-product inspection, one row per
 * CancelFinishedProductInspectionInfo in the constructor's list, each row with a delete button.
 * getView builds or reuses a row through a Holder kept as the view's tag and fills four text views
 * from the record. If a listener has been registered through setOnItemClickLitener, getView also
 * wires the delete button to report the row's position to it. The listener must be set before rows
 * are bound, because only binds after that call attach it.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.CancelFinishedProductInspectionInfo;

import java.util.List;

public class CancelFinishedProductInspectionAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<CancelFinishedProductInspectionInfo> list = null;
	private Holder holder = null;

	public CancelFinishedProductInspectionAdapter( Context con,
			List<CancelFinishedProductInspectionInfo> list) {
		this.list = list;
		context = con;
	}

	// 定义接口
	public interface OnItemClickLitener {
		/**
		 * Receives the clicked delete button and the position its row had when it was bound.
		 */
		void onItemClick(View view, int position);
	}

	/**
	 * Stays null until setOnItemClickLitener is called; while it is null, getView attaches no
	 * click handler.
	 */
	private OnItemClickLitener mOnItemClickLitener;

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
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
		// Ids equal positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CancelFinishedProductInspectionInfo cf = list.get(position);
		// Only a null convertView needs inflating and the five lookups; a recycled row returns its
		// Holder from the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(context, R.layout.cancel_finished_product_inspection_adapter_item,
					null);
			holder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
			holder.tv_bar_code = (TextView) convertView.findViewById(R.id.tv_bar_code);
			holder.tv_goods_code = (TextView) convertView.findViewById(R.id.tv_goods_code);
			holder.tv_user_code = (TextView) convertView.findViewById(R.id.tv_user_code);
			holder.tv_procedure_name = (TextView) convertView.findViewById(R.id.tv_procedure_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.tv_bar_code.setText(cf.getBARUSERNAME());
		holder.tv_goods_code.setText(cf.getGOODSLEVELTYPE());
		holder.tv_user_code.setText(cf.getINPROCEDURENAME());
		holder.tv_procedure_name.setText(cf.getGOODSTYPENAME());
		// 如果设置了回调，则设置点击事件
		if (mOnItemClickLitener != null) {
			// A new handler replaces the button's previous one on each bind, so a recycled row
			// reports the position it now shows. For example, a row rebound from position 2 to
			// position 7 reports 7.
			holder.btn_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickLitener.onItemClick(v, position);
				}
			});
		}

		return convertView;
	}

	private class Holder {
		Button btn_delete; // 删除
		TextView tv_bar_code; // 条码
		TextView tv_goods_code; // 型号
		TextView tv_user_code; // 员工编号
		TextView tv_procedure_name; // 工序名称
	}

}
