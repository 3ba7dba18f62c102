/*
 * Shows the defects recorded on the semi-check screen, reading them from the static productBugList
 * on RecordSemiCheckBugActivity rather than from a list of its own. As a result, count, items and
 * rows always follow that shared list. Each row has a left part that fills the row's width and a
 * right part whose pixel width comes from the constructor. Tapping the right part forwards the
 * row's position to the listener given to setOnRightItemClickListener. Rows are recycled through a
 * ViewHolder kept as the view's tag, and every field is rewritten on each bind.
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
import com.braritra.activity.RecordSemiCheckBugActivity;
import com.braritra.model.DutyPerson;
import com.braritra.model.SemiCheckDefectInfo;

public class SemiCheckAdapter extends BaseAdapter {
    /** Context */
    private Context mContext = null;
    /** The width of listview right item */
    private int mRightWidth = 0;

    /** Callback interface */
    private onRightItemClickListener mListener = null;

    /**
     * rightWidth is the pixel width given to the right part of every row.
     */
    public SemiCheckAdapter(Context ctx, int rightWidth) {
        mContext = ctx;
        mRightWidth = rightWidth;
    }
    /**
     * With this constructor mRightWidth stays 0, so the right part of each row is laid out with
     * zero width.
     */
    public SemiCheckAdapter(Context ctx) {
        mContext = ctx;
    }

    // get count
    @Override
    public int getCount() {
        // The count comes from the activity's static list, so entries added or removed there are
        // seen on the next layout pass.
        return RecordSemiCheckBugActivity.productBugList.size();
    }

    // get item
    @Override
    public Object getItem(int position) {
        return RecordSemiCheckBugActivity.productBugList.get(position);
    }

    // get item id
    @Override
    public long getItemId(int position) {
        return position;
    }

    // get item view
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // The row is inflated against parent without attaching it, so the layout's root params
            // are resolved while the list view still adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.semi_check_item, parent, false);

            holder = new ViewHolder();
            holder.item_left = (RelativeLayout) convertView
                    .findViewById(R.id.item_left);
            holder.item_right_txt = (TextView) convertView
                    .findViewById(R.id.item_right_txt);
            holder.item_right = (RelativeLayout) convertView
                    .findViewById(R.id.item_right);

            holder.bugNo = (TextView) convertView.findViewById(R.id.check_goods_bug_number);
            holder.bugLocation = (TextView)convertView.findViewById(R.id.check_goods_bug_location);
            holder.dutyNumber = (TextView) convertView.findViewById(R.id.check_goods_duty_number);
            holder.dutyProcess = (TextView) convertView.findViewById(R.id.check_goods_duty_process);
            holder.dutyPerson = (TextView) convertView.findViewById(R.id.check_goods_duty_person);
            holder.memo = (TextView) convertView.findViewById(R.id.memoTxt);
            holder.delete = (TextView) convertView.findViewById(R.id.message_delete);

            // Set position
            holder.position = position;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Set position
            holder.position = position;
        }

        // set layout
        SemiCheckDefectInfo bi = RecordSemiCheckBugActivity.productBugList.get(position);
        // set left
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The left part gets MATCH_PARENT in both directions and fills the row's width, while the
        // right part gets exactly mRightWidth pixels.
        holder.item_left.setLayoutParams(lp1);
        // set right
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.item_right.setLayoutParams(lp2);
        // getDefectNo must be non-null here. Code and name are joined with "->", so code D01 with
        // name crack shows as D01->crack.
        holder.bugNo.setText(bi.getDefectNo().getDefectCode() + "->" + bi.getDefectNo().getDefectName());
        if (bi.getDefectLocation() != null){
            holder.bugLocation.setText(bi.getDefectLocation().getDefectPositionCode() + "->" +  bi.getDefectLocation().getDefectPositionName());
        } else {
            holder.bugLocation.setText("");
        }
        if (bi.getResponsibilityProcedure() != null){
            // A procedure whose name equals the fixed prompt text counts as no selection and
            // leaves the cell blank. getReworkProcedureName must be non-null here.
            if (bi.getResponsibilityProcedure().getReworkProcedureName().equals("请选择责任工序")){
                holder.dutyProcess.setText("");
            } else {
                holder.dutyProcess.setText(bi.getResponsibilityProcedure().getReworkProcedureName());
            }
        } else {
            holder.dutyProcess.setText("");
        }
        if (bi.getWorkno() != null) {
            holder.dutyNumber.setText(bi.getWorkno().getUserCode());
        } else {
            holder.dutyNumber.setText("");
        }
        String dutyPersonStr = "";
        // Staff names are joined with "|" and the trailing separator is cut off, so names A and B
        // build "A|B|" and then "A|B". A null or empty list leaves the cell empty.
        if (bi.getDutyPersonList() != null && bi.getDutyPersonList().size() > 0) {
            for (int i = 0; i < bi.getDutyPersonList().size(); i++) {
                dutyPersonStr += bi.getDutyPersonList().get(i).getStaffName() + "|";
            }
            dutyPersonStr = dutyPersonStr.substring(0, dutyPersonStr.length() - 1);
        }
        holder.dutyPerson.setText(dutyPersonStr);
        holder.memo.setText(bi.getRemarks());
        // If click the holder.item_right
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

    // Holder Class
    static class ViewHolder {
        RelativeLayout item_left;
        RelativeLayout item_right;
        TextView item_right_txt;

        TextView bugNo;
        TextView bugLocation;
        TextView dutyNumber;
        TextView dutyProcess;
        TextView dutyPerson;
        TextView memo;
        TextView delete;

        /**
         * Row index last bound to this holder, set on both the inflate and the recycle path.
         */
        Integer position;

        /**
         * Two objects match when their printed forms agree, so a holder at position 4 also equals
         * the Integer 4 or any object whose toString is "4". A holder with no position equals
         * nothing.
         */
        @Override
        public boolean equals(Object obj) {
            if(this.position == null || obj == null) {
                return false;
            } else {
                String comparestr = String.valueOf(this.position);
                String comparetostr = obj.toString();
                return comparestr.equals(comparetostr);
            }
        }

        @Override
        public String toString() {
            return this.position == null ? "" : String.valueOf(this.position);
        }
    }

    /**
     * Scratch reference to the holder of the row being bound; each getView call overwrites it.
     */
    ViewHolder holder;

    /**
     * Callback interface of the right item click
     */
    public interface onRightItemClickListener {
        /**
         * v is the tapped right part of the row, and position is the index that row had when it
         * was last bound.
         */
        void onRightItemClick(View v, int position);
    }

    /**
     * Callback of the right item click
     * @param listener
     */
    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        mListener = listener;
    }
}
