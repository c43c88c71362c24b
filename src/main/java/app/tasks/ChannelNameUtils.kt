package app.tasks

import com.example.unitv.activities.PlayerActivity

/**
 * The app's channel-name helper. The base name groups the quality variants of one channel, as the
 * player groups them.
 */
object ChannelNameUtils {
    /**
     * Delegates to the player's rule, so both group channels the same way.
     */
    fun baseChannelName(name: String): String = PlayerActivity.normalizeName(name)
}
