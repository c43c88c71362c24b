/*
 * Implements ParamountFragment's search and click callbacks as one function object, with mode
 * choosing the role. Mode 0 takes a query string, mode 1 takes a Series and any other mode takes a
 * VodStream. A value of another type fails the cast with ClassCastException.
 */
package app.browse

import androidx.lifecycle.lifecycleScope
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import kotlinx.coroutines.launch

class ParamountClickHandler(val mode: Int, val fragment: ParamountFragment) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                val query = value as String
                fragment.searchQuery = query
                // The running catalog job is cancelled first so that only the refresh for the
                // latest query keeps running. The new task gets the fragment's current seriesItems
                // and vodItems.
                fragment.catalogJob?.cancel()
                fragment.statusView?.show("Aplicando filtro de busca…")
                fragment.catalogJob = fragment.lifecycleScope.launch(
                    block = { MixedRefreshTask(fragment.searchQuery, fragment, fragment.seriesItems, fragment.vodItems).run() }
                )
                return Unit
            }
            1 -> {
                val series = value as Series
                app.tasks.DebugLogger.log("Clique na série Paramount: ", series.name, "ParamountFragment")
                val intent = android.content.Intent(fragment.requireContext(), com.example.unitv.activities.InfoSeriesActivity::class.java)
                // The whole series goes to InfoSeriesActivity under "serie", while the movie path
                // passes only the name, stream id and container extension.
                intent.putExtra("serie", series)
                fragment.startActivity(intent)
                return Unit
            }
            else -> {
                val vod = value as VodStream
                app.tasks.DebugLogger.log("Clique no conteúdo Paramount (VOD): ", vod.name, "ParamountFragment")
                val intent = android.content.Intent(fragment.requireContext(), com.example.unitv.activities.VodPlayerActivity::class.java)
                intent.putExtra("extra_vod_name", vod.name)
                intent.putExtra("extra_vod_id", vod.streamId)
                intent.putExtra("extra_vod_ext", vod.containerExtension)
                fragment.startActivity(intent)
                return Unit
            }
        }
    }
}
