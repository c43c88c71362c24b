package app.browse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the cache load off the main thread, then reloads categories only if the fragment still
 * has a view.
 */
internal suspend fun prepareStarCatalog(owner: StarFragment) {
    withContext(Dispatchers.IO) { StarCacheLoader(owner).run() }

    if (owner.isAdded && owner.view != null) {
        owner.loadCategories(false)
    }
}
