/*
 * Shows each CartInfo of the shared list as a row with its barcode, production code, kiln car
 * value, status and brand, and lets a sideways swipe reveal that row's delete button. The touch
 * listener records where a gesture starts, and a horizontal move of more than 30 px toggles
 * mLastPosition and refreshes the list, so getView shows the button on that row only. Delete
 * refuses pieces flagged "original". For other pieces it plays the push-out animation, then
 * removes the piece and updates the owning screen's save button count, so the context must be a
 * KilnCarMissScanSupplyPieceActivity.
 */
package com.braritra.adapter;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.activity.KilnCarMissScanSupplyPieceActivity;
import com.braritra.activity.R;
import com.braritra.model.CartInfo;

import java.util.List;

/**
 * Swipe-to-delete list of the pieces added to a kiln car on the missed-scan supply screen. At most one row shows its delete button at a time;
 * mLastPosition holds that row, and -1 means no row shows it.
 */
public class KilnCarMissScanSupplyListMessageAdapter extends BaseAdapter {
	private String TAG = "ListMessageAdapter";
	private Context context = null;
	private Holder holder = null;
	private LayoutInflater inflater = null;
	/**
	 * The touch, click and delete listeners write this, and getView reads it to decide which
	 * single row shows its delete button.
	 */
	private int mLastPosition = -1;
	/**
	 * Set on the first horizontal move past 30 px and cleared on ACTION_DOWN, so one swipe toggles
	 * the button only once, however many move events follow.
	 */
	private boolean loadFinish = false;
	private Animation animation = null;
	/**
	 * Held by reference, not copied, so a removal here also changes the caller's list.
	 */
	private List<CartInfo> cartList;
	/**
	 * Shared by every row; one gesture writes them at a time.
	 */
	private Point startPoint;
	private Point endPoint;

	public KilnCarMissScanSupplyListMessageAdapter(Context context, List<CartInfo> cartList) {
		this.context = context;
		this.cartList = cartList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		startPoint = new Point();
		endPoint = new Point();
		animation = AnimationUtils.loadAnimation(context, R.anim.push_out);// 加载动画
	}

	@Override
	public int getCount() {
		return cartList.size();
	}

	@Override
	public Object getItem(int position) {
		return cartList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private final int TYPE_ITEM = 0;// item类型
	private final int TYPE_SEARCH = 1;// 最新动态类型
	private final int TYPE_COUNT = 2;// 总条目类型

	/**
	 * Row 0 reports its own view type, so Android recycles row 0's view apart from the others,
	 * although getView inflates the same layout for both types.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0)
			return TYPE_SEARCH;// 如果condition在0，返回最新动态类型
		return TYPE_ITEM;// 因为只有两种类型，所以非0即1
	}

	@Override
	public int getViewTypeCount() {

		return TYPE_COUNT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView为null时初始化，否则复用
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.kilincar_patch_item, null);
			holder.relativelayout = (RelativeLayout) convertView.findViewById(R.id.message_relative);
			holder.barcode = (TextView) convertView.findViewById(R.id.barcode);
			holder.productionCode = (TextView) convertView.findViewById(R.id.productioncode);
			holder.cartlocation = (TextView) convertView.findViewById(R.id.kilnlocation);
			holder.trademarkNameTxt = (TextView) convertView.findViewById(R.id.trademarkNameTxt);
			holder.delete = (TextView) convertView.findViewById(R.id.message_delete);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(holder);

		} else
			holder = (Holder) convertView.getTag();

		// 获得某条对象
		CartInfo cartInfo = cartList.get(position);
		holder.barcode.setText(cartInfo.getBarcode());
		holder.productionCode.setText(cartInfo.getProductionCode());
		holder.cartlocation.setText(cartInfo.getKilnCarValue());

		if (!TextUtils.isEmpty(cartInfo.getStatus()))// 状态提示
			holder.status.setText(cartInfo.getStatus());
		else
			holder.status.setText("");
		// 品牌名称
		String trademarkName = cartInfo.getTrademarkName();

		// The text "null" is shown as an empty brand.
		if (trademarkName.equals("null"))
			holder.trademarkNameTxt.setText("");
		else
			holder.trademarkNameTxt.setText(trademarkName);// 品牌

		final int chickPosition = position;
		final int finalPosition = position;
		// 判断是否为最后一个点击事件

		if (position == mLastPosition) {
			holder.delete.setVisibility(View.VISIBLE);
		} else {
			holder.delete.setVisibility(View.GONE);

		}
		// 删除的点击事件
		final View view = holder.relativelayout;
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// chickPosition is the position at bind time. notifyDataSetChanged after each
				// removal rebinds the rows, so positions are refreshed before the next tap.
				CartInfo info = cartList.get(chickPosition);
				String cartFlag = info.getKilnCarFlag();// 窑车标志
				String barcode = info.getBarcode();// 产品条码
				// A piece flagged "original" is already loaded on the car, so it only gets a
				// message and stays in the list.
				if ("original".equals(cartFlag))// 已装车产品
				{
					Toast.makeText(context, "产品" + barcode + "已装车不能删除", Toast.LENGTH_SHORT).show();
				} else {
					view.startAnimation(animation);
					// 点击时候动画
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

							// The save button shows the count left. For example, removing one of
							// six pieces sets it to "保存(5)", and resetting mLastPosition makes the
							// refresh hide every delete button.
							cartList.remove(chickPosition);
							((KilnCarMissScanSupplyPieceActivity) context).saveBtn.setText("保存" + "(" + cartList.size() + ")");
							mLastPosition = -1;// 动画结束后，复位为-1
							// 此时notifyDataSetChanged()，触发BaseAdapter 的getView()，以此进行原点还原刷新
							notifyDataSetChanged();
						}
					});

				}

			}
		});

		// 触摸事件
		holder.relativelayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 接触
					loadFinish = false;
					startPoint.set((int) event.getX(), (int) event.getY());
					break;
				case MotionEvent.ACTION_MOVE:
					endPoint.set((int) event.getX(), (int) event.getY());
					// Example: down at x=100 and a move to x=135 gives 35 > 30, which reveals the
					// button. Returning true consumes the move, while a vertical drift over 30 px
					// returns false so the list can scroll.
					if (Math.abs(endPoint.x - startPoint.x) > 30) {
						// 防止重复进入
						if (!loadFinish) {
							loadFinish = true;
							// 更新上次chick的position，将删除框显示
							if (finalPosition != mLastPosition) {
								mLastPosition = finalPosition;
							} else {
								mLastPosition = -1;// 如果和上次触摸的位置相同，隐藏删除栏
							}
							notifyDataSetChanged();
						}
						return true;
					} else if (Math.abs(endPoint.y - startPoint.y) > 30) {
						return false;
					}
					break;
				}
				return false;

			}
		});
		holder.relativelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 当状态在滑动标志后，进行复原
				if (mLastPosition != -1) {
					mLastPosition = -1;
					notifyDataSetChanged();
				}
			}
		});

		return convertView;
	}

	private class Holder {
		TextView barcode;
		TextView productionCode;
		TextView cartlocation;
		TextView status;
		TextView trademarkNameTxt;
		RelativeLayout relativelayout;
		TextView delete;
	}

}
