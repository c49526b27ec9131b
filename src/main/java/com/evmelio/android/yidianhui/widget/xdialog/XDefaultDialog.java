/*
 * A message dialog with up to two buttons: the title goes in a TextView, and each button takes its
 * label and click handler from the constructor arguments. Constructors only store values.
 * onCreate, run when the dialog is first shown or created, applies them to the views from
 * x_default_dialog, so fields changed after that don't reach the built views. The second button
 * appears only when its label is non-empty. Without a theme argument, the XDialog style is used.
 */
package com.evmelio.android.yidianhui.widget.xdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;

/**
 * 定义默认的Dialog，带两个button
 * 
 * 打开dialog:openDialog 关闭dialog:closeDialog
 */
public class XDefaultDialog extends Dialog {

	private Button button1;
	private Button button2;
	private TextView textView;

	private String textTitle;
	private String buttonText1;
	private String buttonText2;

	private View.OnClickListener listener1;
	private View.OnClickListener listener2;

	/**
	 * -1 means no gravity was chosen, so onCreate leaves the text view's layout params alone. Any
	 * value from 0 up is applied.
	 */
	private int layoutGravity = -1;// 未设置

	/**
	 * Each longer overload below calls a shorter one and then sets one more field. Every overload
	 * therefore ends in this constructor or the theme-less one after it.
	 */
	public XDefaultDialog(Context context, int theme, String textTitle) {
		super(context, theme);
		this.textTitle = textTitle;
	}

	public XDefaultDialog(Context context, String textTitle) {
		super(context, R.style.XDialog);
		this.textTitle = textTitle;
	}

	public XDefaultDialog(Context context, String textTitle, String buttonText1) {
		this(context, textTitle);
		this.buttonText1 = buttonText1;
	}

	public XDefaultDialog(Context context, String textTitle,
			String buttonText1, View.OnClickListener listener1) {
		this(context, textTitle, buttonText1);
		this.listener1 = listener1;
	}

	public XDefaultDialog(Context context, String textTitle,
			String buttonText1, View.OnClickListener listener1,
			String buttonText2) {
		this(context, textTitle, buttonText1, listener1);
		this.buttonText2 = buttonText2;
	}

	public XDefaultDialog(Context context, String textTitle,
			String buttonText1, View.OnClickListener listener1,
			String buttonText2, View.OnClickListener listener2) {
		this(context, textTitle, buttonText1, listener1, buttonText2);
		this.listener2 = listener2;
	}

	public XDefaultDialog(Context context, int theme, String textTitle,
			String buttonText1) {
		this(context, theme, textTitle);
		this.buttonText1 = buttonText1;
	}

	public XDefaultDialog(Context context, int theme, String textTitle,
			String buttonText1, View.OnClickListener listener1) {
		this(context, theme, textTitle, buttonText1);
		this.listener1 = listener1;
	}

	public XDefaultDialog(Context context, int theme, String textTitle,
			String buttonText1, View.OnClickListener listener1,
			String buttonText2) {
		this(context, theme, textTitle, buttonText1, listener1);
		this.buttonText2 = buttonText2;
	}

	public XDefaultDialog(Context context, int theme, String textTitle,
			String buttonText1, View.OnClickListener listener1,
			String buttonText2, View.OnClickListener listener2) {
		this(context, theme, textTitle, buttonText1, listener1, buttonText2);
		this.listener2 = listener2;
	}

	/**
	 * 设置Textview的Gravity，需要在dialog显示之前设置
	 * 
	 * @param layoutGravity_Center：居中，
	 *            Gravity.LEFT ，Gravity
	 *            .RIGHT
	 */
	public void setLayoutGravity(int layoutGravity_Center) {
		// Values below 0 count as unset, and only onCreate reads this field.
		this.layoutGravity = layoutGravity_Center;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.x_default_dialog);

		textView = (TextView) findViewById(R.id.my_dialog_textview);
		textView.setText(this.textTitle);
		if (layoutGravity > -1) {
			// Fresh WRAP_CONTENT params replace the ones from the layout, so once a gravity is set
			// the text view wraps its text and then positions itself by that gravity.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = layoutGravity;
			textView.setLayoutParams(layoutParams);
		}

		button1 = (Button) findViewById(R.id.my_dialog_button1);
		// A null or empty label leaves the layout's text in place.
		if (buttonText1 != null && !buttonText1.equals("")) {
			button1.setText(buttonText1);
		}
		// A supplied listener replaces the dismiss fallback, so that listener is responsible for
		// closing the dialog.
		if (this.listener1 != null) {
			button1.setOnClickListener(listener1);
		} else {
			button1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					XDefaultDialog.this.dismiss();
				}
			});
		}

		button2 = (Button) findViewById(R.id.my_dialog_button2);
		// The label and the listener both depend on a non-empty buttonText2. If listener2 is given
		// with a null or empty label, it is ignored and the button is hidden. For example, (ctx,
		// "title", "OK", l1, "", l2) shows only OK.
		if (buttonText2 != null && !buttonText2.equals("")) {
			button2.setText(buttonText2);
			if (listener2 != null) {
				button2.setOnClickListener(listener2);
			} else {
				button2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						XDefaultDialog.this.dismiss();
					}
				});
			}
		} else {
			button2.setVisibility(View.GONE);
		}
	}

	/**
	 * Guarded by isShowing, so repeated calls don't re-show the dialog.
	 */
	public void openDialog() {
		if (!this.isShowing())
			this.show();
	}

	/**
	 * Dismisses only a showing dialog, so calling it twice is harmless.
	 */
	public void closeDialog() {
		if (this.isShowing())
			this.dismiss();
	}

}
