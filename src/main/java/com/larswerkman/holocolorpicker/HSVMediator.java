package com.larswerkman.holocolorpicker;

import android.graphics.Color;
import android.widget.SeekBar;

import com.tutk.smarthome.dev.Accessory.Accessory;

public class HSVMediator implements ColorPicker.OnColorChangedListener, SeekBar.OnSeekBarChangeListener, SaturationBar.OnSaturationChangedListener {

    /**
     * Hue is in degrees 0..360, saturation and value in 0..1; the widgets use 0..100, e.g. value
     * 0.5 gives progress 50.
     */
    private float hsv[] = new float[3];
    private ColorPicker hue;
    private SaturationBar saturation;
    private SeekBar value;
    private Accessory accessory;

    /**
     * Constructor for HSVMediator.
     */
    public HSVMediator(ColorPicker hue, SaturationBar saturation, SeekBar value, int color, Accessory accessory){
        // The hue, saturation and value widgets are dereferenced here, so they must be non-null;
        // accessory may be null.
        Color.colorToHSV(color, hsv);
        this.hue = hue;
        this.hue.setHue(hsv[0]);
        this.hue.setResultColor(color);
        this.saturation = saturation;
        this.saturation.setSaturation(hsv[1]);
        // The bar is tinted with the pure hue at full saturation and value.
        this.saturation.setUiColor(Color.HSVToColor(new float[]{hsv[0],1,1}));
        this.value = value;
        this.value.setProgress(Math.round(hsv[2]*100));
        this.accessory = accessory;

        this.hue.setOnColorChangedListener(this);
        this.saturation.setOnSaturationChangedListener(this);
        this.value.setOnSeekBarChangeListener(this);
    }

    /**
     * @return the current color
     */
    public int getColor(){
        return Color.HSVToColor(hsv);
    }

    /**
     * Set the color. If applicable, move the color pickers too.
     * @param color
     */
    public void setColor(int color){
        Color.colorToHSV(color, hsv);
        if(hue != null) {
            hue.setHue(hsv[0]);
            hue.setResultColor(color);
        }
        if(saturation != null) {
            saturation.setUiColor(Color.HSVToColor(new float[]{hsv[0], 1, 1}));
            saturation.setSaturation(hsv[1]);
        }
        if(value != null)
            value.setProgress(Math.round(hsv[2]*100));
    }

    public void setColorUI(Accessory accessory) throws NoSuchMethodException {
        if(hue != null) {
            hsv[0] = accessory.getHueAngle();
            hue.setHue(hsv[0]);
            hue.setResultColor(Color.HSVToColor(hsv));
        }
        if(saturation != null) {
            hsv[1] = accessory.getSaturation()/100f;
            saturation.setUiColor(Color.HSVToColor(new float[]{hsv[0], 1, 1}));
            saturation.setSaturation(hsv[1]);

        }
        // Brightness is used as progress unscaled, so it must be on the 0..100 scale.
        int tempValue = accessory.getBrightness();
        if(value != null) {
            hsv[2] = accessory.getBrightness()/100f;
            value.setProgress(tempValue);
        }
    }

    public void setCircleColor(int color){
        hue.setCircleColor(color);
    }


    /**
     * onColorSendCmd is called when the user selects a new color.
     * When this happens, the color and its hue are sent to the accessory, if applicable
     * @param color
     */
    @Override
    public void onColorSendCmd(int color) {
        float[] picked = new float[3];
        Color.colorToHSV(color, picked);
        hsv[0] = picked[0];
        try {
            if(accessory != null) {
                accessory.setColor(color);
                // The hue sent is read back from the accessory after setColor.
                accessory.sendEditColorHue(accessory.getHueAngle());
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * onSaturationPointer is called when the user selects a new saturation.
     * When this happens, update the result color of the hue picker and send the
     * saturation to the accessory, if applicable
     * @param saturation
     */
    @Override
    public void onSaturationPointer(int saturation, int number) {
        try {
            // Skips the update when the value matches the stored one, so an echo from setting the
            // bar in code leaves hsv unchanged; the saturation is still sent to the accessory
            // below.
            if(saturation != Math.round(hsv[1]*100)) {
                hsv[1] = (float) saturation/100.0f;
                if(hue != null)
                    hue.setResultColor(Color.HSVToColor(hsv));
            }
            if(accessory != null){
                accessory.sendChangeColorSaturation(saturation);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * onProgressChanged is called when the user selects a new value.
     * When this happens, update the result color of the hue picker, if applicable
     * @param seekBar
     * @param progress
     * @param fromUser
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Same guard as for saturation: setProgress from setColor or setColorUI echoes here
        // without rewriting hsv[2].
        if(progress != Math.round(hsv[2]*100)) {
            hsv[2] = (float) progress/100.0f;
            if(hue != null)
                hue.setResultColor(Color.HSVToColor(hsv));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            // Brightness is sent only when the drag ends and only when the lighting status is 1;
            // dragging just updates the preview color.
            if (accessory != null && accessory.getLightingOpenStatus() == 1)
                accessory.sendChangeBrightness(seekBar.getProgress());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
}
