// Stand-in for the simonvt date picker backport (net.simonvt.datepicker.DatePicker): the platform
// android.widget.DatePicker in spinner mode, with the backport's own OnDateChangedListener.
package net.simonvt.datepicker;

import android.content.Context;
import android.util.AttributeSet;

public class DatePicker extends android.widget.DatePicker {

	public interface OnDateChangedListener {
		void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		// Widget.DatePicker: 滚轮样式（spinner），不显示日历
		super(context, attrs, 0, android.R.style.Widget_DatePicker);
	}

	public void init(int year, int monthOfYear, int dayOfMonth, final OnDateChangedListener onDateChangedListener) {
		super.init(year, monthOfYear, dayOfMonth, onDateChangedListener == null ? null
				: new android.widget.DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						onDateChangedListener.onDateChanged(DatePicker.this, year, monthOfYear, dayOfMonth);
					}
				});
	}
}
