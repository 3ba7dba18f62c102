/*
 * Lists grouting-line mould records in one of two modes chosen by the operation string:
 * "mouldList" shows a checkbox per row and makes remarks read-only, and any other value hides the
 * checkbox, start-date and detail-remarks rows and lets remarks be typed. getView inflates a fresh
 * row on each call, binds the GroutingLineMouldInfo fields, and attaches listeners that write back
 * into the shared mouldInfoList and then call notifyDataSetChanged. Checking a mould with a
 * non-empty id updates every entry with that id through checkSameMould. In edit mode,
 * OnEditTextTouched stores in mCurrentIndex the row last touched so the rebuilt row can take focus
 * again after a refresh, and the focus listener saves the typed remarks when the field loses
 * focus.
 */
package com.braritra.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.GroutingLineMouldInfo;

import java.util.List;

public class MouldInfoAdapter extends BaseAdapter {
	/**
	 * -1 until a remarks field is tapped; then the index of the row whose rebuilt remarks field
	 * requests focus with the caret at the end.
	 */
	private int mCurrentIndex = -1;
	private Context mContext;
	// 模具信息
	private List<GroutingLineMouldInfo> mouldInfoList;
	/**
	 * Compared against "mouldList" on every getView call to pick the mode.
	 */
	private String operationFlag;

	public MouldInfoAdapter(Context context, List<GroutingLineMouldInfo> mouldList, String opearation) {
		this.mContext = context;
		this.mouldInfoList = mouldList;
		this.operationFlag = opearation;
	}

	@Override
	public int getCount() {
		return mouldInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mouldInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so listeners and tags
		// never carry over from another row.
		View view = View.inflate(mContext, R.layout.adapter_mould_info_list_item, null);
		final ViewHolder holder = new ViewHolder();
		holder.parentLin = (LinearLayout) view.findViewById(R.id.message_relative);
		holder.mouldInfoChecked = (CheckBox) view.findViewById(R.id.mouldInfoChecked);
		holder.mouldCheckedLin = (LinearLayout) view.findViewById(R.id.mouldCheckedLin);
		holder.mouldCodeTv = (TextView) view.findViewById(R.id.mouldCodeTv);
		holder.startDateLin = (LinearLayout) view.findViewById(R.id.startDateLin);
		holder.detailRemarksLin = (LinearLayout) view.findViewById(R.id.detailRemarksLin);
		holder.mouldBarcodeTv = (TextView) view.findViewById(R.id.mould_barcodeTv);
		holder.goodsCodeTv = (TextView) view.findViewById(R.id.goodsCodeTv);
		holder.groutingCountTv = (TextView) view.findViewById(R.id.groutingCountTv);
		holder.beginDateTv = (TextView) view.findViewById(R.id.startDateTv);
		holder.detailRemarksTv = (TextView) view.findViewById(R.id.detailRemarksTv);
		holder.remarksEdt = (EditText) view.findViewById(R.id.remarksEdt);
		// 标记与当前组件关联的索引
		holder.remarksEdt.setTag(Integer.valueOf(position));
		holder.mouldInfoChecked.setTag(position);
		holder.mouldCheckedLin.setTag(position);
		if (operationFlag.equals("mouldList")) {
			holder.mouldCheckedLin.setVisibility(View.VISIBLE);
			holder.remarksEdt.setEnabled(false);
		} else {
			holder.startDateLin.setVisibility(View.GONE);
			holder.detailRemarksLin.setVisibility(View.GONE);
			holder.mouldCheckedLin.setVisibility(View.GONE);
			holder.remarksEdt.setEnabled(true);
			holder.remarksEdt.setOnTouchListener(new OnEditTextTouched(position));
			// notifyDataSetChanged rebuilds every row and its EditText, so focus is given back
			// here: after a tap on row 2's remarks, mCurrentIndex is 2 and row 2's new field
			// requests focus.
			if (mCurrentIndex != -1 && position == mCurrentIndex) {
				holder.remarksEdt.requestFocus();
				int lengthPosition = holder.remarksEdt.getText().toString().length();
				holder.remarksEdt.setSelection(lengthPosition);
			}
			holder.remarksEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Remarks are saved only on losing focus, so text still being typed is not yet
					// in the list.
					if (!hasFocus) {
						String remarks = holder.remarksEdt.getText().toString();
						GroutingLineMouldInfo mouldInfo = mouldInfoList.get(position);
						mouldInfo.setRecordRemarks(remarks);
						mouldInfoList.set(position, mouldInfo);
						MouldInfoAdapter.this.notifyDataSetChanged();
					}
				}
			});
		}
		final GroutingLineMouldInfo mouldInfo = mouldInfoList.get(position);
		// Shows the detail code with the status name in parentheses, e.g. code M01 and status idle
		// give M01(idle).
		holder.mouldCodeTv.setText(mouldInfo.getGroutingLineDetailCode() + "(" + mouldInfo.getMouldStatusName() + ")");
		String mouldBarcode = mouldInfo.getMouldBarcode();
		holder.mouldBarcodeTv.setText(mouldBarcode);
		// The literal text "null" means no specification and shows just the goods code; otherwise
		// the specification follows in brackets, e.g. G100[300x400].
		if (mouldInfo.getGoodsSpecification().equals("null")) {
			holder.goodsCodeTv.setText(mouldInfo.getGoodsCode());
		} else {
			holder.goodsCodeTv.setText(mouldInfo.getGoodsCode() + "[" + mouldInfo.getGoodsSpecification() + "]");
		}
		// Shows the grouting count against its standard count, e.g. 120/200.
		holder.groutingCountTv.setText(mouldInfo.getGroutingCount() + "/" + mouldInfo.getStandardGroutingCount());
		holder.beginDateTv.setText(mouldInfo.getBeginUsedDate());
		holder.detailRemarksTv.setText(mouldInfo.getRemarks());
		holder.remarksEdt.setText(mouldInfo.getRecordRemarks());
		holder.remarksEdt.setSelection(mouldInfo.getRecordRemarks().length());
		holder.mouldInfoChecked.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isChecked is read inside the click handler, so it already reflects the state the
				// click produced.
				boolean checkedStatus = holder.mouldInfoChecked.isChecked();
				String mouldId = mouldInfo.getMouldId();
				// An entry without a mould id changes only itself; with an id, every entry sharing
				// that id is set alike.
				if (TextUtils.isEmpty(mouldId)) {
					int pos = (Integer) holder.mouldCheckedLin.getTag();
					mouldInfo.setSelected(checkedStatus);
					mouldInfoList.set(pos, mouldInfo);
				} else {
					checkSameMould(mouldInfoList, mouldInfo, checkedStatus);
				}
				MouldInfoAdapter.this.notifyDataSetChanged();
			}
		});
		boolean isSelected = mouldInfo.isSelected();
		// The checkbox reacts through a click listener, not a checked-change listener, so setting
		// its state here does not run that handler.
		holder.mouldInfoChecked.setChecked(isSelected);
		return view;
	}

	/**
	 * Entries with an empty id are skipped. For example, with ids 7, 7 and 9, checking an entry
	 * with id 7 marks both id-7 entries selected and leaves id 9 alone.
	 */
	private void checkSameMould(List<GroutingLineMouldInfo> mouldInfoList, GroutingLineMouldInfo currentMouldInfo,
			boolean checkedStatus) {
		for (GroutingLineMouldInfo mouldInfo : mouldInfoList) {
			if (!TextUtils.isEmpty(currentMouldInfo.getMouldId()) && !TextUtils.isEmpty(mouldInfo.getMouldId())) {
				if (mouldInfo.getMouldId().equals(currentMouldInfo.getMouldId())) {
					mouldInfo.setSelected(checkedStatus);
				}
			}
		}

	}

	private class OnEditTextTouched implements android.view.View.OnTouchListener {
		private int position;

		public OnEditTextTouched(int pos) {
			this.position = pos;
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_UP records the row, and returning false leaves focus and caret handling
			// to the EditText itself.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mCurrentIndex = position;
			}
			return false;
		}
	}

	/**
	 * Created anew in each getView call and never stored as a tag; it only groups the views for
	 * that single bind.
	 */
	public class ViewHolder {
		private LinearLayout parentLin;
		private CheckBox mouldInfoChecked;
		private LinearLayout mouldCheckedLin;
		private TextView mouldCodeTv;
		private LinearLayout startDateLin;
		private LinearLayout detailRemarksLin;
		private TextView mouldBarcodeTv;
		private TextView goodsCodeTv;
		private TextView groutingCountTv;
		private TextView beginDateTv;
		private TextView detailRemarksTv;
		private EditText remarksEdt;
	}
}
