package app.common

import android.app.Activity
import androidx.activity.OnBackPressedCallback

/**
 * The app's back handler for the provider screens (1 = Disney+, 2 = Globoplay): back closes the
 * screen.
 */
class BackPressCallback(private val activity: Activity, val kind: Int) : OnBackPressedCallback(true) {
    /**
     * kind is not read. Every kind finishes the activity. The callback is enabled from
     * construction.
     */
    override fun handleOnBackPressed() {
        activity.finish()
    }
}
