/*
 * Loads one series' details through apiService.getSeriesInfo and hands the result to UI helpers on
 * the main thread. The progress indicator is hidden before the outcome is checked, so it
 * disappears on both success and HTTP error. A successful response with a body passes body.info to
 * SeriesLoadCoroutine. An error shows the server's error text, or a fallback message, as a toast,
 * and an exception goes to SeriesInfoErrorCoroutine.
 */
package app.callbacks

import android.util.Log
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.network.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FetchSeriesInfoCoroutine(
    private val apiService: ApiService,
    private val username: String,
    private val password: String,
    private val seriesId: Int,
    private val activity: InfoSeriesActivity
) {

    suspend operator fun invoke() {

        try {

            // seriesId is sent as its decimal string, so 42 becomes "42".
            val response = apiService.getSeriesInfo(
                username,
                password,
                seriesId = seriesId.toString()
            )

            withContext(Dispatchers.Main) {
                HideProgressCoroutine(activity).run()
            }

            val body = response.body()

            if (response.isSuccessful && body != null) {

                val seriesInfo = body.info

                withContext(Dispatchers.Main) {
                    SeriesLoadCoroutine(activity, seriesInfo).run()
                }

            } else {

                // The error body can be read only once, so the single string read here is used for
                // both the log and the toast.
                val message =
                    response.errorBody()?.string()
                        ?: "Erro ao carregar info da série."

                Log.e(
                    "InfoSeriesActivity",
                    "API erro: $message"
                )

                withContext(Dispatchers.Main) {
                    ShowToastCoroutine(activity, message).run()
                }
            }

        } catch (e: Exception) {

            Log.e(
                "InfoSeriesActivity",
                "Falha: ${e.message}"
            )

            // This also catches exceptions thrown by the UI helpers above, and those cases then
            // show the connection-error toast too.
            withContext(Dispatchers.Main) {
                SeriesInfoErrorCoroutine(activity)()
            }
        }
    }
}
