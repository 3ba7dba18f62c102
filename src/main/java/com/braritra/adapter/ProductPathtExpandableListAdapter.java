/*
 * Shows a product's path as an expandable list. Each group is a HashMap for one operation step
 * holding production line, procedure, user code, time, operator and goods level. Its children are
 * the maps in the list stored under "IDNRKINFORMATION", one per component, with code, name, unique
 * code and batch. Counts, item lookups and both view builders index into this same nested
 * structure, so every group map needs a List under that key, or getChildrenCount and getChild
 * throw. Row views are reused when convertView is given, and their child views are looked up again
 * on each call.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braritra.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductPathtExpandableListAdapter  extends BaseExpandableListAdapter {

	private Context mContext;
	private List<HashMap<String, Object>> mlistItem;

	public ProductPathtExpandableListAdapter(Context context, List<HashMap<String, Object>> listItem) {
		mContext = context;
		mlistItem = listItem;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Casts the group's "IDNRKINFORMATION" value to a List, so the value must be a List and
		// childPosition must be below its size.
		return ((List)mlistItem.get(groupPosition).get("IDNRKINFORMATION")).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.product_path_item_item, null);
		}

		List<HashMap<String, Object>> childArrayList = new ArrayList<HashMap<String, Object>>();

		// The child rows come straight from the group map, with no copy, so changes to that list
		// show up on the next refresh.
		childArrayList = (List<HashMap<String, Object>>) mlistItem.get(groupPosition).get("IDNRKINFORMATION");

		TextView componentCode = (TextView) convertView.findViewById(R.id.tv_component_code);
		TextView componentName = (TextView) convertView.findViewById(R.id.tv_component_name);
		TextView onlyCode = (TextView) convertView.findViewById(R.id.tv_only_code);
		TextView batch = (TextView) convertView.findViewById(R.id.tv_batch);
		// Appending "" turns any value into text, so a missing key such as CHARG is shown as
		// "null".
		componentCode.setText(childArrayList.get(childPosition).get("IDNRK") + "");
		componentName.setText(childArrayList.get(childPosition).get("IDNRKNAME") + "");
		onlyCode.setText(childArrayList.get(childPosition).get("IDNRKONLYCODE") + "");
		batch.setText(childArrayList.get(childPosition).get("CHARG") + "");
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Child count equals the size of that group's component list; an empty list gives a group
		// that expands to nothing.
		return ((List) mlistItem.get(groupPosition).get("IDNRKINFORMATION")).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mlistItem.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mlistItem.size();
	}

	@Override
	public long getGroupId(int listPosition) {
		// Ids are plain positions, so they change when items move, which is why hasStableIds
		// returns false.
		return listPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.path_item, null);
		}
		TextView productlineName = (TextView) convertView
				.findViewById(R.id.productlineName);
		TextView procedureName = (TextView) convertView
				.findViewById(R.id.procedureName);
		TextView workno = (TextView) convertView
				.findViewById(R.id.workno);
		TextView operationTime = (TextView) convertView
				.findViewById(R.id.operationTime);
		TextView operator = (TextView) convertView
				.findViewById(R.id.operator);
		TextView operationDesc = (TextView) convertView
				.findViewById(R.id.operationDesc);
		ImageView parentImageViw = (ImageView) convertView.findViewById(R.id.img_arrow);

		// The arrow image follows the expansion state: iv_xia while expanded and iv_shang while
		// collapsed, set on every call so recycled views stay correct.
		if (isExpanded) {
			parentImageViw.setBackgroundResource(R.drawable.iv_xia);
		} else {
			parentImageViw.setBackgroundResource(R.drawable.iv_shang);
		}
		// The group labels read six keys of the step map, and absent keys are shown as "null".
		productlineName.setText(mlistItem.get(groupPosition).get("ProductLineName")+"");
		procedureName.setText(mlistItem.get(groupPosition).get("ProcedureName")+"");
		workno.setText(mlistItem.get(groupPosition).get("UserCode")+"");
		operationTime.setText(mlistItem.get(groupPosition).get("OperationTime")+"");
		operator.setText(mlistItem.get(groupPosition).get("Operator")+"");
		operationDesc.setText(mlistItem.get(groupPosition).get("GoodsLevelName")+"");

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
