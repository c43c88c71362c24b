package app.callbacks

import com.example.unitv.activities.PlayerActivity

class PlayerEpgContinuation(private val activity: PlayerActivity) {
    private var result: Any? = null

    suspend fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // All stream arguments are null, so the fallback gets no stream, channel or live stream to
        // work with.
        return PlayerActivity.loadEpgFallback(activity, null, null, null)
    }
}
