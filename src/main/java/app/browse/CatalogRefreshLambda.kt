package app.browse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the series update off the main thread, then reloads categories only if the fragment still
 * has a view.
 */
internal suspend fun CatalogRefreshLambda(owner: StarFragment) {
    withContext(Dispatchers.IO) { SeriesUpdateCoroutine(owner).run() }

    if (owner.isAdded && owner.view != null) {
        owner.loadCategories(false)
    }
}
