/*
 * Fetches XMLTV EPG data for one stream with the stored credentials and returns whatever
 * PlayerActivity.fetchXmltv yields. The argument passed in is kept in a field first.
 */
package app.callbacks

import com.example.unitv.activities.PlayerActivity
import com.example.unitv.models.LiveStream

class PlayerEpgContinuation(
    private val activity: PlayerActivity,
    private val username: String,
    private val password: String,
    private val stream: LiveStream
) {
    private var result: Any? = null

    suspend fun invokeSuspend(result: Any?): Any? {
        this.result = result
        return PlayerActivity.fetchXmltv(activity, username, password, stream)
    }
}
