/*
 * Plays one movie stream full screen in landscape with a Media3 ExoPlayer and remembers how far
 * playback got. onCreate reads the title, id and file extension from the intent, finishes on a
 * non-positive id, and sets the favorite star from the stored favorite ids. onStart builds or
 * reuses the player, builds the stream URL from saved server settings plus the id and extension,
 * and resumes from the position stored for that id. onStop and onDestroy both store the current
 * position, and onDestroy then releases the player. saveResumePosition relies on onStart having
 * set the movie id as the media item's id.
 */
package com.example.unitv.activities

import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import app.callbacks.FocusChangeStyler
import app.callbacks.SeekOnReadyListener
import app.tasks2.ActionClickListener
import com.example.unitv.R
import com.example.unitv.utils.FavoritesManager
import com.google.common.collect.ImmutableList

class VodPlayerActivity : AppCompatActivity() {

    /**
     * Created in onStart and kept across stop and start; set back to null in onDestroy after
     * release.
     */
    var player: ExoPlayer? = null
    lateinit var playerView: PlayerView
    lateinit var favButton: ImageButton

    /**
     * Starts from whether the id, as a string, is in the stored favorite set.
     */
    var isFavorite = false
    var vodId = -1
    var vodName = "Filme"
    var extension = "mp4"

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // OK/Enter first brings up the hidden controller instead of acting on the player
        if ((event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER) && event.action == KeyEvent.ACTION_DOWN) {
            if (!playerView.isControllerFullyVisible) {
                playerView.showController()
                return true
            }
        }
        // Other keys, key-up events, and OK while the controller is already fully shown go through
        // normal dispatch.
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Hides the status and navigation bars in sticky immersive mode; onResume applies the same
        // flags again when the activity returns.
        window.decorView.systemUiVisibility = (android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                or android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        supportActionBar?.hide()
        // Keeps the screen on and lets the activity show over the lock screen.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        setContentView(R.layout.activity_vod_player)

        playerView = findViewById(R.id.vodPlayerView)
        playerView.keepScreenOn = true

        favButton = findViewById(R.id.vodFavButton)
        favButton.onFocusChangeListener = FocusChangeStyler(3)

        val nameExtra = intent.getStringExtra("extra_vod_name")
        vodName = nameExtra ?: "Filme"
        vodId = intent.getIntExtra("extra_vod_id", -1)
        // A missing extension defaults to mp4, and a leading dot is removed, so ".mkv" becomes
        // "mkv" in the URL suffix.
        var ext = intent.getStringExtra("extra_vod_ext")
        if (ext == null) ext = "mp4"
        extension = ext.removePrefix(".")

        // The default of -1 marks a missing id. Finishing inside onCreate skips onStart, so no
        // player is built for a bad id.
        if (vodId <= 0) {
            Toast.makeText(this, "ID de vídeo inválido.", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        val favSet = FavoritesManager.getFavoriteMovieIds(this)
        // Favorites are kept as strings, so the id is compared in text form.
        isFavorite = favSet.contains(vodId.toString())
        favButton.setImageResource(
            if (isFavorite) android.R.drawable.btn_star_big_on
            else android.R.drawable.btn_star_big_off
        )

        favButton.setOnClickListener(ActionClickListener(this, 11))
    }

    override fun onDestroy() {
        // The position is saved first, while the player still holds its media item.
        saveResumePosition()
        playerView.player = null
        player?.release()
        player = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        window.decorView.systemUiVisibility = (android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                or android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    override fun onStart() {
        super.onStart()

        // Both timeouts are 30 seconds, and redirects may switch between http and https.
        val dataSourceFactory = DefaultHttpDataSource.Factory()
            .setConnectTimeoutMs(30_000)
            .setReadTimeoutMs(30_000)
            .setAllowCrossProtocolRedirects(true)

        val mediaSourceFactory = DefaultMediaSourceFactory(this)
        mediaSourceFactory.setDataSourceFactory(dataSourceFactory)

        // Reusing the player across stop and start avoids a second instance; the media item is
        // still set again on each start.
        if (player == null) {
            val builder = ExoPlayer.Builder(this)
            builder.setMediaSourceFactory(mediaSourceFactory)
            player = builder.build()
        }

        playerView.player = player

        val prefs = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
        // Trimming then adding one slash gives exactly one separator: "base//" becomes "base/",
        // and an empty setting gives just "/".
        val baseUrl = (prefs.getString("baseUrl", "") ?: "").trimEnd('/') + "/"
        val user = prefs.getString("username", "") ?: ""
        val pass = prefs.getString("password", "") ?: ""
        // For id 42 with extension mkv this gives base/movie/user/pass/42.mkv.
        val streamUrl = "${baseUrl}movie/$user/$pass/$vodId.$extension"

        val uri = Uri.parse(streamUrl)
        val metadata = MediaMetadata.Builder().setTitle(vodName).build()
        // The media id is the movie id as text; saveResumePosition parses it back to find the key.
        val mediaItem = MediaItem.Builder()
            .setMediaId(vodId.toString())
            .setUri(uri)
            .setMediaMetadata(metadata)
            .build()

        // Reads key "vod_<id>", with 0 when nothing was saved.
        val savedPosition = getSharedPreferences("vod_resume", MODE_PRIVATE)
            .getLong("vod_$vodId", 0L)

        player?.apply {
            setMediaItems(ImmutableList.of(mediaItem))
            prepare()
            // The listener is added only when a position above zero was saved.
            if (savedPosition > 0L) {
                addListener(SeekOnReadyListener(this, savedPosition))
            }
            playWhenReady = true
        }
    }

    override fun onStop() {
        super.onStop()
        // The position is saved before pausing, while the player still reports it.
        saveResumePosition()
        player?.setPlayWhenReady(false)
        playerView.keepScreenOn = false
    }

    fun saveResumePosition() {
        // Returns without saving if there is no player, no current item, or a media id that isn't
        // numeric.
        val currentPlayer = player ?: return
        val mediaId = currentPlayer.currentMediaItem?.mediaId ?: return
        val movieId = mediaId.toIntOrNull() ?: return

        val position = currentPlayer.currentPosition
        // Media3 reports an unknown duration as a negative constant, which fails the check below
        // and keeps the position. With duration 100000 ms, position 96000 passes the 95000 limit
        // and resets to 0, while 50000 is kept.
        val duration = currentPlayer.duration

        // Almost watched to the end counts as finished, so it starts over next time
        val finalPos = if (duration > 0 && position > duration * 0.95) 0L else position

        // The duration is stored only with a nonzero position and a known duration; otherwise 0 is
        // stored under vod_dur_<id>.
        getSharedPreferences("vod_resume", MODE_PRIVATE).edit()
            .putLong("vod_$movieId", finalPos)
            .putLong("vod_dur_$movieId", if (finalPos <= 0L || duration <= 0L) 0L else duration)
            .apply()
    }
}
