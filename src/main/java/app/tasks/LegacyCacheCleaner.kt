package app.tasks

import android.content.Context

/** Removes the old "AppCache" preferences that the file cache replaced (API 24+). */
object LegacyCacheCleaner {
    fun deleteLegacyPrefs(context: Context) {
        // The returned flag is ignored, so a delete that fails goes unnoticed.
        context.deleteSharedPreferences("AppCache")
    }
}
