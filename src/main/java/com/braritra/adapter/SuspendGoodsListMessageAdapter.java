/*
 * Binds a list of BarcodeInfo records to list rows and lets a sideways swipe on a row show a
 * delete button for that row. The touch listener records where a press starts. Once a move drifts
 * more than 30 pixels sideways, it toggles the shared mLastPosition and calls
 * notifyDataSetChanged, so getView redraws with the delete view shown only on the matching row.
 * Clicking the delete view plays the push_out animation; when the animation ends inside
 * ProductSuspendActivity, the item is removed and that activity's save button shows the new count.
 * A plain click on a row hides any delete view that is showing.
 */
package com.braritra.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.activity.ProductSuspendActivity;
import com.braritra.activity.R;
import com.braritra.model.BarcodeInfo;

import java.util.List;

public class SuspendGoodsListMessageAdapter extends BaseAdapter{
	private String TAG = "ListMessageAdapter";	
	private Context context = null;
	private Holder holder = null;
	private LayoutInflater inflater = null;
	private List<BarcodeInfo> goodsList;
	/**
	 * Index of the row whose delete view is shown; -1 means no row shows it.
	 */
	private int mLastPosition = -1;
	private Point startPoint;
	private Point endPoint;
	/**
	 * Makes each gesture toggle at most once: ACTION_DOWN sets it to false and the first sideways
	 * move past the threshold sets it to true.
	 */
	private boolean loadFinish = false;
	/**
	 * One Animation instance is shared by all rows, and each delete click sets a new listener on
	 * it before the animation runs.
	 */
	private Animation animation = null;
	private final int TYPE_ITEM = 0;
	private final int TYPE_SEARCH = 1;
	private final int TYPE_COUNT = 2;
	
	public SuspendGoodsListMessageAdapter(Context context, List<BarcodeInfo> goodsList) {
		this.goodsList = goodsList;
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		startPoint = new Point();
		endPoint = new Point();
		animation = AnimationUtils.loadAnimation(context, R.anim.push_out);
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Row 0 reports a separate view type so it is recycled apart from the other rows, although
		// getView inflates the same layout for both types.
		if (position == 0) {
			return TYPE_SEARCH;
		}else {
			return TYPE_ITEM;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new row view stores its looked-up children in a Holder tag; a recycled row reads them
		// back instead of calling findViewById again.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.suspend_goods_list_item, null);
			holder.relativelayout = (RelativeLayout)convertView.findViewById(R.id.parentLayout);
			holder.barcodeTxt = (TextView)convertView.findViewById(R.id.barcodeTxt);
			holder.goodsCodeTxt = (TextView)convertView.findViewById(R.id.goodsCodeTxt);
			holder.groutingDateTxt = (TextView)convertView.findViewById(R.id.groutingDateTxt);
			holder.mouldNoTxt = (TextView)convertView.findViewById(R.id.mouldNoTxt);
			holder.delete = (TextView)convertView.findViewById(R.id.message_delete);
			holder.userCodeTxt = (TextView)convertView.findViewById(R.id.userCodeTxt);
			holder.procedureNameTxt = (TextView)convertView.findViewById(R.id.procedureNameTxt);
			convertView.setTag(holder);
		}else {
			holder = (Holder)convertView.getTag();
		}
	
		BarcodeInfo barcodeInfo = goodsList.get(position);
		
		holder.barcodeTxt.setText(barcodeInfo.getBarcode());
		holder.goodsCodeTxt.setText(barcodeInfo.getGoodsCode());
		holder.groutingDateTxt.setText(barcodeInfo.getGroutingDate());
		holder.mouldNoTxt.setText(barcodeInfo.getMouldCode());
		holder.userCodeTxt.setText(barcodeInfo.getUserCode());
		holder.procedureNameTxt.setText(barcodeInfo.getProcedureName());
		// Final copies of the position let the listeners below use the row index bound at this
		// call.
		final int chickPosition = position;
		final int finalPosition = position;
		if (position == mLastPosition) {
			holder.delete.setVisibility(View.VISIBLE);
		}else {
			holder.delete.setVisibility(View.GONE);
		}
		
		final View view = holder.relativelayout;
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				view.startAnimation(animation);	
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation arg0) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation arg0) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						Activity activity =	(Activity)context;
						if (activity.getClass().getName().equals("com.braritra.activity.ProductSuspendActivity")) {
							// Removes the index captured when the row was bound; resetting
							// mLastPosition keeps the delete view from appearing on the row that
							// moves into that slot.
							goodsList.remove(chickPosition);
							mLastPosition = -1;
							notifyDataSetChanged();
							((ProductSuspendActivity)context).saveBtn.setText("保存("+goodsList.size()+")");
						} 
					}
				});
			}
		});
		
		holder.relativelayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					loadFinish = false;
					startPoint.set((int)event.getX(), (int)event.getY());
					break;

				case MotionEvent.ACTION_MOVE:
					endPoint.set((int)event.getX(), (int)event.getY());
					// Example: press at x=100 and move to x=135 gives 35 > 30, so the open row
					// toggles and true consumes the event; a vertical drift over 30 returns false
					// so the list can scroll.
					if (Math.abs(endPoint.x - startPoint.x)>30) {
						if (loadFinish == false) {
							loadFinish = true;
							// Swiping the row that is already open closes it, and swiping any
							// other row moves the open state to that row.
							if (finalPosition != mLastPosition) {
								mLastPosition = finalPosition;
							}else {
								mLastPosition = -1;
							}
							notifyDataSetChanged();
						}
						return true;
					}
					if (Math.abs(endPoint.y - startPoint.y)>30) {
						return false;
					}
					break;
				}
				return false;
			}
		});
		
		holder.relativelayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (mLastPosition != -1) {
					mLastPosition = -1;
					notifyDataSetChanged();
				}
			}
		});
		
		return convertView;
	}
	
	private class Holder {
		RelativeLayout relativelayout;
		TextView barcodeTxt;
		TextView goodsCodeTxt;
		TextView groutingDateTxt;
		TextView mouldNoTxt;
		TextView userCodeTxt;
		TextView procedureNameTxt;
		TextView delete;
	}
}
