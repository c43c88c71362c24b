/*
 * Persists a fresh login so the next start can resume it. The fetched catalogue lists are written
 * to CacheManager with their owner, then put into the in-memory AppSessionStore slots. After that
 * the store is initialized, the credentials and login flag are saved to preferences, and Retrofit
 * is pointed at the new base URL.
 */
package app.callbacks

import android.content.Context
import com.example.unitv.activities.LoginActivity
import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.UserInfo
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.CacheManager

fun saveLoginSession(
        activity: LoginActivity,
        userInfo: UserInfo,
        liveCategories: List<LiveCategory>,
        liveStreams: List<LiveStream>,
        vodCategories: List<VodCategory>,
        vodStreams: List<VodStream>,
        series: List<Series>,
        seriesCategories: List<SeriesCategory>,
        baseUrl: String,
        username: String,
        password: String
    ) {
        val context: Context = activity
        // Disk writes happen first, so the cache already holds these lists and their owner before
        // the session is marked logged in.
        CacheManager.saveUserInfo(context, userInfo)
        CacheManager.saveCategories(context, liveCategories)
        CacheManager.saveStreams(context, liveStreams)
        CacheManager.saveVodCategories(context, vodCategories)
        CacheManager.saveVodStreams(context, vodStreams)
        CacheManager.saveSeries(context, series)
        CacheManager.saveSeriesCategories(context, seriesCategories)
        // The owner entry ties the cached lists to this server and user.
        CacheManager.saveCacheOwner(context, baseUrl, username)
        AppSessionStore.currentUser = userInfo
        // The same slots as fetchAndCacheAll and warmUpFromDisk fill.
        AppSessionStore.liveCategories = liveCategories
        AppSessionStore.liveStreams = liveStreams
        AppSessionStore.vodCategories = vodCategories
        AppSessionStore.vodStreams = vodStreams
        AppSessionStore.series = series
        AppSessionStore.seriesCategories = seriesCategories
        // Any exception from initialize is discarded, so the credentials are still saved and
        // Retrofit is still configured.
        try {
            AppSessionStore.initialize(context)
        } catch (e: Exception) {
        }
        // The password is stored as given, next to the base URL and username. apply writes in the
        // background.
        val prefs = context.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
        prefs.edit()
            .putString("baseUrl", baseUrl)
            .putString("username", username)
            .putString("password", password)
            .putBoolean("isLoggedIn", true)
            .apply()
        // Done last so later requests use the base URL that was just saved.
        RetrofitClient.configureRetrofit(baseUrl)
    }
