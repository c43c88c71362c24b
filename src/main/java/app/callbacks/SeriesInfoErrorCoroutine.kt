/*
 * Hides the progress bar and shows a short connection-error toast. It touches views, so it must
 * run on the main thread, as FetchSeriesInfoCoroutine does.
 */
package app.callbacks

import android.view.View
import android.widget.Toast
import com.example.unitv.activities.InfoSeriesActivity

class SeriesInfoErrorCoroutine(
    private val activity: InfoSeriesActivity
) {

    suspend operator fun invoke() {

        activity.progressBar.visibility = View.GONE

        Toast.makeText(
            activity,
            "Erro de conexão.",
            Toast.LENGTH_SHORT
        ).show()
    }
}
