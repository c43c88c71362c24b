package app.browse

import androidx.lifecycle.lifecycleScope
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import kotlinx.coroutines.launch

/**
 * One handler type for three callbacks picked by mode: 0 search text, 1 series click, other VOD
 * click; each casts its argument to the expected type.
 */
class ResultClickHandler(val mode: Int, val fragment: ParamountFragment) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                val s = p1 as String
                val j1 = fragment
                j1.searchQuery = s
                // A running catalog job is cancelled so results from an older query never replace
                // the new one.
                j1.catalogJob?.cancel()
                j1.statusView?.show("Aplicando filtro de busca…")
                // The filter task gets the current query and item lists captured at this moment.
                j1.catalogJob = j1.lifecycleScope.launch(
                    block = { MixedRefreshTask(j1.searchQuery, j1, j1.seriesItems, j1.vodItems).run() }
                )
                return Unit
            }
            1 -> {
                val series = p1 as Series
                app.tasks.DebugLogger.log("Clique na série Paramount: ", series.name, "ParamountFragment")
                val j1 = fragment
                val intent = android.content.Intent(j1.requireContext(), com.example.unitv.activities.InfoSeriesActivity::class.java)
                // The series is passed whole as an extra, so the model must be parcelable or
                // serializable.
                intent.putExtra("serie", series)
                j1.startActivity(intent)
                return Unit
            }
            else -> {
                val vod = p1 as VodStream
                app.tasks.DebugLogger.log("Clique no conteúdo Paramount (VOD): ", vod.name, "ParamountFragment")
                val j1 = fragment
                val intent = android.content.Intent(j1.requireContext(), com.example.unitv.activities.VodPlayerActivity::class.java)
                // The player activity receives name, id and container extension separately instead
                // of the model.
                intent.putExtra("extra_vod_name", vod.name)
                intent.putExtra("extra_vod_id", vod.streamId)
                intent.putExtra("extra_vod_ext", vod.containerExtension)
                j1.startActivity(intent)
                return Unit
            }
        }
    }
}
