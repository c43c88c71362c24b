package app.focus

import android.app.Activity
import android.view.View

/** Enlarges a button while it has the D-pad focus (kind 3: the error screen's buttons). */
class ButtonFocusListener(private val activity: Activity, private val kind: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // kind is not read. Every button scales up 8% on focus and back to normal on loss.
        val scale = if (hasFocus) 1.08f else 1f
        view.animate().scaleX(scale).scaleY(scale).setDuration(120).start()
    }
}
