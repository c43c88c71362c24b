package app.callbacks;

import android.view.MotionEvent;
import android.view.View;

public final class BannerTouchListener implements View.OnTouchListener {
    @Override public boolean onTouch(View v, MotionEvent event) {
        // Consume move events so the banner cannot be scrolled.
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }
}
