/*
 * Supplies rows for a list of BadStatisticsModel entries, one row per entry in the list given to
 * the constructor. getView reuses a recycled row when the view offers one; otherwise it inflates
 * bad_statistics_item and caches its four text views in a Holder kept as the row's tag. It then
 * writes the entry's procedure, completed procedure, goods code and bad count into those views.
 */
package com.braritra.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.BadStatisticsModel;

import java.util.List;

public class BadCountStatisticsListAdapter extends BaseAdapter {
	private Activity activity;
    private LayoutInflater inflater;    
    /**
     * Held by reference and read on every call. It must be a non-null list before the view asks
     * for rows.
     */
    private List<BadStatisticsModel> list = null;
    private Holder holder = null;
    
    public BadCountStatisticsListAdapter(Activity activity, List<BadStatisticsModel> list) {
        this.activity = activity;
        this.list = list;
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
        // Ids equal positions, so they are not stable across insertions or removals.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	BadStatisticsModel badStatisticsModel = list.get(position);
    	// Only a fresh row needs the inflate and view lookups; a recycled one carries its Holder
    	// in the tag.
    	if(convertView == null) {
    		convertView = View.inflate(activity, R.layout.bad_statistics_item, null);
	            
			holder = new Holder();
			holder.procedureName = (TextView) convertView.findViewById(R.id.dutyProcedure);
			holder.completeProcedureName = (TextView) convertView.findViewById(R.id.completeProcedure);
			holder.goodsCode = (TextView) convertView.findViewById(R.id.goodsCode);
			holder.badCount = (TextView) convertView.findViewById(R.id.badCount);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
    	
    	holder.procedureName.setText(badStatisticsModel.getProcedureName());
    	holder.completeProcedureName.setText(badStatisticsModel.getCompleteProcedure());
    	holder.goodsCode.setText(badStatisticsModel.getGoodsCode());
    	// Each value is written as the getter returns it, with no substitution for the text
    	// "null".
    	holder.badCount.setText(badStatisticsModel.getBadCount());
    	
    	return convertView;
    }
    
    private class Holder {
    	TextView procedureName;//工序名称
    	TextView completeProcedureName;//完成工序
    	TextView goodsCode;//产品型号
    	TextView badCount;//报坯只数
    }
}
