/*
 * A dialog that asks for text: an EditText with an optional hint, plus one or two buttons laid out
 * from x_edittext_dialog. Constructors only store the hint, labels and listeners. onCreate looks
 * up the views and applies those values, so setEditTextContent, getEditTextContent and
 * getEditTextView need the dialog to have been created. The second button and the divider line
 * beside it are shown or hidden together, depending on whether a second label is set.
 */
package com.evmelio.android.yidianhui.widget.xdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evmelio.android.yidianhui.R;

/**
 * 定义默认的Dialog，带EditText
 * 
 * 打开dialog:openDialog 关闭dialog:closeDialog
 */
public class XEditTextDialog extends Dialog {

	private EditText editText;
	private Button button1;
	private Button button2;
	private View line;

	private String textHint;
	/**
	 * These start empty rather than null. TextUtils.isEmpty in onCreate treats null and empty the
	 * same, so a constructor that passes null behaves like one that omits the label.
	 */
	private String buttonText1 = "";
	private String buttonText2 = "";

	private View.OnClickListener listener1;
	private View.OnClickListener listener2;

	/**
	 * Every other constructor chains down to this one or the theme-less one below, adding one
	 * field per step; the theme-less forms use XDialog.
	 */
	public XEditTextDialog(Context context, int theme, String textHint) {
		super(context, theme);
		this.textHint = textHint;
	}

	public XEditTextDialog(Context context, String textHint) {
		super(context, R.style.XDialog);
		this.textHint = textHint;
	}

	public XEditTextDialog(Context context, String textHint, String buttonText1) {
		this(context, textHint);
		this.buttonText1 = buttonText1;
	}

	public XEditTextDialog(Context context, String textHint,
			String buttonText1, View.OnClickListener listener1) {
		this(context, textHint, buttonText1);
		this.listener1 = listener1;
	}

	public XEditTextDialog(Context context, String textHint,
			String buttonText1, View.OnClickListener listener1,
			String buttonText2) {
		this(context, textHint, buttonText1, listener1);
		this.buttonText2 = buttonText2;
	}

	public XEditTextDialog(Context context, String textHint,
			String buttonText1, View.OnClickListener listener1,
			String buttonText2, View.OnClickListener listener2) {
		this(context, textHint, buttonText1, listener1, buttonText2);
		this.listener2 = listener2;
	}

	public XEditTextDialog(Context context, int theme, String textHint,
			String buttonText1) {
		this(context, theme, textHint);
		this.buttonText1 = buttonText1;
	}

	public XEditTextDialog(Context context, int theme, String textHint,
			String buttonText1, View.OnClickListener listener1) {
		this(context, theme, textHint, buttonText1);
		this.listener1 = listener1;
	}

	public XEditTextDialog(Context context, int theme, String textHint,
			String buttonText1, View.OnClickListener listener1,
			String buttonText2) {
		this(context, theme, textHint, buttonText1, listener1);
		this.buttonText2 = buttonText2;
	}

	public XEditTextDialog(Context context, int theme, String textHint,
			String buttonText1, View.OnClickListener listener1,
			String buttonText2, View.OnClickListener listener2) {
		this(context, theme, textHint, buttonText1, listener1, buttonText2);
		this.listener2 = listener2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.x_edittext_dialog);

		line = findViewById(R.id.x_edittext_dialog_line_view);
		editText = (EditText) findViewById(R.id.x_edittext_dialog_edittext);
		button1 = (Button) findViewById(R.id.x_edittext_dialog_button1);
		button2 = (Button) findViewById(R.id.x_edittext_dialog_button2);

		// A null or empty hint keeps any hint set in the layout.
		if (!TextUtils.isEmpty(textHint)) {
			editText.setHint(textHint);
		}

		if (!TextUtils.isEmpty(buttonText1)) {
			button1.setText(buttonText1);
		}
		// A supplied listener replaces the dismiss fallback, so it must close the dialog itself if
		// the dialog should close.
		if (this.listener1 != null) {
			button1.setOnClickListener(listener1);
		} else {
			button1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					XEditTextDialog.this.dismiss();
				}
			});
		}

		// With an empty second label, both the divider and the second button are hidden, leaving a
		// single button. listener2 is then ignored.
		if (!TextUtils.isEmpty(buttonText2)) {
			button2.setText(buttonText2);
			if (listener2 != null) {
				button2.setOnClickListener(listener2);
			} else {
				button2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						XEditTextDialog.this.dismiss();
					}
				});
			}
		} else {
			line.setVisibility(View.GONE);
			button2.setVisibility(View.GONE);
		}
	}

	/**
	 * Places the cursor after the new text; for example, "abc" puts it at position 3. content must
	 * be non-null because its length is read, and editText exists only after onCreate.
	 */
	public void setEditTextContent(String content) {
		editText.setText(content);
		editText.setSelection(content.length());
	}

	/**
	 * Reads the field's current text as a String, which is empty when nothing has been typed.
	 */
	public String getEditTextContent() {
		return editText.getText().toString();
	}

	/**
	 * Returns the live view, so a caller's changes act directly on the dialog's field.
	 */
	public EditText getEditTextView() {
		return editText;
	}

	public void openDialog() {
		if (!this.isShowing())
			this.show();
	}

	/**
	 * Dismisses only when showing, so a second call does nothing.
	 */
	public void closeDialog() {
		if (this.isShowing()) {
			this.dismiss();
		}
	}
}
