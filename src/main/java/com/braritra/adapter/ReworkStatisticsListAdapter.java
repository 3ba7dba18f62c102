/*
 * Shows rework statistics from a caller-supplied list, one row per record with procedure,
 * completing procedure, goods code and rework quantity. Unlike the other adapters here, it reuses
 * convertView: a row is inflated and its four text views looked up only once, and the holder is
 * kept as the view's tag for later binds. Every bind rewrites all four fields.
 */
package com.braritra.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.ReworkStatisticsModel;

import java.util.List;

public class ReworkStatisticsListAdapter extends BaseAdapter {

    private Activity activity;
    private List<ReworkStatisticsModel> list = null;
    /**
     * Scratch reference to the holder of the row being bound; it is overwritten on each getView
     * call.
     */
    private Holder holder = null;

    private LayoutInflater inflater;

    /**
     * activity is used to inflate rows, and list must be non-null because getCount calls size on
     * it.
     */
    public ReworkStatisticsListAdapter(Activity activity, List<ReworkStatisticsModel> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReworkStatisticsModel reworkModel = list.get(position);

        // Only a newly inflated row pays for findViewById. Storing the holder as its tag lets
        // recycled rows fetch their views with a single getTag.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.rework_statistics_item, null);

            holder = new Holder();
            holder.procedureName = (TextView) convertView.findViewById(R.id.reworkProcedure);
            holder.completeProcedureName = (TextView)convertView.findViewById(R.id.completeProcedure);
            holder.goodsCode = (TextView) convertView.findViewById(R.id.goodsCode);
            holder.reworkCount = (TextView) convertView.findViewById(R.id.reworkCount);

            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        // All four fields are set on every bind, so a recycled row never keeps text from the
        // record it showed before.
        holder.procedureName.setText(reworkModel.getProcedureName());
        holder.completeProcedureName.setText(reworkModel.getCompleteProcedureName());
        holder.goodsCode.setText(reworkModel.getGoodsCode());
        // The quantity is concatenated with an empty string so that setText receives its text
        // form.
        holder.reworkCount.setText(reworkModel.getReworkQuantity() + "");

        return convertView;
    }

    private class Holder {
        TextView procedureName;
        TextView completeProcedureName;
        TextView goodsCode;
        TextView reworkCount;
    }

}
