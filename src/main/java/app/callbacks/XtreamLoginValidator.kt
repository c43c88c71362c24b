/*
 * Checks an Xtream-style account against its server and, on success, replaces the locally cached
 * playlist with fresh data. validate fetches the user info and rejects blocked, malformed,
 * inactive or expired accounts. It then downloads the live, VOD and series lists. Only after every
 * fetch has returned does it clear the old cache, save each list through CacheManager and store
 * the login in shared preferences. Any exception ends in false with a warning in the log.
 */
package app.callbacks

import android.content.Context
import android.util.Log
import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.UserApiResponse
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.CacheManager
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.util.Date

class XtreamLoginValidator(
    private val baseUrl: String,
    private val username: String,
    private val password: String,
    private val activity: ChangePlaylistActivity
) {

    suspend fun validate(): Boolean {
        return try {
            val api = RetrofitClient.getApiForUrl(baseUrl)

            val authResp = api.getUserInfo(username, password)
            if (authResp.isSuccessful && authResp.body() != null) {
                val bodyStr = authResp.body()!!.string()

                // The raw text is checked before parsing, so a blocked reply is rejected even when
                // it is not JSON.
                if (bodyStr.contains("User blocked", ignoreCase = true)) {
                    return false
                }
                if (!bodyStr.trim().startsWith("{")) {
                    return false
                }

                val userResponse = try {
                    Gson().fromJson(bodyStr, UserApiResponse::class.java)
                } catch (e: JsonSyntaxException) {
                    return false
                }

                val user = userResponse.userInfo ?: return false
                // A null status also fails this comparison, so only a status equal to Active, in
                // any letter case, passes.
                if (!"Active".equals(user.status, ignoreCase = true)) {
                    return false
                }

                // exp_date is in seconds and Date takes milliseconds: an exp of 60 gives
                // Date(60000), long past, so validation fails. A null exp_date means no expiry
                // check is made.
                val exp = user.exp_date
                if (exp != null) {
                    val expDate = Date(exp * 1000)
                    if (expDate.before(Date())) return false
                }

                val liveCatResp = api.getLiveCategories(username, password)
                // An unsuccessful response has a null body here, so that list is saved as empty
                // and the login does not fail.
                val liveCategories = liveCatResp.body() ?: emptyList()

                val liveStreamsResp = api.getLiveStreams(username, password)
                val liveStreams = liveStreamsResp.body() ?: emptyList()

                val vodCatResp = api.getVodCategories(username, password)
                val vodCategories = vodCatResp.body() ?: emptyList()

                val vodResp = api.getVodStreams(username, password)
                val vodItems = vodResp.body() ?: emptyList()

                val seriesResp = api.getSeries(username, password)
                val seriesItems = seriesResp.body() ?: emptyList()

                // Only a thrown exception falls back to grouping series by categoryId. For
                // example, items in categories 5 and 7 yield two categories, each named from its
                // first item or as "Categoria 5", with parentId -1.
                val seriesCategories: List<SeriesCategory> = runCatching {
                    api.getSeriesCategories(username, password).body() ?: emptyList()
                }.getOrElse {
                    seriesItems.groupBy { it.categoryId }
                        .map { (catId, items) ->
                            SeriesCategory(
                                categoryId = catId,
                                categoryName = items.firstOrNull()?.categoryName ?: "Categoria $catId",
                                parentId = -1
                            )
                        }
                }

                // Nothing is cleared until every fetch above has returned, so a network error
                // before this point leaves the previous cache in place.
                ChangePlaylistActivity.clearCachedPlaylist(activity)
                CacheManager.saveUserInfo(activity, user)
                CacheManager.saveCategories(activity, liveCategories)
                CacheManager.saveStreams(activity, liveStreams)
                CacheManager.saveVodCategories(activity, vodCategories)
                CacheManager.saveVodStreams(activity, vodItems)
                CacheManager.saveSeries(activity, seriesItems)
                CacheManager.saveSeriesCategories(activity, seriesCategories)
                CacheManager.saveCacheOwner(activity, baseUrl, username)
                val prefs = activity.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
                prefs.edit()
                    .putString("baseUrl", baseUrl)
                    .putString("username", username)
                    .putString("password", password)
                    .putBoolean("isLoggedIn", true)
                    .apply()

                // A failure here is ignored. The credentials are already saved, so the result
                // stays true.
                runCatching {
                    RetrofitClient.configureRetrofit(baseUrl)
                }

                return true
            } else {
                false
            }
        } catch (e: Exception) {
            Log.w("ChangeIBO", "Erro validando e salvando XC: ${e.message}")
            false
        }
    }
}
