package app.browse

import androidx.lifecycle.lifecycleScope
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
            1 -> fragment.openSeriesInfo(value)
            else -> fragment.playMovie(value)
        }
    }
}
