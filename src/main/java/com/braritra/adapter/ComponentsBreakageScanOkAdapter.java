/*
 * Binds a list of ComponentsBreakage records to rows of the components_breakage_scan_item layout.
 * Each row shows codes, unit, name and summed quantity, plus a delete button. getView reuses
 * recycled rows through a Holder stored as the view tag. It forwards delete presses, with the row
 * position, to the listener installed through setOnItemClickLitener. The list is held by
 * reference, so the caller edits it and then calls notifyDataSetChanged.
 */
package com.braritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.ComponentsBreakage;

import java.util.List;

/**
 * 配件损耗扫描已完成列表适配器
 * @category com.braritra.adapter
 */
public class ComponentsBreakageScanOkAdapter extends BaseAdapter {

	private List<ComponentsBreakage> list = null;
	private Context context;
	private LayoutInflater inflater ;
    /**
     * Shared field that getView reassigns on each call; it refers to the holder of the row
     * currently being bound.
     */
    private Holder holder = null;
    /**
     * Receives delete-button presses. While it is null no click listener is attached, so the
     * setter has to run before rows are bound for the buttons to respond.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public interface OnItemClickLitener  {
    	 void onItemClick(View view, int position);
    }
    
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    
	public ComponentsBreakageScanOkAdapter(Context context, List<ComponentsBreakage> list) {
		this.context = context;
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
		// The row position serves as the id, so ids shift when items before a row are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ComponentsBreakage info = list.get(position);
		
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.components_breakage_scan_item, null);
			holder = new Holder();
			holder.idnrkTxt = (TextView) convertView.findViewById(R.id.idnrk);
			holder.meinsTxt = (TextView) convertView.findViewById(R.id.meins);
			holder.idnrkNameTxt = (TextView) convertView.findViewById(R.id.idnrkName);
			holder.idnrkOnlyCodeTxt = (TextView) convertView.findViewById(R.id.idnrkOnlyCode);
			holder.mengesumTxt = (TextView) convertView.findViewById(R.id.mengesum);
			holder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		holder.idnrkTxt.setText(info.getIdnrk());
		holder.meinsTxt.setText(info.getMeins());
		holder.idnrkNameTxt.setText(info.getIdnrkName());
		holder.idnrkOnlyCodeTxt.setText(info.getIdnrkOnlyCode());
		// Appending "" turns the quantity into text; a bare int passed to setText would be read as
		// a string resource id.
		holder.mengesumTxt.setText(info.getMengesum() + "");
		
		if (mOnItemClickLitener != null) {  
			holder.btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the final parameter captured at bind time, so the callback
                    // reports the index the row was bound with.
                    mOnItemClickLitener.onItemClick(v, position);  
                }  
            });
		}
		return convertView;
	}

	private class Holder {
		private TextView idnrkTxt;
		private TextView meinsTxt;
		private TextView idnrkNameTxt;
		private TextView idnrkOnlyCodeTxt;
		private TextView mengesumTxt;
		Button btn_delete;
	}
}
