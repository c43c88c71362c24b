package app.browse

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import kotlinx.coroutines.launch

/**
 * The Netflix page's callbacks, chosen by mode: 0 the search text, 1 a series click, 2 a movie
 * click (ContentAdapter mode 1 hands series to its first callback and movies to its second).
 */
class NetflixFragmentHandler(private val mode: Int, private val fragment: NetflixFragment) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                fragment.searchQuery = value as String
                fragment.searchJob?.cancel()
                fragment.statusView?.setMessage("Aplicando filtro de busca…")
                fragment.searchJob = fragment.lifecycleScope.launch { NetflixRefreshCoroutine(fragment).run() }
            }
            1 -> {
                val intent = Intent(fragment.requireContext(), InfoSeriesActivity::class.java)
                intent.putExtra("serie", value as Series)
                fragment.startActivity(intent)
            }
            else -> {
                val vod = value as VodStream
                val intent = Intent(fragment.requireContext(), VodPlayerActivity::class.java)
                intent.putExtra("extra_vod_name", vod.name)
                intent.putExtra("extra_vod_id", vod.streamId)
                intent.putExtra("extra_vod_ext", vod.containerExtension)
                fragment.startActivity(intent)
            }
        }
    }
}
