/*
 * Hides the series screen's progress bar; the caller must run it on the main thread.
 */
package app.callbacks

import com.example.unitv.activities.InfoSeriesActivity

class HideProgressCoroutine(private val activity: InfoSeriesActivity) {
    suspend fun run() {
        activity.progressBar.visibility = android.view.View.GONE
    }
}
