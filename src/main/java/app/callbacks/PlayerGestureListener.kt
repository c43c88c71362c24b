/*
 * Turns taps on the player into overlay changes: a single tap toggles the channel info overlay,
 * and a double tap opens the channel list.
 */
package app.callbacks

import android.view.MotionEvent
import com.example.unitv.activities.PlayerActivity

class PlayerGestureListener(private val activity: PlayerActivity) :
    android.view.GestureDetector.SimpleOnGestureListener() {

    override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
        // While the channel list is open, the tap is left unconsumed and the info overlay does not
        // change.
        if (activity.channelListOverlay.visibility == android.view.View.VISIBLE) {
            return false
        }
        if (!activity.isInfoOverlayVisible()) {
            activity.showChannelInfoOverlay()
        } else {
            activity.hideInfoOverlay()
            // Focus goes back to the player so the next key input is not sent to the overlay that
            // was just hidden.
            activity.playerView.requestFocus()
        }
        return true
    }

    override fun onDoubleTap(event: MotionEvent): Boolean {
        // The info overlay is closed first so it never shows together with the channel list.
        if (activity.isInfoOverlayVisible()) {
            activity.hideInfoOverlay()
        }
        activity.channelListOverlay.visibility = android.view.View.VISIBLE
        // Key input then goes to the category list inside the overlay.
        activity.recyclerCategorias.requestFocus()
        return true
    }
}
