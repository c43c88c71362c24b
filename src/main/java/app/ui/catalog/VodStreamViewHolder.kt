/*
 * Draws one video-on-demand row: its name, a poster loaded with Picasso, and a resume bar read
 * from the "vod_resume" SharedPreferences. It also makes the row scale up while focused and report
 * the stream when clicked. All listeners are reset on each bind, so a recycled row always acts for
 * its current stream.
 */
package app.ui.catalog

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.models.VodStream
import com.squareup.picasso.Picasso

class VodStreamViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.channelName)
    val icon: ImageView = view.findViewById(R.id.channelLogo)
    val progressBar: android.widget.ProgressBar =
            view.findViewById(R.id.vodItemProgressBar)

    fun bind(stream: VodStream, onVodStreamClick: (VodStream) -> Unit) {
        title.text = stream.name
        // A null icon becomes an empty string, and surrounding spaces are trimmed before the
        // checks below.
        val url = stream.streamIcon.orEmpty().trim()

        // The literal text "null", in any letter case, is treated as missing, just like an empty
        // URL.
        if (url.isEmpty() || url.equals("null", ignoreCase = true)) {
            icon.setImageResource(R.drawable.ic_movie_default)
        } else {
            try {
                Picasso.get()
                    .load(url)
                    .placeholder(R.drawable.ic_movie_default)
                    .error(R.drawable.ic_movie_default)
                    .fit()
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .into(icon)
            } catch (e: IllegalArgumentException) {
                // If Picasso rejects the request by throwing IllegalArgumentException, the row
                // falls back to the default poster instead of failing the bind.
                icon.setImageResource(R.drawable.ic_movie_default)
            }
        }
        // Barra de progresso de resume
        itemView.context?.let { ctx ->
            val prefs = ctx.getSharedPreferences("vod_resume", android.content.Context.MODE_PRIVATE)
            val streamId = stream.streamId.toString()
            // Position and duration are stored under "vod_<id>" and "vod_dur_<id>". A missing key
            // reads as 0 and hides the bar.
            val saved = prefs.getLong("vod_$streamId", 0L)
            val total = prefs.getLong("vod_dur_$streamId", 0L)
            if (saved > 0L && total > 0L) {
                // For example, 45000 of 90000 gives 50. A very small ratio is raised to 1, and a
                // saved value above the total (100000 of 90000 gives 111) is capped at 100.
                val pct = ((saved.toDouble() / total * 100).toInt()).coerceIn(1, 100)
                progressBar.visibility = android.view.View.VISIBLE
                progressBar.max = 100
                progressBar.progress = pct
            } else {
                // Resetting progress as well as hiding the bar keeps a recycled row from showing
                // the previous stream's value.
                progressBar.visibility = android.view.View.GONE
                progressBar.progress = 0
            }
        }

        // A focused row grows to 110% over 200 ms and shrinks back when it loses focus.
        itemView.setOnFocusChangeListener { v, hasFocus ->
            v.animate().scaleX(if (hasFocus) 1.1f else 1.0f)
                .scaleY(if (hasFocus) 1.1f else 1.0f)
                .setDuration(200).start()
        }

        // The lambda captures this bind's stream, so clicks report the item currently shown.
        itemView.setOnClickListener { onVodStreamClick(stream) }
    }
}
