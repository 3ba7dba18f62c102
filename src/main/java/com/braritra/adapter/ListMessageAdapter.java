/*
 * Shows scanned Billet records in a list with swipe-to-reveal deletion. All rows share one adapter
 * state: mLastPosition marks the row whose delete button shows, startPoint and endPoint hold the
 * current gesture, and loadFinish allows one toggle per gesture. getView fills the row, sets the
 * delete button's visibility from mLastPosition and attaches three listeners; each change to that
 * state is followed by notifyDataSetChanged so visible rows are re-bound. Deleting plays the
 * push_out animation and removes the item only when it ends.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.activity.MakeBilletActivity;
import com.braritra.activity.R;
import com.braritra.model.Billet;

import java.util.List;

/**
 * Adapter for the billets scanned on the hand-over (交坯) screen. A horizontal swipe reveals the
 * delete button of one row; deleting removes the billet and updates the screen's save button count.
 */
public class ListMessageAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater inflater = null;
	private List<Billet> data;
	/**
	 * Position whose delete button is visible, -1 when none.
	 */
	private int mLastPosition = -1;
	/**
	 * Set once the current gesture has toggled a row and cleared on ACTION_DOWN, so one long swipe
	 * cannot flip the button back and forth.
	 */
	private boolean loadFinish = false;
	/**
	 * One animation instance serves all rows; each delete click replaces its listener, so the end
	 * callback removes the row clicked last.
	 */
	private Animation animation = null;
	/**
	 * Shared by all rows: ACTION_DOWN on any row resets startPoint, and each later move is
	 * measured against it.
	 */
	private Point startPoint;
	private Point endPoint;

	public ListMessageAdapter(Context context, List<Billet> data) {
		this.context = context;
		this.data = data;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		startPoint = new Point();
		endPoint = new Point();
		animation = AnimationUtils.loadAnimation(context, R.anim.push_out);
	}

	private class Holder {
		RelativeLayout relativelayout;
		ImageView publicBilletImg;
		TextView barcode;
		TextView productionCode;
		TextView userCode;
		TextView groutCode;
		TextView delete;
		TextView mouldNo;
		TextView groutingNum;
		TextView groutingDate;
		TextView trademarkNameTxt;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.billet_list_item, null);
			holder.relativelayout = (RelativeLayout) convertView
					.findViewById(R.id.ReLayout);
			holder.publicBilletImg = (ImageView) convertView
					.findViewById(R.id.billetflag);
			holder.barcode = (TextView) convertView.findViewById(R.id.Itemt1);
			holder.productionCode = (TextView) convertView
					.findViewById(R.id.Itemt2);
			holder.userCode = (TextView) convertView.findViewById(R.id.Itemt3);
			holder.groutCode = (TextView) convertView.findViewById(R.id.Itemt4);
			holder.delete = (TextView) convertView
					.findViewById(R.id.message_delete);
			holder.mouldNo = (TextView) convertView.findViewById(R.id.mouldNo);
			holder.groutingNum = (TextView) convertView
					.findViewById(R.id.groutingNum);
			holder.groutingDate = (TextView) convertView
					.findViewById(R.id.groutingDate);
			holder.trademarkNameTxt = (TextView) convertView
					.findViewById(R.id.trademarkNameTxt);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Billet billet = data.get(position);
		// "1" marks a public billet (公共体).
		if ("1".equals(billet.getBilletflag())) {
			holder.publicBilletImg.setBackgroundResource(R.drawable.check_pressed);
		} else {
			holder.publicBilletImg.setBackgroundResource(R.drawable.check);
		}
		holder.barcode.setText(billet.getBarcode());
		holder.productionCode.setText(billet.getProductionCode());
		holder.userCode.setText(billet.getUserCode());
		holder.groutCode.setText(billet.getGroutingUserCode());
		holder.mouldNo.setText(billet.getMouldCode());
		holder.groutingNum.setText(billet.getGroutingNum());
		holder.groutingDate.setText(billet.getGroutingDate());
		String trademarkName = billet.getTrademarkName();
		// A missing trademark shows blank whether it arrives as null or as the literal text
		// "null".
		if (trademarkName == null || trademarkName.equals("null")) {
			holder.trademarkNameTxt.setText("");
		} else {
			holder.trademarkNameTxt.setText(trademarkName);
		}

		// Visibility is set on every bind because a recycled view may come from a row whose button
		// was shown.
		if (position == mLastPosition) {
			holder.delete.setVisibility(View.VISIBLE);
		} else {
			holder.delete.setVisibility(View.GONE);
		}

		final View view = holder.relativelayout;
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				view.startAnimation(animation);
				// The row is removed once the animation ends.
				animation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						// Removal shifts later items up by one; resetting mLastPosition hides all
						// buttons, and the re-bind gives each row a position that matches the new
						// list.
						data.remove(position);
						mLastPosition = -1;
						notifyDataSetChanged();
						Activity activity = (Activity) context;
						// Only inside MakeBilletActivity is the save button relabelled with the
						// remaining count, e.g. deleting one of four billets gives "保存(3)".
						if (activity instanceof MakeBilletActivity) {
							((MakeBilletActivity) activity).save.setText("保存("
									+ data.size() + ")");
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
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					endPoint.set((int) event.getX(), (int) event.getY());
					// A horizontal move of more than 30 px shows or hides this row's delete button.
					if (Math.abs(endPoint.x - startPoint.x) > 30) {
						// First qualifying move of a gesture: swiping the row whose button shows
						// hides it, any other row takes the button, and the re-bind hides the
						// previous row's button.
						if (!loadFinish) {
							loadFinish = true;
							if (position != mLastPosition) {
								mLastPosition = position;
							} else {
								mLastPosition = -1;
							}
							notifyDataSetChanged();
						}
						return true;
					} else if (Math.abs(endPoint.y - startPoint.y) > 30) {
						return false;
					}
					break;
				case MotionEvent.ACTION_DOWN:
					// A new gesture begins: one more toggle is allowed and the origin for the 30
					// px tests is recorded.
					loadFinish = false;
					startPoint.set((int) event.getX(), (int) event.getY());
					break;
				}
				return false;
			}
		});

		holder.relativelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on any row while a delete button shows only hides it; with none showing
				// the tap changes nothing here.
				if (mLastPosition != -1) {
					mLastPosition = -1;
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}
}
