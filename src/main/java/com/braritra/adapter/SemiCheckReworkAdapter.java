/*
 * Binds each defect in the static list RecordSemiCheckReworkBugActivity.productBugList to a row
 * with a left part that fills the row and a right part of width mRightWidth. The count, items and
 * row text are read from that shared list on every call, so the adapter holds no copy of the data.
 * getView reuses rows through a ViewHolder kept as the view tag, then fills in defect code and
 * name, location, procedure, work number, joined staff names and remarks. A click on the right
 * part is passed on to the listener registered through setOnRightItemClickListener, along with the
 * row's position.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.activity.RecordSemiCheckReworkBugActivity;
import com.braritra.model.SemiCheckDefectInfo;

public class SemiCheckReworkAdapter extends BaseAdapter {

	/**
	 * Holder of the row being bound at the moment; it is reassigned on each getView call, so
	 * between calls it points at the last row bound.
	 */
	ViewHolder holder;
	private Context mContext = null;		//上下文对象
	/**
	 * Passed in pixels as the right part's width; the one-argument constructor leaves it at 0,
	 * which gives the right part zero width.
	 */
	private int mRightWidth = 0;			//一个右边菜单项的宽度值
	private onRightItemClickListener mListener = null;	//右边item的点击监听器
	
	public SemiCheckReworkAdapter(Context ctx) {
		mContext = ctx;
	}
	
	public SemiCheckReworkAdapter(Context ctx, int rightWidth) {
		mContext = ctx;
		mRightWidth = rightWidth;
	}
	
	
	@Override
	public int getCount() {
		// Count and items come from the activity's static list, so any change to that list shows
		// only after notifyDataSetChanged.
		return RecordSemiCheckReworkBugActivity.productBugList.size();
	}

	@Override
	public Object getItem(int position) {
		return RecordSemiCheckReworkBugActivity.productBugList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
				
		if (convertView == null) {
			// The parent is passed so the item layout's own layout attributes apply, while
			// attachToRoot false leaves attaching the row to the list view.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.semi_check_item, parent, false);
			
			holder = new ViewHolder();
			holder.item_left = (RelativeLayout) convertView
					.findViewById(R.id.item_left);
			holder.item_right_txt = (TextView) convertView
					.findViewById(R.id.item_right_txt);
			holder.item_right = (RelativeLayout) convertView
					.findViewById(R.id.item_right);
			holder.bugNo = (TextView) convertView.findViewById(R.id.check_goods_bug_number);
			holder.bugLocation = (TextView) convertView.findViewById(R.id.check_goods_bug_location);
			holder.dutyNumber = (TextView) convertView.findViewById(R.id.check_goods_duty_number);
			holder.dutyProcess = (TextView) convertView.findViewById(R.id.check_goods_duty_process);
			holder.dutyPerson = (TextView) convertView.findViewById(R.id.check_goods_duty_person);
			holder.memo = (TextView) convertView.findViewById(R.id.memoTxt);
			holder.delete = (TextView) convertView.findViewById(R.id.message_delete);
			// The position is kept in the holder because ViewHolder.equals and toString are based
			// on it.
			holder.position = position;			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();	
			// A reused row now shows a different item, so its stored position is updated as well.
			holder.position = position;
			
		}
		
		SemiCheckDefectInfo defectInfo = RecordSemiCheckReworkBugActivity.productBugList.get(position);
			
		
		// Both widths are set on every bind, for new and reused rows alike: the left part takes
		// the full width and the right part takes mRightWidth.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		holder.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.FILL_PARENT);
		holder.item_right.setLayoutParams(lp2);
		
		// The defect number must be non-null; for example, code "A01" with name "crack" shows as
		// "A01->crack".
		holder.bugNo.setText(defectInfo.getDefectNo().getDefectCode() + "->" + defectInfo.getDefectNo().getDefectName());
		
		// Cleared first so that a reused row does not keep the previous item's location when this
		// one has none.
		holder.bugLocation.setText("");
		if(defectInfo.getDefectLocation() != null){
			holder.bugLocation.setText(defectInfo.getDefectLocation().getDefectPositionCode() + "->" + defectInfo.getDefectLocation().getDefectPositionName());
		}
		holder.dutyProcess.setText("");
		if(defectInfo.getResponsibilityProcedure() != null){
			// A procedure whose name equals this fixed string is shown blank; any other name is
			// shown as it is.
			if(defectInfo.getResponsibilityProcedure().getReworkProcedureName().equals("\u7487\u70fd\ufffd\u590b\u5ae8\u7490\uff44\u6362\u5bb8\u30e5\u7c2d")){
				holder.dutyProcess.setText("");
			}else{
				holder.dutyProcess.setText(defectInfo.getResponsibilityProcedure().getReworkProcedureName());
			}				
		}
		
		holder.dutyNumber.setText("");
		if(defectInfo.getWorkno() != null){
			holder.dutyNumber.setText(defectInfo.getWorkno().getUserCode());
		}		
		// Names are joined with "|" and the trailing bar is then cut off, so staff A and B give
		// "A|B|" and then "A|B"; an empty or null list leaves "".
		String dutyName = "";
		if(defectInfo.getDutyPersonList() != null && defectInfo.getDutyPersonList().size() > 0){
			for(int i=0; i<defectInfo.getDutyPersonList().size(); i++){
				dutyName += defectInfo.getDutyPersonList().get(i).getStaffName() + "|";
			}		
			dutyName = dutyName.substring(0, dutyName.length() - 1);
		}			
		holder.dutyPerson.setText(dutyName);
		holder.memo.setText(defectInfo.getRemarks());
		// A new listener is set on each bind, so a reused row reports its current position; when
		// no listener is registered the click does nothing.
		holder.item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}

			}
		});
		return convertView;
	}



	/**
	 * 设置右边item的点击监听器
	 * @param listener
	 */
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		// The field is read at click time, so a listener set after the list is shown still
		// receives clicks.
		mListener = listener;
	}
	
	/**
	 * 右边item的点击回调接口
	 */
	public static interface onRightItemClickListener {
		/**
		 * position is the index into the activity's product bug list.
		 */
		void onRightItemClick(View v, int position);
	}
	
	static class ViewHolder{
		RelativeLayout item_left;
		RelativeLayout item_right;
		TextView item_right_txt;
		
		Integer position;
		TextView bugNo;						//质疵编号
		TextView bugLocation;				//质疵部位		
		TextView dutyNumber;				//责任号
		TextView dutyProcess;				//责任工序
		TextView dutyPerson;				//责任人员
		TextView memo;						//备注
		TextView delete;					//删除控件

		@Override
		public boolean equals(Object o) {	
			boolean bResult = false;
			if(position != null && o != null){
				String str1 = String.valueOf(position);
				String str2 = o.toString();
				if(str1.equals(str2)){
					bResult = true;
				}else{
					bResult = false;
				}
			}else{
				bResult = false;
			}			
			return bResult;	
		}

		@Override
		public String toString() {
			if(position == null){
				return "";
			}else{
				return String.valueOf(position);
			}
		}
	}
}
