/*
 * Feeds a list view with one row per BadBilletStatisticsModel in the list passed to the
 * constructor. The view asks getCount for the row total and then calls getView for each visible
 * position. getView inflates bad_billet_statistics_item only when no recycled row is offered,
 * caches its four text views in a Holder stored as the row's tag, and rebinds those views from the
 * model at that position.
 */
package com.braritra.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.BadBilletStatisticsModel;

import java.util.List;

public class BadBilletStatisticsListAdapter extends BaseAdapter {
	private Activity activity;
    private LayoutInflater inflater;    
    /**
     * Kept as the caller's reference, so rows reflect later changes once the view is told to
     * refresh. It must be non-null, because getCount and getView call it directly.
     */
    private List<BadBilletStatisticsModel> list = null;
    private Holder holder = null;
    
    public BadBilletStatisticsListAdapter(Activity activity, List<BadBilletStatisticsModel> list) {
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
        // The position doubles as the id, so ids shift when items are inserted or removed ahead of
        // a row.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	BadBilletStatisticsModel model = list.get(position);
    	// A non-null convertView is a row built here earlier, so its tag already holds a Holder
    	// and the inflate and lookups are skipped.
    	if(convertView == null) {
    		convertView = View.inflate(activity, R.layout.bad_billet_statistics_item, null);
	            
			holder = new Holder();
			holder.badBilletProcedureTxt = (TextView) convertView.findViewById(R.id.badBilletProcedure);
			holder.dutyProcedureTxt = (TextView) convertView.findViewById(R.id.dutyProcedure);
			holder.goodsCodeTxt = (TextView) convertView.findViewById(R.id.goodsCode);
			holder.countTxt = (TextView) convertView.findViewById(R.id.count);
			

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
    	
    	holder.badBilletProcedureTxt.setText(model.getBadBilletProcName());
    	// A duty procedure equal to the text "null" is shown as blank. The getter must return a
    	// non-null string, since equals is called on it.
    	if(model.getDutyProcedure().equals("null")){
    		holder.dutyProcedureTxt.setText("");
    	}else{
    		holder.dutyProcedureTxt.setText(model.getDutyProcedure());
    	}
    	holder.goodsCodeTxt.setText(model.getGoodsCode());
    	// Concatenating with an empty string gives the count's text form, so 12 shows as "12".
    	holder.countTxt.setText(model.getCount()+"");
    	
    	return convertView;
    }
    
    private class Holder {
    	TextView badBilletProcedureTxt;//报坯工序
    	TextView dutyProcedureTxt;//责任工序
    	TextView goodsCodeTxt;//产品型号
    	TextView countTxt;//报坯只数
    	
    }
}
