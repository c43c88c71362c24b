/*
 * Hands a loaded series to the info screen's showSeries, passing true as the second argument.
 */
package app.callbacks

import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.models.Series

class SeriesLoadCoroutine(private val activity: InfoSeriesActivity, private val series: Series) {
    suspend fun run() {
        activity.showSeries(series, true)
    }
}
