/*
 * Focus listener that changes a view's look when the view gains or loses focus, with the mode
 * chosen at construction picking the style. The view passed to each call is the one styled, so one
 * instance may be shared across views.
 */
package app.callbacks;

import android.view.View;

import com.example.unitv.R;

/**
 * Each mode:
 *   0 -> MainActivity item highlight background | 1 -> PlayerActivity control fade and scale |
 *   2 -> SeriesPlayerActivity button scaling | 3 -> VodPlayerActivity button scaling |
 *   4 -> item scale | any other mode -> no-op.
 */
public final class FocusChangeStyler implements View.OnFocusChangeListener {
    public final int mode;
    public FocusChangeStyler(int mode) { this.mode = mode; }
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (mode) {
            case 0: {
                if (hasFocus) {
                    view.setBackgroundResource(R.drawable.bg_menu_focus);
                } else {
                    view.setBackground(null);
                }
                break;
            }
            case 1: {
                // Unfocused controls stay at 65% opacity and normal size, while focused ones
                // become fully opaque and grow by 8%. The change is applied at once, without
                // animation.
                view.setAlpha(hasFocus ? 1.0f : 0.65f);
                view.setScaleX(hasFocus ? 1.08f : 1.0f);
                view.setScaleY(hasFocus ? 1.08f : 1.0f);
                break;
            }
            case 2: {
                // Each branch breaks on its own, so neither focus gain nor focus loss falls
                // through into mode 3.
                if (hasFocus) {
                    view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200).start();
                    view.setBackgroundResource(2131231167);
                    break;
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
                    // Losing focus animates back to normal size over 200 ms and resets the
                    // background to transparent.
                    view.setBackgroundResource(android.R.color.transparent);
                    break;
                }
            }
            // Same steps as mode 2.
            case 3: {
                if (hasFocus) {
                    view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200).start();
                    view.setBackgroundResource(2131231167);
                    break;
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
                    view.setBackgroundResource(android.R.color.transparent);
                    break;
                }
            }
            case 4: {
                // Mode 4 only scales, over 150 ms, and leaves the background untouched.
                float scale = hasFocus ? 1.1f : 1.0f;
                view.animate().scaleX(scale).scaleY(scale).setDuration(150).start();
                break;
            }
            case 5: {
                break;
            }
            default: {
                break;
            }
        }
    }
}
