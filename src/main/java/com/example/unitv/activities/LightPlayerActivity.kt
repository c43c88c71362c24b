/*
 * Plays one stream full screen with Media3 ExoPlayer, using a main URL and an optional fallback
 * from the intent extras EXTRA_URL and EXTRA_FALLBACK. playUrl is the one place a player is built.
 * onCreate and onRestart call it, and the shared listener calls it again to switch to the
 * fallback. The listener drives the buffering spinner, and on a playback error it either retries
 * with the fallback or shows a toast and closes the activity. The screen is kept on while the
 * activity shows.
 */
package com.example.unitv.activities

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.PlaybackException
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.ui.PlayerView
import com.example.unitv.R

class LightPlayerActivity : AppCompatActivity() {

    private lateinit var playerView: PlayerView
    private lateinit var progressBar: ProgressBar

    private var player: ExoPlayer? = null
    private var url: String? = null
    private var fallbackUrl: String? = null
    private var started = false

    /**
     * One listener instance is attached to each player that playUrl builds, so its callbacks
     * follow whichever player is current.
     */
    private val playerListener = object : Player.Listener {

        // The spinner shows only in STATE_BUFFERING and is hidden for idle, ready and ended.
        override fun onPlaybackStateChanged(state: Int) {
            progressBar.visibility =
                if (state == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) started = true
        }

        // Falls back at most once, because url is set to the fallback before replaying. Example:
        // with url A and fallback B, an error on A sets url to B and plays B. A later error on B
        // finds fallback == url, so the toast shows and the activity finishes. A fallback that is
        // missing, empty or equal to the main URL finishes on the first error.
        override fun onPlayerError(error: PlaybackException) {
            val fallback = fallbackUrl
            if (!fallback.isNullOrEmpty() && fallback != url) {
                url = fallback
                playUrl(fallback)
            } else {
                Toast.makeText(
                    this@LightPlayerActivity,
                    "Erro no player",
                    Toast.LENGTH_SHORT
                ).show()
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_light_player)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            )

        playerView = findViewById(R.id.playerView)
        progressBar = findViewById(R.id.progressBar)

        // Either extra may be absent, and playUrl handles a null url by finishing.
        url = intent.getStringExtra("EXTRA_URL")
        fallbackUrl = intent.getStringExtra("EXTRA_FALLBACK")

        playUrl(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.release()
    }

    /**
     * onStop calls release() and drops the reference, so the call in onDestroy only reaches a player
     * when onStop has not run first.
     */
    override fun onStop() {
        super.onStop()
        player?.release()
        player = null
    }

    /** onStop released the player, so playback starts again from the current url. */
    override fun onRestart() {
        super.onRestart()
        playUrl(url)
    }

    /**
     * A null or empty target closes the activity with a toast, and no player is created.
     */
    private fun playUrl(target: String?) {
        if (target.isNullOrEmpty()) {
            Toast.makeText(this, "URL inválida", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // The old player (and its listener) goes before a new one is built.
        player?.release()
        player = null

        @Suppress("DEPRECATION")
        val newPlayer = ExoPlayer.Builder(this).build()

        playerView.player = newPlayer
        newPlayer.addListener(playerListener)

        // Cross-protocol redirects are allowed, so an http URL that redirects to https (or back)
        // is still followed. Every request carries the fixed user agent.
        val dataSourceFactory = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
            .setUserAgent("UniTV_FastPlayer")

        val mediaItem = MediaItem.fromUri(Uri.parse(target))

        // Any URL containing ".m3u8", even inside a query string, goes through HLS; every other
        // URL goes through the progressive source with the default extractors.
        val mediaSource: MediaSource = when {
            target.contains(".m3u8") -> {
                HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
            }
            else -> {
                val extractors = DefaultExtractorsFactory()
                ProgressiveMediaSource.Factory(dataSourceFactory, extractors).createMediaSource(mediaItem)
            }
        }

        val sources = listOf(mediaSource)
        newPlayer.setMediaSources(sources)
        newPlayer.prepare()

        // Playback starts on its own as soon as prepare has buffered enough.
        newPlayer.setPlayWhenReady(true)

        player = newPlayer
    }
}
