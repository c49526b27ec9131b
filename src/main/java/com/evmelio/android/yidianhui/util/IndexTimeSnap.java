/*
 * A CountDownTimer that splits the remaining time into hours, minutes and seconds on each tick and
 * forwards them to an optional listener, which is also told when the countdown ends. Ticks and the
 * finish event that happen before a listener is set are dropped.
 */
package com.evmelio.android.yidianhui.util;

import android.os.CountDownTimer;

/**
 * 倒计时
 */
public class IndexTimeSnap extends CountDownTimer {
    private long days;
    private long hours;
    private long minutes;
    private long seconds;
    private long countDownInterval;
    private TimeSnapFinishListener timeSnapFinishListener;
    public IndexTimeSnap(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.countDownInterval = countDownInterval;
    }
    //计时完毕时触发
    @Override
    public void onFinish() {
        if(timeSnapFinishListener != null){
            timeSnapFinishListener.timeFinish();
        }
    }
    //计时过程显示
    @Override
    public void onTick(long millisUntilFinished) {
        // Example: 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1,000 ms left over; 86,400,000
        // still fits in an int, so these products do not overflow.
        days = millisUntilFinished / (1000 * 60 * 60 * 24);
        hours = (millisUntilFinished - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        minutes = (millisUntilFinished - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
        // The leftover milliseconds are divided by the tick interval, not by 1000, so this value
        // counts seconds only when the interval is 1000 ms.
        seconds = (millisUntilFinished - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / countDownInterval;
        if(timeSnapFinishListener != null){
            // The whole days are reported as hours, so more than a day shows 24 hours or more.
            timeSnapFinishListener.timeTick(days * 24 + hours,minutes,seconds);
        }
    }

    public void setTimeSnapFinishListener(TimeSnapFinishListener timeSnapFinishListener) {
        this.timeSnapFinishListener = timeSnapFinishListener;
    }

    public interface  TimeSnapFinishListener{
        /**
         * 倒计时提示
         * @param hour
         * @param minute
         * @param second
         */
        void timeTick(long hour,long minute,long second);
        /**
         * 倒计时结束提示
         */
        void timeFinish();
    }
}
