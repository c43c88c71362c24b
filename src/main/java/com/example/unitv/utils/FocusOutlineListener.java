/*
 * Restyles one search field whenever it gains or loses focus. It replaces the field's background
 * with a rounded drawable from SearchBarHelper.roundedBackground and adjusts its alpha. All
 * settings are fixed in the constructor, so one listener belongs to one field.
 */
package com.example.unitv.utils;

import android.view.View;

import ui.SearchBarHelper;
import androidx.appcompat.widget.AppCompatEditText;

public final class FocusOutlineListener implements android.view.View.OnFocusChangeListener {
    public final int cornerRadius;
    public final int focusedStrokeColor;
    public final int unfocusedStrokeColor;
    public final float density;
    public final AppCompatEditText view;
    public final int kind;

    public FocusOutlineListener(AppCompatEditText view, int focusedStrokeColor, int unfocusedStrokeColor, float density, int cornerRadius, int kind) {
        this.kind = kind;
        this.view = view;
        this.focusedStrokeColor = focusedStrokeColor;
        this.unfocusedStrokeColor = unfocusedStrokeColor;
        this.density = density;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 0:
                // Focus sets full alpha and a 2.2 dp stroke in the focused colour; losing focus
                // sets 0.97 alpha and a 1.4 dp stroke in the other colour.
                float alpha = hasFocus ? 1.0F : 0.97F;
                this.view.setAlpha(alpha);
                // A new drawable is built on every change. At density 1.5 the strokes come out as
                // 3 px and 2 px, from 3.3 and 2.1 truncated.
                this.view.setBackground(SearchBarHelper.roundedBackground(this.density, this.cornerRadius, hasFocus ? this.focusedStrokeColor : unfocusedStrokeColor, hasFocus ? 2.2F : 1.4F));
                break;
            default:
                float alpha2 = hasFocus ? 1.0F : 0.97F;
                this.view.setAlpha(alpha2);
                this.view.setBackground(SearchBarHelper.roundedBackground(this.density, this.cornerRadius, hasFocus ? this.focusedStrokeColor : unfocusedStrokeColor, hasFocus ? 2.2F : 1.4F));
                break;
        }
    }
}
