/*
 * Shows the given message as a short toast on the series info screen, from the main thread.
 */
package app.callbacks

import com.example.unitv.activities.InfoSeriesActivity

class ShowToastCoroutine(private val activity: InfoSeriesActivity, private val message: String) {
    suspend fun run() {
        android.widget.Toast.makeText(activity, message, android.widget.Toast.LENGTH_SHORT).show()
    }
}
