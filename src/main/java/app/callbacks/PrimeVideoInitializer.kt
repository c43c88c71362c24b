/*
 * On a fresh start, puts the Prime Video fragment into the container, then starts cache warming on
 * the IO dispatcher.
 */
package app.callbacks

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.example.unitv.R
import com.example.unitv.activities.PrimeVideoActivity
import app.browse.PrimeVideoFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PrimeVideoInitializer(
    private val activity: PrimeVideoActivity,
    private val savedInstanceState: Bundle?
) {
    suspend fun `invoke`() {
        // Skipped when the activity is closing or restoring, because a recreated activity gets its
        // fragment back from saved state.
        if (!activity.isFinishing && !activity.isDestroyed && savedInstanceState == null) {
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.container, PrimeVideoFragment())
                .commitAllowingStateLoss()
        }
        // This is not awaited, so the fragment can appear before the cache is ready.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            PrimeVideoCacheWarmer(activity).`invoke`()
        }
    }
}
