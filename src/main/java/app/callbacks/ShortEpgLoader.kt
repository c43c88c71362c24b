/*
 * Loads the short EPG for one live stream into the player and falls back to XMLTV when that fails.
 * On success, the listings go to the player, and the info overlay is redrawn if it is showing. On
 * HTTP 403 or any exception, PlayerActivity.fetchXmltv is tried, and the overlay is redrawn only
 * when it returns true. Other HTTP errors are only logged.
 */
package app.callbacks

import android.util.Log
import com.example.unitv.activities.PlayerActivity
import com.example.unitv.models.LiveStream

class ShortEpgLoader(
    private val username: String,
    private val password: String,
    private val streamId: Int,
    private val playerActivity: PlayerActivity,
    private val liveStream: LiveStream
) {
    suspend fun load() {
        try {
            val response = com.example.unitv.network.RetrofitClient.apiService.getShortEpg(username, password, streamId = streamId, limit = 4)
            if (response.isSuccessful) {
                val epg = response.body()
                // The body may be null, in which case null listings are passed on.
                playerActivity.updateEpgListings(epg?.epgListings)
                if (playerActivity.isInfoOverlayVisible()) {
                    playerActivity.refreshInfoOverlay()
                }
            } else {
                val code = response.code()
                Log.w(playerActivity.tag, "EPG_DEBUG: falha HTTP code=$code")
                // Only 403 leads to the XMLTV fallback; other failure codes end here.
                if (code == 403) {
                    if (PlayerActivity.fetchXmltv(playerActivity, username, password, liveStream)) {
                        if (playerActivity.isInfoOverlayVisible()) {
                            playerActivity.refreshInfoOverlay()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // This catch also covers a fetchXmltv call that throws inside the 403 branch, so in
            // that case XMLTV is tried a second time.
            Log.e(playerActivity.tag, "EPG_DEBUG: erro ${e.message}")
            try {
                if (PlayerActivity.fetchXmltv(playerActivity, username, password, liveStream)) {
                    if (playerActivity.isInfoOverlayVisible()) {
                        playerActivity.refreshInfoOverlay()
                    }
                }
            } catch (ignored: Exception) {
                // A failing fallback is ignored
            }
        }
    }
}
