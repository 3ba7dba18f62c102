/*
 * Shows a list of staff, each with a check mark and a spinner for choosing a work type. Tapping
 * the row or the mark flips the person's check status and redraws the list. Choosing in the
 * spinner stores the picked index in selectedIDs at that row's position and sets the matching
 * WorkType on the person. Because both the index and the person's state are written back, a row
 * shows the same choice and mark each time it is rebuilt. selectedIDs is indexed by row position
 * and needs at least as many entries as the staff list.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.DutyPerson;
import com.braritra.model.WorkType;

import java.util.List;

public class StaffAdapter extends BaseAdapter {
	private List<DutyPerson> list = null;
	private List<WorkType> workTypeList = null;
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Spinner choice per row, indexed by list position; getView reads it and the spinner listener
	 * writes it.
	 */
	private int[] selectedIDs = null;


	public StaffAdapter(Context context, List<DutyPerson> list, List<WorkType> workTypeList, int[] selectedIDs) {
		super();
		this.workTypeList = workTypeList;
		this.context = context;
		this.list = list;
		this.selectedIDs = selectedIDs;
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final DutyPerson dp = list.get(position);

		// convertView is ignored: each call inflates a new row and builds a new spinner adapter
		// from workTypeList.
		ViewHolder holder = new ViewHolder();
		View v = View.inflate(this.context, R.layout.staff_list_item, null);
		holder.checked = (ImageView) v.findViewById(R.id.selectflag);
		holder.workJobSp = (Spinner) v.findViewById(R.id.workJobsSp);
		holder.llParent = (LinearLayout) v.findViewById(R.id.dutyperson_relative);
		holder.staffName = (TextView) v.findViewById(R.id.tvStaffName);
		holder.staffCode = (TextView) v.findViewById(R.id.tvStaffCode);
		   
		WorkTypeSpinnerAdapter workTypeAdapter=new WorkTypeSpinnerAdapter(context, workTypeList);
		holder.workJobSp.setAdapter(workTypeAdapter);
		holder.workJobSp.setTag(position);
		// Brings back the choice saved for this row; the index must be within workTypeList, or the
		// spinner cannot select it.
		holder.workJobSp.setSelection(selectedIDs[position]);
		final int selectId=position;
		// The listener records the position so that a later choice is written to the right slot in
		// selectedIDs and to the right person.
		holder.workJobSp.setOnItemSelectedListener(new SpinnerOnItemSelectedListener(holder.workJobSp, selectId));

		final String staffName = dp.getStaffName();
		// The status is captured at bind time; a click flips it from this value, and
		// notifyDataSetChanged then rebinds, so the next click reads the new state.
		final boolean checkStatus = dp.isCheckStatus();
		holder.staffName.setText(staffName);
		holder.staffCode.setText(dp.getStaffCode());
		// For example, a person whose status is true shows check_pressed, and after one tap the
		// rebuilt row shows check.
		if(checkStatus) {
			holder.checked.setBackgroundResource(R.drawable.check_pressed);
		}else {
			holder.checked.setBackgroundResource(R.drawable.check);
		}

		// Row taps and taps on the mark toggle the person in exactly the same way.
		holder.llParent.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(checkStatus) {
					dp.setCheckStatus(false);
					list.set(position, dp);
					notifyDataSetChanged();
				}else {
					dp.setCheckStatus(true);
					list.set(position, dp);
					notifyDataSetChanged();
				}
			}
		});

		holder.checked.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(checkStatus) {
					dp.setCheckStatus(false);
					list.set(position, dp);
					notifyDataSetChanged();
				}else {
					dp.setCheckStatus(true);
					list.set(position, dp);
					notifyDataSetChanged();
				}
			}
		});
		return v;
	}
	
	//下拉列表监听器
	private class SpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		Spinner reasonSpinner;
		int position;

		public SpinnerOnItemSelectedListener(Spinner reasonSpinner, int position) {
			this.reasonSpinner = reasonSpinner;
			this.position = position;
		}
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int selected, long id) {
			// Saving the index makes the choice survive the row being rebuilt by getView.
			selectedIDs[position] = selected;
			
			DutyPerson dp = list.get(position);
			// The WorkType is taken from the spinner's own adapter at the chosen index and stored
			// on the person.
			WorkType workType = (WorkType) parent.getItemAtPosition(selected);
			dp.setWorkType(workType);

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	private class ViewHolder {
		private ImageView checked;
		private LinearLayout llParent;
		private TextView staffName;
		private TextView staffCode;
		private Spinner workJobSp;
	}
}
