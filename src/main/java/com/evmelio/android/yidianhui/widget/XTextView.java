/*
 * TextView that, on every measure, restyles the text from the first "." to the end in a fixed red
 * at size 35, the size being in pixels for TextAppearanceSpan. For example "12.50" styles ".50".
 * Text without a dot is set again unchanged, and empty text is left alone.
 */
package com.evmelio.android.yidianhui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class XTextView extends TextView{
	
	public XTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	private void setTxtSize(){
		String priceTxt=getText().toString();
		if(!TextUtils.isEmpty(priceTxt)){
			SpannableStringBuilder stringBuilder=new SpannableStringBuilder(priceTxt);
	        ColorStateList redColors = ColorStateList.valueOf(0xFFFF6666);
			int dotIndex = priceTxt.indexOf(".");
			if (dotIndex >= 0)
				stringBuilder.setSpan(new TextAppearanceSpan(null, 0, 35, redColors, null), 
						dotIndex, priceTxt.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
			setText(stringBuilder);
		}
	}
	
     @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	setTxtSize();
    }

}
