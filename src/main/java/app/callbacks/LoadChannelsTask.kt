/*
 * Turns channel labels into matching live streams and shows them in a RecyclerView inside a
 * dialog. On Dispatchers.Default, labels are split into names, cleaned, expanded with alternative
 * spellings and deduplicated. Each query then adds its ranked matches once by stream id, and
 * excluded keywords are removed. Back on the caller's context, an empty result shows a toast and
 * closes the dialog; otherwise an adapter is attached and focus is posted.
 */
package app.callbacks

import android.app.Dialog
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.activities.MainActivity
import com.example.unitv.models.LiveStream
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.FocusRunnable
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadChannelsTask(
    private val activity: MainActivity,
    private val dialog: Dialog,
    private val recyclerView: RecyclerView,
    private val channels: List<String>,
) {
    suspend fun run() {
        // All heavy work off main thread
        val items = withContext(Dispatchers.Default) {
            // Prefers the in-memory session list and falls back to the cache. A null cache result
            // gives an empty list, so nothing matches and the toast path runs.
            val streams = if (AppSessionStore.liveStreams.isNotEmpty()) AppSessionStore.liveStreams else (CacheManager.loadStreams(activity) ?: emptyList())

            // Each entry may hold several channel names joined by a separator
            val separator = Regex("\\s*(?:\u2022|\\||/|,|;)\\s*")
            val queries = ArrayList<String>()
            for (entry in channels) {
                if (entry.isBlank()) continue
                val parts = separator.split(entry)
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
                for (part in parts) {
                    // Removes the standalone words YOUTUBE and PPV in any case, e.g. "espn ppv"
                    // becomes "espn".
                    val cleaned = part
                        .replace(Regex("\\bYOUTUBE\\b", RegexOption.IGNORE_CASE), "")
                        .replace(Regex("\\bPPV\\b", RegexOption.IGNORE_CASE), "")
                        .trim()
                    // A name that findChannels does not match is skipped, and so are its
                    // alternative spellings.
                    if (cleaned.isBlank() || activity.findChannels(cleaned).isEmpty()) continue
                    queries.add(cleaned)

                    // Alternative spellings under which the same channels may be listed
                    val normalized = MainActivity.normalizeName(cleaned)
                    if (normalized.contains("DISNEY") && normalized.contains("PREMIUM")) {
                        queries.add("DISNEY+")
                        queries.add("DISNEY PLUS")
                        queries.add("PREMIERE")
                    } else if (normalized == "PREMIUM") {
                        queries.add("PREMIERE")
                    } else if (normalized.contains("PREMIUM") && !normalized.contains("PREMIERE")) {
                        queries.add(normalized.replace("PREMIUM", "PREMIERE"))
                    }
                    if (normalized.contains("ONEFOOTBALL") || normalized.contains("ONE FOOTBALL")) {
                        queries.add("ONEFOOTBALL")
                        queries.add("ONE FOOTBALL")
                    }
                }
            }

            // Queries with equal simplifyName results once spaces are removed count as duplicates;
            // the first is kept.
            val uniqueQueries = queries
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .distinctBy { MainActivity.simplifyName(it).replace(" ", "") }

            val seenIds = HashSet<Int>()
            val found = ArrayList<LiveStream>()
            // Queries run in order, so streams from earlier queries keep their place and later
            // queries only append unseen ids.
            for (query in uniqueQueries) {
                val ranked = streams.asSequence()
                    .filter { activity.matchesChannel(it, query) }
                    .sortedWith(compareBy<LiveStream>({ activity.streamRank(it) }, { it.name }))
                    .toList()
                for (stream in ranked) {
                    if (seenIds.add(stream.streamId)) {
                        found.add(stream)
                    }
                }
            }

            // Drop streams whose name contains an excluded keyword
            found.filter { stream ->
                val lowerName = stream.name.lowercase(Locale.ROOT)
                // Filtering runs after deduplication, so a removed stream is not replaced by
                // another match.
                activity.excludedKeywords.none { lowerName.contains(it) }
            }
        }

        if (items.isEmpty()) {
            Toast.makeText(activity, "Canais não localizados na sua lista.", Toast.LENGTH_SHORT).show()
            // Any exception from dismiss is ignored.
            try { dialog.dismiss() } catch (_: Exception) {}
            return
        }

        val adapter = LiveStreamAdapter(items, activity, dialog)
        recyclerView.adapter = adapter
        // The 200 ms delay lets focus run after the new adapter is set.
        recyclerView.postDelayed(FocusRunnable(recyclerView, 3), 200)
    }
}
