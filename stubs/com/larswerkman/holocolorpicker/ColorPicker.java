// Stand-in for HoloColorPicker's ColorPicker, in the modified form the app's HSVMediator uses
// (listener onColorSendCmd, setHue, setResultColor, setCircleColor). Only the members the app calls.
package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A hue ring with the result colour in its centre and a status circle around it. Touching the ring
 * picks the hue at that angle; lifting the finger reports the pure hue to the listener.
 */
public class ColorPicker extends View {

    public interface OnColorChangedListener {
        void onColorSendCmd(int color);
    }

    private static final int[] HUES = {0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
            0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener listener;
    /** Hue in degrees, 0..360, counter-clockwise from the right as on screen. */
    private float hue;
    private int resultColor = Color.WHITE;
    private int circleColor = Color.GRAY;

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setHue(float hue) {
        this.hue = hue;
        invalidate();
    }

    public void setResultColor(int color) {
        resultColor = color;
        invalidate();
    }

    public void setCircleColor(int color) {
        circleColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        float stroke = r / 5f;
        float ringR = r - stroke;
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setShader(new SweepGradient(cx, cy, HUES, null));
        canvas.drawCircle(cx, cy, ringR, ringPaint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke / 4f);
        paint.setColor(circleColor);
        canvas.drawCircle(cx, cy, r - stroke / 8f, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(resultColor);
        canvas.drawCircle(cx, cy, ringR - stroke, paint);
        double a = Math.toRadians(hue);
        paint.setColor(Color.HSVToColor(new float[]{hue, 1, 1}));
        canvas.drawCircle(cx + (float) (ringR * Math.cos(a)), cy - (float) (ringR * Math.sin(a)), stroke / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        float dx = event.getX() - getWidth() / 2f, dy = getHeight() / 2f - event.getY();
        float h = (float) Math.toDegrees(Math.atan2(dy, dx));
        hue = h < 0 ? h + 360 : h;
        float[] hsv = new float[3];
        Color.colorToHSV(resultColor, hsv);
        hsv[0] = hue;
        resultColor = Color.HSVToColor(hsv);
        invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null)
            listener.onColorSendCmd(Color.HSVToColor(new float[]{hue, 1, 1}));
        return true;
    }
}
