/*
 * Looks up the poster, title, synopsis and resume-bar views of an episode row once, so that
 * EpisodeAdapter's binding can fill them without searching the view tree again.
 */
package app.ui.catalog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

class EpisodeViewHolder(
    val parentAdapter: EpisodeAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {

    val poster: ImageView = view.findViewById(R.id.vodStreamImage)
    val title: TextView = view.findViewById(R.id.episodeTitle)
    val subtitle: TextView = view.findViewById(R.id.channelGroup)
    val progressBar: android.widget.ProgressBar = view.findViewById(R.id.seriesItemProgressBar)
}
