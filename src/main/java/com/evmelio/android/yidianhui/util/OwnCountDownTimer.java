/*
 * Drives a verification-code button from a CountDownTimer: each tick disables the button and shows
 * the remaining count through the R.string.repeat format, and finishing re-enables it with the
 * get-code label.
 */
package com.evmelio.android.yidianhui.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.evmelio.android.yidianhui.R;

/**
 * 倒计时
 */
public class OwnCountDownTimer extends CountDownTimer {

    private Button btn;
    private long countDownInterval;
    private Context context;
    /**
     *countDownInterval  毫秒
     * @param millisInFuture
     * @param countDownInterval
     */
    public OwnCountDownTimer(long millisInFuture, long countDownInterval,Button btn,Context context) {
        super(millisInFuture, countDownInterval);
        this.countDownInterval = countDownInterval;
        this.btn = btn;
        this.context = context;
    }
    //计时完毕时触发  
    @Override  
    public void onFinish() {
        btn.setClickable(true);
        btn.setText(context.getString(R.string.get_verification_code));
    }
    //计时过程显示  
    @Override  
    public void onTick(long millisUntilFinished) {
        btn.setClickable(false);
        // The remaining time is divided by the interval and truncated, so 59,500 ms at 1000 ms
        // shows 59; appending "" turns the number into a String format argument.
        btn.setText(context.getString(R.string.repeat,millisUntilFinished / countDownInterval +""));
    }
}
