/*
 * Binds one series row: its title, its cover and a progress bar for the saved continue-watching
 * entry of that series. On every bind the entry is read from the series_continue preferences,
 * under the key "s_" plus the series ID, and parsed from JSON. Missing or unparsable data hides
 * the bar.
 */
package app.ui.catalog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.FocusChangeStyler
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.utils.ContinueEntry
import org.json.JSONObject

class SeriesViewHolder
    (itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.seriesTitle)
    val coverView: ImageView = itemView.findViewById(R.id.seriesCover)
    val progressBar: ProgressBar = itemView.findViewById(R.id.seriesProgress)

    fun bind(serie: Series, onSerieClick: (Series) -> Unit) {
        titleView.text = serie.name
        val cover = (serie.cover ?: "").trim()
        // A blank URL, or any failure starting the image load, falls back to the placeholder.
        if (!cover.isEmpty()) {
            try {
                coverView.loadCover(cover)
            } catch (e: Exception) {
                coverView.setImageResource(R.drawable.ic_placeholder)
            }
        } else {
            coverView.setImageResource(R.drawable.ic_placeholder)
        }
        val ctx = itemView.context
        val seriesId = serie.seriesId.toString()
        val raw = ctx.getSharedPreferences("series_continue", Context.MODE_PRIVATE)
            .getString("s_" + seriesId, null)
        var entry: ContinueEntry? = null
        if (raw != null) {
            try {
                val json = JSONObject(raw)
                entry = ContinueEntry(
                    json.optString("seriesId", seriesId),
                    json.optString("episodeId", ""),
                    json.optLong("positionMs", 0L),
                    json.optLong("durationMs", 0L),
                    json.optLong("updatedAt", 0L),
                    json.optString("seriesName", null),
                    json.optString("coverUrl", null),
                    json.optString("episodeTitle", null)
                )
            } catch (e: Exception) {
                // Registro inválido: a barra de progresso fica oculta
            }
        }
        // Progress is a whole percent from integer division, clamped to 0..100: 90,000 ms of
        // 3,600,000 gives 2, while 30,000 ms gives 0 and hides the bar; a duration of zero or less
        // also gives 0.
        val progress = if (entry == null || entry.durationMs <= 0L) {
            0
        } else {
            val percent = (entry.positionMs * 100L) / entry.durationMs
            percent.toInt().coerceIn(0, 100)
        }
        if (progress > 0) {
            // 0 and 8 are View.VISIBLE and View.GONE; hiding also resets progress so a recycled
            // row shows no stale value.
            progressBar.visibility = 0
            progressBar.max = 100
            progressBar.progress = progress
        } else {
            progressBar.visibility = 8
            progressBar.progress = 0
        }
        itemView.setOnFocusChangeListener(FocusChangeStyler(5))
        itemView.setOnClickListener {
            onSerieClick.invoke(serie)
        }
    }

    companion object {
        const val DEFAULT = 0
    }
}
