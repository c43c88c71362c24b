package app.browse

import android.content.Context
import android.content.SharedPreferences

/**
 * Per provider and kind ("vod", "tv", "series"), where the next mini-cache chunk starts: kept in
 * the prefs file "preload_progress" as "<provider>_<kind>_<field>".
 */
object PreloadProgressStore {

    data class Cursor(val offset: Int, val limit: Int, val lastReturned: Int, val exhausted: Boolean)

    private var prefs: SharedPreferences? = null

    fun init(ctx: Context) {
        if (prefs == null) prefs = ctx.applicationContext.getSharedPreferences("preload_progress", Context.MODE_PRIVATE)
    }

    fun getCursor(ctx: Context, provider: String, kind: String): Cursor {
        init(ctx)
        val store = prefs!!
        val key = "${provider}_${kind}_"
        return Cursor(store.getInt(key + "offset", 0), store.getInt(key + "limit", 0), store.getInt(key + "returned", 0), store.getBoolean(key + "exhausted", false))
    }

    fun saveCursor(ctx: Context, provider: String, kind: String, offset: Int, limit: Int, lastReturned: Int, exhausted: Boolean) {
        init(ctx)
        val key = "${provider}_${kind}_"
        prefs!!.edit().putInt(key + "offset", offset).putInt(key + "limit", limit)
            .putInt(key + "returned", lastReturned).putBoolean(key + "exhausted", exhausted).apply()
    }
}
