/*
 * Sets up StarActivity by attaching a StarFragment to star_root on a fresh start. It then launches
 * an IO coroutine that builds the "star" provider mini cache on disk when none exists yet. Before
 * the cache is built, each empty AppSessionStore field is filled from CacheManager, so the builder
 * sees the session data.
 */
package app.callbacks

import android.os.Bundle
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import app.browse.StarFragment
import com.example.unitv.R
import com.example.unitv.activities.StarActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StarInitCoroutine(
    private val activity: StarActivity,
    private val savedState: Bundle?
) : suspend () -> Unit {
    override suspend fun invoke() {
        // A non-null savedState means the fragment manager restores the fragment itself, and
        // adding one here would stack a duplicate. A finishing or destroyed activity gets no
        // transaction.
        if (!activity.isFinishing && !activity.isDestroyed && savedState == null) {
            // allowStateLoss lets the commit go ahead even after the activity's state has been
            // saved.
            activity.supportFragmentManager.commit(allowStateLoss = true) { replace(R.id.star_root, StarFragment()) }
        }
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // Monta o mini cache do provedor "star" quando ainda não existe em disco
            if (com.example.unitv.utils.StreamingProviderMiniDiskCache.load(activity, "star") == null) {
                // Each field is filled only when it is empty and only when the cache returns
                // non-null, so data already in memory is never replaced.
                if (com.example.unitv.utils.AppSessionStore.currentUser == null) com.example.unitv.utils.CacheManager.loadUserInfo(activity)?.let { user -> com.example.unitv.utils.AppSessionStore.currentUser = user }
                if (com.example.unitv.utils.AppSessionStore.liveCategories.isNullOrEmpty()) com.example.unitv.utils.CacheManager.loadCategories(activity)?.let { cats -> com.example.unitv.utils.AppSessionStore.liveCategories = cats }
                if (com.example.unitv.utils.AppSessionStore.liveStreams.isEmpty()) com.example.unitv.utils.CacheManager.loadStreams(activity)?.let { streams -> com.example.unitv.utils.AppSessionStore.liveStreams = streams }
                if (com.example.unitv.utils.AppSessionStore.vodCategories.isNullOrEmpty()) com.example.unitv.utils.CacheManager.loadVodCategories(activity)?.let { cats -> com.example.unitv.utils.AppSessionStore.vodCategories = cats }
                if (com.example.unitv.utils.AppSessionStore.seriesCategories.isEmpty()) com.example.unitv.utils.CacheManager.loadSeriesCategories(activity)?.let { cats -> com.example.unitv.utils.AppSessionStore.seriesCategories = cats }
                // This runs after the session fields are filled, so the builder works with
                // whatever the disk caches supplied.
                com.example.unitv.utils.StreamingProviderFastMiniCacheBuilder.ensureMiniCache(activity, "star", listOf("Star+", "Star Plus"), 1000, 1000)
            }
        }
    }
}
