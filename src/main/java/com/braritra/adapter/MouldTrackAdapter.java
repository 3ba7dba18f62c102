/*
 * Displays a read-only list of mould operation records, one row each, with no listeners and no
 * changes to the list. getView reuses recycled rows through a holder kept in the view's tag and
 * fills seven text fields from the record at that position.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.MouldTrackModel;

import java.util.List;

public class MouldTrackAdapter extends BaseAdapter {
    private Context mContext;
    private List<MouldTrackModel> mouldTrackList;
    /**
     * Reassigned on every getView call to the holder of the row being bound.
     */
    ViewHolder holder = null;
    public MouldTrackAdapter(Context context, List<MouldTrackModel> mouldTrackModels) {
        this.mContext = context;
        this.mouldTrackList = mouldTrackModels;
    }
    @Override
    public int getCount() {
        return mouldTrackList.size();
    }

    @Override
    public Object getItem(int position) {
        return mouldTrackList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up once; later reuse reads them back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.adapter_mould_track_item, null);
            holder.operationTimeTxt = (TextView) convertView.findViewById(R.id.operationTimeTxt);

            holder.userCodeTxt = (TextView) convertView.findViewById(R.id.userCodeTxt);
            holder.operationTypeTxt = (TextView) convertView.findViewById(R.id.operationTypeTxt);
            holder.groutingNumTxt = (TextView) convertView.findViewById(R.id.groutingNumTxt);
            holder.groutingLineCodeTxt = (TextView) convertView.findViewById(R.id.groutingLineCodeTxt);
            holder.mouldCodeTxt = (TextView) convertView.findViewById(R.id.mouldCodeTxt);
            holder.operationDescTxt = (TextView) convertView.findViewById(R.id.operationDescTxt);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is set on every call because a recycled row still shows the text of the
        // record it last displayed.
        MouldTrackModel model = mouldTrackList.get(position);
        holder.operationTimeTxt.setText(model.getOperationTime());
        holder.userCodeTxt.setText(model.getUserCode());
        holder.operationTypeTxt.setText(model.getOperationTypeName());
        holder.groutingNumTxt.setText(model.getGroutingNumber());
        holder.groutingLineCodeTxt.setText(model.getGroutingLineCode());
        holder.mouldCodeTxt.setText(model.getMouldCode());
        holder.operationDescTxt.setText(model.getOperationRemarks());
        return convertView;
    }

    /**
     * Holds one row's text views so binding avoids repeated findViewById searches.
     */
    public class ViewHolder {
        TextView operationTimeTxt;      // 操作时间
        TextView userCodeTxt;           // 操作人员
        TextView operationTypeTxt;      // 操作类型
        TextView groutingNumTxt;        // 次数
        TextView groutingLineCodeTxt;   // 注浆线
        TextView mouldCodeTxt;          // 模号
        TextView operationDescTxt;      // 操作描述
    }
}
