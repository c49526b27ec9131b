/*
 * A date-picker dialog with a confirm button and a cancel button, laid out from
 * x_date_picker_dialog and styled XDialog by default. Views are looked up only in onCreate, which
 * Dialog runs when it is first shown or created. setSelectDateListener and setConfirmListener
 * therefore need that step to have happened. Each button either gets the supplied label and
 * listener or keeps its layout text and simply dismisses. The picker's calendar view is turned
 * off, leaving only the date fields.
 */
package com.evmelio.android.yidianhui.widget.xdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evmelio.android.yidianhui.R;

import net.simonvt.datepicker.DatePicker;

/**
 * 定义一个DatePickerDialog
 * 
 * 打开dialog:openDialog关闭dialog:closeDialog view调用
 */
public class XDatePickerDialog extends Dialog {

	private Button buttonCancel;
	private Button buttonConfirm;
	private DatePicker selectDate;

	private String buttonText1;
	private String buttonText2;

	private View.OnClickListener listener1;
	private View.OnClickListener listener2;

	public XDatePickerDialog(Context context) {
		super(context, R.style.XDialog);
	}

	public XDatePickerDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Sets the confirm label; a null or empty label keeps the text from the layout.
	 */
	public XDatePickerDialog(Context context, int theme, String buttonText1) {
		this(context, theme);
		this.buttonText1 = buttonText1;
	}

	public XDatePickerDialog(Context context, int theme, String buttonText1,
			View.OnClickListener listener1) {
		this(context, theme, buttonText1);
		this.listener1 = listener1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.x_date_picker_dialog);

		// The cancel button reads buttonText2 and listener2 and falls back to the layout label and
		// plain dismissal.
		buttonCancel = (Button) findViewById(R.id.x_date_picker_dialog_button_cancel);
		if (buttonText2 != null && !buttonText2.equals("")) {
			buttonCancel.setText(buttonText2);
		}
		if (listener2 != null) {
			buttonCancel.setOnClickListener(listener2);
		} else {
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					XDatePickerDialog.this.dismiss();
				}
			});
		}

		buttonConfirm = (Button) findViewById(R.id.x_date_picker_dialog_button_confirm);
		if (buttonText1 != null && !buttonText1.equals("")) {
			buttonConfirm.setText(buttonText1);
		}
		// A supplied listener replaces the dismiss fallback, so it must close the dialog itself if
		// the dialog should close.
		if (listener1 != null) {
			buttonConfirm.setOnClickListener(listener1);
		} else {
			buttonConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					XDatePickerDialog.this.dismiss();
				}
			});
		}

		selectDate = (DatePicker) findViewById(R.id.x_date_picker_dialog_select_date);
		selectDate.setCalendarViewShown(false);
	}

	/**
	 * Sets the shown date and the change callback in one call. selectDate is null until onCreate
	 * has run, so this has to wait until the dialog is created.
	 */
	public void setSelectDateListener(int year, int monthOfYear,
			int dayOfMonth, DatePicker.OnDateChangedListener startDateListener) {
		selectDate.init(year, monthOfYear, dayOfMonth, startDateListener);
	}

	/**
	 * Replaces whatever onCreate attached, including the dismiss fallback. The caller's listener
	 * then decides whether the dialog closes.
	 */
	public void setConfirmListener(View.OnClickListener listener) {
		buttonConfirm.setOnClickListener(listener);
	}

	/**
	 * Guarded by isShowing, so repeated calls don't show the dialog twice.
	 */
	public void openDialog() {
		if (!this.isShowing())
			this.show();
	}

	public void closeDialog() {
		if (this.isShowing())
			this.dismiss();
	}

}
