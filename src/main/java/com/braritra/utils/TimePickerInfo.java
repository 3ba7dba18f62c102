/*
 * Builds one AlertDialog around three NumberPickers. Changing the year or month recalculates how
 * many days the day wheel offers. OK turns the three values into a Date at midnight local time and
 * passes it to the listener. show sets the wheels before opening, so the same object can be shown
 * again for each pick.
 */
package com.braritra.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.braritra.activity.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择框：年、月、日三个滚轮（布局 pickerview_time），按“确定”后把选中的日期交给 OnTimeSelectListener
 */
public class TimePickerInfo {

	/** 选择的内容 */
	public enum Type {
		YEAR_MONTH_DAY
	}

	/** 选好日期后的回调 */
	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private final AlertDialog dialog;
	private final NumberPicker yearPicker, monthPicker, dayPicker;
	private OnTimeSelectListener timeSelectListener;

	public TimePickerInfo(Context context, Type type) {
		View view = LayoutInflater.from(context).inflate(R.layout.pickerview_time, null);
		yearPicker = (NumberPicker) view.findViewById(R.id.year);
		monthPicker = (NumberPicker) view.findViewById(R.id.month);
		dayPicker = (NumberPicker) view.findViewById(R.id.day);
		yearPicker.setMinValue(1900);
		yearPicker.setMaxValue(2100);
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		dayPicker.setMinValue(1);
		dayPicker.setMaxValue(31);
		NumberPicker.OnValueChangeListener monthDays = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Lowering the day wheel's maximum pulls a larger current day down to it; for
				// example, day 31 followed by February of a leap year gives 29.
				updateDays();
			}
		};
		yearPicker.setOnValueChangedListener(monthDays);
		monthPicker.setOnValueChangedListener(monthDays);
		dialog = new AlertDialog.Builder(context).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (timeSelectListener != null) {
							Calendar c = Calendar.getInstance();
							// clear drops the current time of day, so the Date falls at midnight
							// in the default time zone.
							c.clear();
							// Calendar months run 0..11 while the wheel runs 1..12, hence the -1.
							c.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
							timeSelectListener.onTimeSelect(c.getTime());
						}
					}
				}).setNegativeButton("取消", null).create();
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Day 1 exists in every month, so the lenient Calendar stays in the chosen month; a 30-day
		// month then gives a maximum of 30.
		c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
		dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** 滚轮是否循环滚动 */
	public void setCyclic(boolean cyclic) {
		yearPicker.setWrapSelectorWheel(cyclic);
		monthPicker.setWrapSelectorWheel(cyclic);
		dayPicker.setWrapSelectorWheel(cyclic);
	}

	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.timeSelectListener = listener;
	}

	/** 打开选择框，滚轮停在 date（为空时停在今天） */
	public void show(Date date) {
		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		yearPicker.setValue(c.get(Calendar.YEAR));
		monthPicker.setValue(c.get(Calendar.MONTH) + 1);
		// The days are fixed first, because a day of 31 set while the maximum from the previous
		// show is still 28 would be pulled down to 28.
		updateDays();
		dayPicker.setValue(c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
}
