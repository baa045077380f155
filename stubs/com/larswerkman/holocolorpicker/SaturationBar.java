// Stand-in for HoloColorPicker's SaturationBar, in the modified form the app's HSVMediator uses
// (listener onSaturationPointer, setUiColor). Only the members the app calls.
package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar from white (saturation 0) to the UI colour (saturation 100). Touching it moves
 * the pointer; lifting the finger reports the saturation (0..100) and the pointer's x in pixels.
 * Setting the saturation from code does not call the listener.
 */
public class SaturationBar extends View {

    public interface OnSaturationChangedListener {
        void onSaturationPointer(int saturation, int number);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSaturationChangedListener listener;
    /** Saturation, 0..1. */
    private float saturation = 1;
    private int uiColor = Color.RED;

    public SaturationBar(Context context) {
        this(context, null);
    }

    public SaturationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSaturationChangedListener(OnSaturationChangedListener listener) {
        this.listener = listener;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
        invalidate();
    }

    public void setUiColor(int color) {
        uiColor = color;
        invalidate();
    }

    private float radius() {
        return getHeight() / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius(), left = r, right = getWidth() - r;
        paint.setShader(new LinearGradient(left, 0, right, 0, Color.WHITE, uiColor, Shader.TileMode.CLAMP));
        canvas.drawRect(left, r / 2f, right, r * 1.5f, paint);
        paint.setShader(null);
        float[] hsv = new float[3];
        Color.colorToHSV(uiColor, hsv);
        hsv[1] = saturation;
        paint.setColor(Color.HSVToColor(hsv));
        canvas.drawCircle(left + saturation * (right - left), r, r * 0.9f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        float r = radius(), length = getWidth() - 2 * r;
        float x = Math.max(r, Math.min(getWidth() - r, event.getX()));
        saturation = length > 0 ? (x - r) / length : 0;
        invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null)
            listener.onSaturationPointer(Math.round(saturation * 100), Math.round(x));
        return true;
    }
}
