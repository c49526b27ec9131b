/*
 * ImageView that spins about its centre, adding speed degrees on each draw and invalidating while
 * isRotate is true, so it redraws continuously. The constructor starts it at 9 degrees per frame.
 */
package com.evmelio.android.yidianhui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotateImage extends ImageView{

    private float rotate;
    private float speed;

    private boolean isRotate = false;

    public RotateImage(Context context, AttributeSet attrs) {
    	super(context, attrs);
        setSpeed(9f);
        startRotate();
    }


    protected void onDraw(Canvas canvas) {
        rotate += speed;
        // Keeps the angle below 360, e.g. 355 + 9 = 364 becomes 4.
        rotate = rotate % 360;
        canvas.rotate(rotate, getWidth()/2, getHeight()/2);
        super.onDraw(canvas);
        if (isRotate)
            invalidate();
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
    /**
     * Only ends the invalidate loop; the current angle is kept for the next start.
     */
    public void stopRotate() {
        isRotate = false;
    }

    public void startRotate() {
        if (!isRotate) {
            isRotate = true;
            invalidate();
        }
    }
}
