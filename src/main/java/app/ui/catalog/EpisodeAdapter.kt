/*
 * Fills a RecyclerView either with the episodes of a series or with series cards, and the
 * constructor that runs fixes which. The list is held as List<Any> and the click callback as Any.
 * onCreateViewHolder and onBindViewHolder branch on the mode and cast both back, so the items must
 * match the mode or binding throws ClassCastException. Episode rows show a numbered title, a
 * synopsis, a poster and a resume bar read from SharedPreferences. Series rows are bound by
 * SeriesViewHolder.
 */
package app.ui.catalog

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.browse.SeriesClickHandler
import com.example.unitv.R
import com.example.unitv.models.Episode
import com.example.unitv.models.Series
import com.squareup.picasso.Picasso

/**
 * Adapter for two item kinds: Episode items (mode 0) and Series items (mode 1).
 */
class EpisodeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 0 means Episode rows and 1 means Series rows. It is set once per constructor and every
     * overridden method branches on it.
     */
    private val mode: Int
    var episodes: List<Any> = emptyList()

    /**
     * Swaps the list reference only; no change notification is sent from here.
     */
    fun submitList(list: List<Any>) { episodes = list }
    /**
     * Holds an (Episode) -> Unit in mode 0 and a SeriesClickHandler in mode 1. onBindViewHolder
     * casts it according to the mode.
     */
    val clickListener: Any

    /** Episode mode — displays the given Episode items. */
    constructor(episodes: List<Episode>, onEpisodeClicked: (Episode) -> Unit) {
        this.mode = 0
        this.episodes = episodes
        this.clickListener = onEpisodeClicked
    }

    /** Series mode — starts empty and displays Series items. */
    constructor(onSeriesClick: SeriesClickHandler) {
        this.mode = 1
        this.episodes = emptyList()
        this.clickListener = onSeriesClick
    }

    override fun getItemCount(): Int =
        when (mode) {
            0 -> episodes.size
            else -> episodes.size
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> { // Episode rendering
                val episodeHolder = holder as EpisodeViewHolder
                val episode = episodes[position] as Episode
                @Suppress("UNCHECKED_CAST")
                val listener = clickListener as (Episode) -> Unit

                val info = episode.info
                // For example, episodeNum 3 and title Pilot give "E3: Pilot". A missing info or
                // plot falls back to the fixed synopsis text.
                episodeHolder.title.text = "E${episode.episodeNum}: ${episode.title}"
                episodeHolder.subtitle.text = info?.plot ?: "Sinopse não disponível."

                val url = info?.image
                val poster = episodeHolder.poster
                // A null, empty or whitespace-only image URL skips Picasso and shows the default
                // drawable instead.
                if (!url.isNullOrBlank()) {
                    Picasso.get()
                        .load(url)
                        .placeholder(R.drawable.ic_movie_default)
                        .error(R.drawable.ic_movie_default)
                        .config(Bitmap.Config.RGB_565)
                        .into(poster)
                } else {
                    // A load still running for the row's previous episode must not land here.
                    Picasso.get().cancelRequest(poster)
                    poster.setImageResource(R.drawable.ic_movie_default)
                }

                // A non-numeric id gives null. Like an id of zero or below, it hides the progress
                // bar.
                val epId = episode.id.toIntOrNull()
                episodeHolder.itemView.let { row ->
                    val bar = episodeHolder.progressBar
                    // Every branch sets the bar's visibility explicitly, so a recycled row never
                    // keeps the bar state of the episode it showed before.
                    if (epId != null && epId > 0) {
                        // Resume position and duration are stored per episode under "ep_<id>" and
                        // "dur_ep_<id>". A missing key reads as 0, which hides the bar.
                        val prefs = row.context.getSharedPreferences("series_resume", Context.MODE_PRIVATE)
                        val saved = prefs.getLong("ep_$epId", 0L)
                        val total = prefs.getLong("dur_ep_$epId", 0L)
                        if (saved > 0L && total > 0L) {
                            val watchFraction = saved.toDouble() / total.toDouble()
                            // Past 95% watched, the bar is hidden. For example, 115000 of 120000
                            // is about 0.958, so no bar is shown.
                            if (saved.toDouble() > 0.95 * total.toDouble()) {
                                bar.visibility = View.GONE
                            } else {
                                // The fraction is scaled by 1000, so 30000 of 120000 gives 250. A
                                // tiny fraction such as 0.0004 becomes 0 and is raised to 1, so a
                                // started episode still shows a sliver.
                                bar.progress = (watchFraction * 1000).toInt().coerceIn(1, 1000)
                                bar.visibility = View.VISIBLE
                            }
                        } else {
                            bar.visibility = View.GONE
                        }
                    } else {
                        bar.visibility = View.GONE
                    }

                    // Set on every bind, so a recycled row calls back with the episode it
                    // currently shows.
                    row.setOnClickListener { listener.invoke(episode) }
                }
            }
            else -> {
                val seriesHolder = holder as SeriesViewHolder
                val item = episodes[position] as Series
                // Series rows are drawn by SeriesViewHolder.bind with the handler cast from
                // clickListener.
                seriesHolder.bind(item, clickListener as SeriesClickHandler)
            }
        }
    }

    /**
     * viewType is ignored. The mode alone picks the layout and the holder type, which
     * onBindViewHolder's casts rely on.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (mode) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_episode, parent, false)
                EpisodeViewHolder(this, view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_series, parent, false)
                SeriesViewHolder(view)
            }
        }
}
