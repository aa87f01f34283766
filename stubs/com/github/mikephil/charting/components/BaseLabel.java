// Stand-in for the forked MPAndroidChart's BaseLabel (not served): only the members this app calls.
package com.github.mikephil.charting.components;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * An axis caption: its text and text style, its base position (x, y paddings in pixels) and the
 * point it is drawn at. The chart draws it while it is shown and has text.
 */
public class BaseLabel implements Validatable {
    protected int color = Color.BLACK;
    protected float baseX;
    protected float baseY;
    private String text = "";
    private Typeface fontStyle;
    private float fontSize = 10f * Resources.getSystem().getDisplayMetrics().density;
    private Paint.Align textAlign = Paint.Align.LEFT;
    private boolean shown = true;
    private float drawX;
    private float drawY;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    @Override
    public boolean isValid() {
        return shown && text != null && !text.isEmpty();
    }

    public int getColor() {
        return color;
    }

    public Typeface getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(Typeface fontStyle) {
        this.fontStyle = fontStyle;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public Paint.Align getTextAlign() {
        return textAlign;
    }

    public BaseLabel setAlign(Paint.Align align) {
        textAlign = align;
        return this;
    }

    public float getBaseX() {
        return baseX;
    }

    public float getBaseY() {
        return baseY;
    }

    public void setDrawPosition(float x, float y) {
        drawX = x;
        drawY = y;
    }

    public float getDrawX() {
        return drawX;
    }

    public float getDrawY() {
        return drawY;
    }
}
