package playback

import androidx.media3.exoplayer.ExoPlayer

/** The player shared by the channel screen's preview and the full-screen player. */
object PlayerHolder {
    var player: ExoPlayer? = null

    fun release() {
        // Release errors are swallowed. The reference is cleared either way, so later callers see
        // null.
        try { player?.release() } catch (e: Exception) { }
        player = null
    }
}
