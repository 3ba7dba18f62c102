/*
 * Shows Piece records as list rows with barcode, goods, grouting and trademark fields, where a
 * horizontal swipe on a row reveals a delete button for that row. setData must be called before
 * the list asks for its size, since getCount reads pieceList directly. The swipe state lives in
 * mLastPosition, which the touch, row-click and delete listeners of every row share. A horizontal
 * drag of more than 30 px toggles it, and a plain row click clears it. Pressing delete plays the
 * push-out animation on the row, then removes the item and updates the save-button count on the
 * host activity, which is chosen by its class name.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.activity.DryRepairActivity;
import com.braritra.activity.PieceActivity;
import com.braritra.activity.R;
import com.braritra.activity.RecycleActivity;
import com.braritra.model.Piece;

import java.util.List;

public class PieceListMessageAdapter extends BaseAdapter {
	private String TAG = "ListMessageAdapter";

	private Context context = null;// 上下文
	private Holder holder = null;
	private LayoutInflater inflater = null;
	/**
	 * Position whose delete button is visible, or -1 when none is, so at most one row shows it at
	 * a time.
	 */
	private int mLastPosition = -1;
	
	/**
	 * Set on the first qualifying horizontal move of a gesture and cleared on ACTION_DOWN, so one
	 * swipe toggles mLastPosition once however many move events follow.
	 */
	private boolean loadFinish = false;
	/**
	 * A single animation instance is loaded once and shared by every row's delete button.
	 */
	private Animation animation = null;
	private List<Piece> pieceList;

	/**
	 * The context must be an Activity for the delete flow to work, because onAnimationEnd casts it
	 * to one.
	 */
	public PieceListMessageAdapter(Context context) {
		this.context = context;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		startPoint = new Point();
		endPoint = new Point();

		animation = AnimationUtils.loadAnimation(context, R.anim.push_out);
	}

	/**
	 * Keeps the caller's list object itself, so the removals done in the delete handler act on
	 * that same list.
	 */
	public void setData(List<Piece> pieceList) {
		this.pieceList = pieceList;
	}

	/**
	 * Cached child views of one inflated row, stored as the row's tag so that a recycled row skips
	 * the findViewById lookups.
	 */
	private class Holder {
		RelativeLayout relativelayout;
		LinearLayout billetLin;
		ImageView publicBilletImg;
		TextView barcode;
		TextView productionCode;
		TextView productName;
		TextView groutCode;
		TextView delete;
		TextView mouldNo;
		TextView groutingNum;
		TextView groutingDate;
		TextView trademarkNameTxt;
	}

 	/**
 	 * One pair shared by every row's touch listener: startPoint holds the ACTION_DOWN coordinates
 	 * and endPoint the latest move, both relative to the touched row.
 	 */
 	private Point startPoint;
	private Point endPoint;
	private final int TYPE_ITEM = 0;
	private final int TYPE_SEARCH = 1;
	private final int TYPE_COUNT = 2;

	@Override
	public int getCount() {
		return pieceList.size();
	}

	@Override
	public Object getItem(int position) {
		return pieceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public int getItemViewType(int position) {
		// Position 0 is reported as its own type, so with TYPE_COUNT of 2 the list recycles the
		// first row's view separately from all the others.
		if (position == 0) {
			return TYPE_SEARCH;
		} else {
			return TYPE_ITEM;
		}
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final copies of position are needed for the anonymous listeners below to capture it.
		final int finalPosition = position;
		final int chickPosition = position;

		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.piece_list_item, null);

			holder.relativelayout = (RelativeLayout) convertView
					.findViewById(R.id.ReLayout);
			holder.billetLin = (LinearLayout) convertView
					.findViewById(R.id.billetLin);
			holder.publicBilletImg = (ImageView) convertView
					.findViewById(R.id.billetflag);
			holder.barcode = (TextView) convertView.findViewById(R.id.Itemt1);
			holder.productionCode = (TextView) convertView
					.findViewById(R.id.Itemt2);
			holder.productName = (TextView) convertView
					.findViewById(R.id.Itemt3);
			holder.groutCode = (TextView) convertView
					.findViewById(R.id.Itemt4);
			holder.delete = (TextView) convertView
					.findViewById(R.id.message_delete);

			holder.mouldNo = (TextView) convertView.findViewById(R.id.mouldNo);
			holder.groutingNum = (TextView) convertView.findViewById(R.id.groutingNum);
			holder.groutingDate = (TextView) convertView.findViewById(R.id.groutingDate);
			holder.trademarkNameTxt = (TextView) convertView.findViewById(R.id.trademarkNameTxt);

			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}

		Piece p = pieceList.get(position);

		 // The flag must be non-null because equals is called on it; "0" shows the unchecked image
		 // and "1" the pressed one, while any other value leaves the recycled view's previous
		 // background.
		 String publicBilletFlag = p.getPublicBilletFlag();
		if (publicBilletFlag.equals("0")) {
			holder.publicBilletImg.setBackgroundResource(R.drawable.check);
		notifyDataSetChanged();
			
		} else if (publicBilletFlag.equals("1")) {
			holder.publicBilletImg.setBackgroundResource(R.drawable.check_pressed);
		notifyDataSetChanged();
		}

		holder.barcode.setText(p.getBarCode());
		holder.productionCode.setText(p.getGoodsCode());
		holder.productName.setText(p.getGoodsName());
		holder.groutCode.setText(p.getGroutingUserCode());


		holder.mouldNo.setText(p.getMouldNo());
		holder.groutingNum.setText(String.valueOf(p.getGroutingNum()));
		holder.groutingDate.setText(p.getGroutingDate());
		String trademarkName = p.getTrademarkName();
		// The literal text "null" is shown as an empty label, and any other name is shown as it
		// is.
		if(trademarkName.equals("null")){
			holder.trademarkNameTxt.setText("");
		}else{
			holder.trademarkNameTxt.setText(trademarkName);

		}

		// Both branches set visibility so that a recycled view never keeps a delete button from
		// the row it showed before.
		if (position == mLastPosition) {
			holder.delete.setVisibility(View.VISIBLE);
		} else {
			holder.delete.setVisibility(View.GONE);
		}
		
		final View view = holder.relativelayout;
		holder.delete.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				view.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {
					// Removes the item at the captured position, closes the swipe state and
					// refreshes, then writes "保存(n)" on the host's button; the match is on the
					// exact class name, and only the PieceActivity branch counts the adapter's own
					// list, while the other two read the activity's list field.
					public void onAnimationEnd(Animation animation) {
						Activity activity = (Activity) context;
						if(activity.getClass().getName().equals("com.braritra.activity.PieceActivity")){
							pieceList.remove(chickPosition);
							mLastPosition = -1;
							notifyDataSetChanged();
							
							((PieceActivity)context).bt2.setText("保存(" + pieceList.size() + ")");
						}else if(activity.getClass().getName().equals("com.braritra.activity.DryRepairActivity")){
							pieceList.remove(chickPosition);
							mLastPosition = -1;
							notifyDataSetChanged();
							
							((DryRepairActivity)context).bt2.setText("保存(" + ((DryRepairActivity)context).piecelist.size() + ")");
						}else if(activity.getClass().getName().equals("com.braritra.activity.RecycleActivity")){
							pieceList.remove(chickPosition);
							mLastPosition = -1;
							notifyDataSetChanged();
							
							((RecycleActivity)context).saveBtn.setText("保存(" + ((RecycleActivity)context).pieceList.size() + ")");
						}
						
					}
				
					public void onAnimationRepeat(Animation animation) {

					}
					public void onAnimationStart(Animation animation) {

					}

				});

			}
		});

		holder.relativelayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Example: a down at (100,50) then a move to (140,55) gives dx 40 > 30, which
				// toggles the row; a move to (110,90) gives dx 10 and dy 40, which returns false
				// so the list can scroll.
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					endPoint.set((int) event.getX(), (int) event.getY());
					if (Math.abs(endPoint.x - startPoint.x) > 30) {
						if (!loadFinish) {
							loadFinish = true;

							// Swiping the open row closes it; swiping a different row opens that
							// one and closes the previous one in the same step.
							if (finalPosition != mLastPosition) {
								mLastPosition = finalPosition;
							} else {
								mLastPosition = -1;
							}
							notifyDataSetChanged();
						}
						// Consuming every horizontal move keeps the parent from treating the swipe
						// as a scroll or a click.
						return true;
					} else if (Math.abs(endPoint.y - startPoint.y) > 30) {
						return false;
					}
					break;
				case MotionEvent.ACTION_DOWN:
					loadFinish = false;
					startPoint.set((int) event.getX(), (int) event.getY());
					break;
				}
				// Returning false for ACTION_DOWN lets the row's own touch handling run, which is
				// what allows the click listener below to fire.
				return false;
			}
		});

		holder.relativelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping any row closes whichever delete button is open, and the list refreshes
				// only when one actually was open.
				if (mLastPosition != -1) {
					mLastPosition = -1;
					notifyDataSetChanged();
				}
			}
		});

		return convertView;
	}

}
