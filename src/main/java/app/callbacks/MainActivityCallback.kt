/*
 * Performs one of three actions for a single untyped callback argument, chosen by kind: a long
 * toast, the movie details screen, or the series info screen. The argument is cast without a check
 * to String, VodStream or Series to match kind, and the result is always Unit.
 */
package app.callbacks

import android.content.Intent
import android.widget.Toast
import com.example.unitv.activities.FilmeDetalhesActivity
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.MainActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

class MainActivityCallback(private val activity: MainActivity, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        // Any kind other than 0 or 1, including negative values, takes the series branch. An
        // argument of the wrong type throws ClassCastException.
        when (kind) {
            0 -> {
                val message = arg as String
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            }
            1 -> {
                val movie = arg as VodStream
                val intent = Intent(activity, FilmeDetalhesActivity::class.java)
                intent.putExtra("extra_vod_name", movie.name)
                intent.putExtra("extra_vod_id", movie.streamId)
                intent.putExtra("extra_vod_ext", movie.containerExtension)
                activity.startActivity(intent)
            }
            else -> {
                val series = arg as Series
                val intent = Intent(activity, InfoSeriesActivity::class.java)
                intent.putExtra("serie", series)
                activity.startActivity(intent)
            }
        }
        return Unit
    }
}
