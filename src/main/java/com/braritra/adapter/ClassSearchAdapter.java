/*
 * Binds ClassConfigInfo records to class_item rows showing the work number's user code and name,
 * the account date, creation time, creator name and memo. Child views are looked up once per
 * inflated row and then reused from the view's tag.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.ClassConfigInfo;
import com.braritra.model.WorkNo;

import java.util.List;

public class ClassSearchAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ClassConfigInfo> list	=	null;
	/**
	 * Kept as a field but reassigned on every getView call, so it only refers to the row currently
	 * being bound.
	 */
	private Holder holder = null;
	private Context context;
	public ClassSearchAdapter(Context con,List<ClassConfigInfo> list) {
		super();
		this.list = list;
		context = con;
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
 		ClassConfigInfo cci	= list.get(position);
		if(convertView == null){
			holder = new Holder();
			convertView = View.inflate(context, R.layout.class_item, null);
			holder.userCode = (TextView)convertView.findViewById(R.id.usercode);
			holder.userName = (TextView)convertView.findViewById(R.id.userName);
			holder.configDate = (TextView)convertView.findViewById(R.id.configDate);
			holder.createTime = (TextView)convertView.findViewById(R.id.createTime);
			holder.creater = (TextView)convertView.findViewById(R.id.createUser);
			holder.memo = (TextView)convertView.findViewById(R.id.memo);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// getWn() must return a non-null WorkNo, because its fields are read without a check.
		WorkNo workno = cci.getWn();
		holder.userCode.setText(workno.getUserCode());
		holder.userName.setText(workno.getUserName());
		holder.configDate.setText(cci.getAccountDate());
		holder.createTime.setText(cci.getCreateTime());
		holder.creater.setText(cci.getCreateUserName());
		// getMemo() must be non-null. A memo that is the literal text "null" is shown as empty.
		if(cci.getMemo().equals("null")){
			holder.memo.setText("");
		}else {
			holder.memo.setText(cci.getMemo());
		}
		return convertView;
	}
	/**
	 * Holds the six TextViews of one row, stored as the convertView tag.
	 */
	private class Holder{
		TextView userCode;
		TextView userName;
		TextView configDate;
		TextView createTime;
		TextView creater;
		TextView memo;
	}
}
