/*
 * Lists KilnCarInfo entries with barcode, product code, kiln car location and trademark, and lets
 * the user swipe a row sideways to show its delete button. Each bind attaches a MySlidingListener
 * to the row's moveview. The listener records where a touch went down, marks the KilnCarInfo for
 * deletion while a move stays mostly horizontal, and toggles the delete button when the finger
 * lifts. The swipe result lives in the model's delete flag, so getView restores button visibility
 * from it when a recycled row is bound again.
 */
package com.braritra.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.KilnCarInfo;

import java.util.List;

public class UnloadKilnCarAdapter extends BaseAdapter {
	private Button curDel_btn;
	private List<KilnCarInfo> arrays = null;
	private Activity activity;
	private Animation animation = null;

	public UnloadKilnCarAdapter(Activity activity, List<KilnCarInfo> arrays) {
		this.activity = activity;
		this.arrays = arrays;
		animation = AnimationUtils.loadAnimation(activity, R.anim.push_out); // 加载动画效果
	}

	@Override
	public int getCount() {
		return arrays.size();
	}

	@Override
	public Object getItem(int position) {
		return arrays.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		// 获得item实例
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(activity).inflate(R.layout.unload_kiln_car_item, null);
			viewHolder.productBarCode = (TextView) view.findViewById(R.id.product_bar_code);
			viewHolder.productCode = (TextView) view.findViewById(R.id.product_code);
			viewHolder.kilnCarLocation = (TextView) view
					.findViewById(R.id.kiln_car_location);
			viewHolder.btnDel = (Button) view.findViewById(R.id.del);
			viewHolder.moveview = (RelativeLayout) view
					.findViewById(R.id.moveview);
			// 商标名称
			viewHolder.trademarkNameTxt =  (TextView) view.findViewById(R.id.trademarkName);
			view.setTag(viewHolder);
		} else {
			
			viewHolder = (ViewHolder) view.getTag();
		}
		
		viewHolder.productBarCode.setText(arrays.get(position).getProductBarCode());
		viewHolder.productCode.setText(arrays.get(position).getProductCode());
		viewHolder.kilnCarLocation.setText(arrays.get(position).getKilnCarLocation());
		KilnCarInfo kilnCarInfo = arrays.get(position);
		String trademarkName = kilnCarInfo.getTrademarkName();
		// getTrademarkName must not return null here. The literal text "null" is shown as blank.
		if ( trademarkName.equals("null")) {
			viewHolder.trademarkNameTxt.setText("");
		} else {
			viewHolder.trademarkNameTxt.setText(trademarkName);
		}
		

		// Button visibility follows the model flag, not the recycled view's last state, so a row
		// reused for another item shows that item's own swipe state.
		if (kilnCarInfo.isDelete()) {

			viewHolder.btnDel.setVisibility(View.VISIBLE);
		} else {
			viewHolder.btnDel.setVisibility(View.GONE);
		}

		
		// A new listener is set on every bind, so it holds the item now at this position rather
		// than the one the recycled row showed before.
		viewHolder.moveview.setOnTouchListener(new MySlidingListener(arrays
				.get(position)));

		RelativeLayout moveview = viewHolder.moveview;
		
		return view;
	}

	static final class ViewHolder {
		
		TextView productBarCode;
		TextView productCode;
		TextView kilnCarLocation;
		TextView trademarkNameTxt;

		Button btnDel;
		RelativeLayout moveview;
	}

	class MySlidingListener implements View.OnTouchListener {

		private KilnCarInfo kilnCarInfo;
		/**
		 * Start point of the current gesture. It is set on ACTION_DOWN and compared against every
		 * later move, so a move needs a preceding down.
		 */
		private Point pointDownPoint;
		private Point pointUpPoint;

		public MySlidingListener(KilnCarInfo kilnCarInfo) {
			this.kilnCarInfo = kilnCarInfo;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every event is reported as consumed unless an ACTION_UP ends without a swipe.
			boolean isSliding = true;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pointDownPoint = new Point((int) event.getX(), (int) event.getY());
				Log.d("dev", event.getX()+"<-DOWN->"+ event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				// 横向滑动超过30且纵向偏移小于50时视为滑动删除
				pointUpPoint = new Point((int) event.getX(), (int) event.getY());
				// For example, a down at (100, 200) and a move to (135, 220) give dx 35 and dy 20,
				// so the row is marked. A later move to (120, 200) gives dx 20 and clears the mark
				// again, so only the last move counts.
				if (Math.abs(pointUpPoint.x - pointDownPoint.x) > 30
						&& Math.abs(pointUpPoint.y - pointDownPoint.y) < 50) {
					kilnCarInfo.setDelete(true);
				} else {
					kilnCarInfo.setDelete(false);
				}
				break;
			case MotionEvent.ACTION_UP:
				Log.d("dev", event.getX()+"<-UP->"+ event.getY());
				// The ViewHolder is read from the tag of the touched view.
				ViewHolder holder = (ViewHolder) v.getTag();
				// A swipe on a row whose button is already visible hides the button and clears the
				// flag, so a second swipe closes what the first opened.
				if (kilnCarInfo.isDelete()) {
					if (holder.btnDel.getVisibility() == View.VISIBLE) {
						holder.btnDel.setVisibility(View.GONE);
						kilnCarInfo.setDelete(false);
					} else {
						holder.btnDel.setVisibility(View.VISIBLE);
					}
				} else {
					// A touch without a swipe hides the button and returns false, so this listener
					// does not claim the event.
					holder.btnDel.setVisibility(View.GONE);
					Log.d("dev", "setOnItemClickListener__>"  );
					isSliding= false;
				}
			// ACTION_UP has no break and falls through to this case, which only ends the switch.
			case MotionEvent.ACTION_CANCEL:
				break;
			}

			return isSliding;

		}

	}

}
