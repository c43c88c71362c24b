/*
 * Shows the URL list saved in PrefPanel right away. While the screen is resumed, ChangeIboPoller
 * runs in a lifecycle coroutine on the IO dispatcher, and it is cancelled on pause. lastInfoHash
 * holds the hash of the shown model's Gson JSON. applyUrl parses the chosen URL's credentials and
 * checks the account with XtreamLoginValidator off the main thread. On success it stores the URL's
 * index under "playlist_position" and restarts into MainActivity in a fresh task; on failure it
 * shows a message.
 */
package com.example.unitv.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.AppInfoCallback
import app.callbacks.ApplyUrlCoroutine
import app.callbacks.ChangeIboPoller
import app.callbacks.ChangePlaylistClickListener
import app.callbacks.ChangePlaylistUpdater
import app.callbacks.SplashWarmupCoroutine
import app.callbacks.XtreamLoginValidator
import app.tasks.MultiTaskRunnable
import app.ui.catalog.UrlAdapter
import com.example.unitv.R
import com.example.unitv.models.AppInfoModel
import com.example.unitv.utils.AppInfoFetcher
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.PrefPanel
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Playlist screen: the URL list the activation panel gave this device, polled every 3.5 s.
 * Choosing a URL validates that account on its server, saves the session and opens MainActivity.
 */
class ChangePlaylistActivity : AppCompatActivity() {

    /**
     * Null until a model is applied. onCreate sets it only when PrefPanel has a saved one.
     */
    var lastInfoHash: Int? = null
    var appInfo: AppInfoModel? = null
    lateinit var prefPanel: PrefPanel
    private lateinit var adapter: UrlAdapter
    private lateinit var progress: ProgressBar
    private var pollJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_change_playlist)
        prefPanel = PrefPanel(this)
        progress = findViewById(R.id.progressLoading)
        // Each tap launches in the lifecycle scope, so an unfinished URL check is cancelled if the
        // activity is destroyed.
        adapter = UrlAdapter { url -> lifecycleScope.launch { ApplyUrlCoroutine(this@ChangePlaylistActivity, url).run() } }
        val rvUrls = findViewById<RecyclerView>(R.id.rvUrls)
        rvUrls.layoutManager = LinearLayoutManager(this)
        rvUrls.adapter = adapter
        // One listener class serves all three buttons. The second argument picks the action: 0 for
        // change playlist, 1 for login, 2 for support.
        findViewById<Button>(R.id.btnChangePlaylist).setOnClickListener(ChangePlaylistClickListener(this, 0))
        findViewById<Button>(R.id.btnLogin).setOnClickListener(ChangePlaylistClickListener(this, 1))
        findViewById<Button>(R.id.btnSupport).setOnClickListener(ChangePlaylistClickListener(this, 2))
        // The list received last time is shown at once; the polling below refreshes it.
        prefPanel.load()?.let {
            appInfo = it
            lastInfoHash = computeInfoHash(it)
            applyAppInfo(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // A new job is started on every resume and its reference replaces the old one. The poller
        // is given this coroutine's scope, so it stops with the job.
        pollJob = lifecycleScope.launch(Dispatchers.IO) { ChangeIboPoller(this@ChangePlaylistActivity).run(this) }
    }

    override fun onPause() {
        // Cancelling here keeps polling limited to the time the screen is in front.
        pollJob?.cancel()
        super.onPause()
    }

    fun applyAppInfo(info: AppInfoModel) {
        // A model with a null result list shows an empty list.
        adapter.setItems(info.result.orEmpty())
    }

    fun setLoading(loading: Boolean) {
        progress.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /**
     * Same as setLoading, kept under a second name for callers.
     */
    fun showLoading(loading: Boolean) = setLoading(loading)

    companion object {
        // Hashes the full JSON, so a change to any serialized field changes the hash unless two
        // JSON strings collide on the same Int.
        fun computeInfoHash(info: AppInfoModel): Int = Gson().toJson(info).hashCode()

        /** Asks the activation panel again (button "change/refresh"). */
        suspend fun switchPlaylist(activity: ChangePlaylistActivity, showMessages: Boolean) {
            // The updater runs on the main thread before the panel is asked again, so it sees the
            // state before the new reply.
            withContext(Dispatchers.Main) { ChangePlaylistUpdater(activity)(this) }
            checkPlaylistStatus(activity, showMessages)
        }

        suspend fun checkPlaylistStatus(activity: ChangePlaylistActivity, showMessages: Boolean) {
            // Sends the Base64 device id and a "tv" or "mobile" type. AppInfoCallback receives the
            // reply together with showMessages.
            withContext(Dispatchers.IO) {
                AppInfoFetcher.fetchAppInfo(
                    activity,
                    SplashActivity.deviceIdBase64(activity),
                    if (SplashActivity.isTvDevice(activity)) "tv" else "mobile",
                    AppInfoCallback(showMessages, activity)
                )
            }
        }

        suspend fun applyUrl(activity: ChangePlaylistActivity, urlModel: AppInfoModel.UrlModel?) {
            // A null urlModel, or a URL lacking a base URL, username or password, gives null. In
            // that case only an error message is shown and no request is made.
            val creds = SplashWarmupCoroutine.parseCredentials(urlModel?.url)
            if (creds == null) {
                activity.runOnUiThread(MultiTaskRunnable(16, activity, "URL inválida ou sem usuário e senha."))
                return
            }
            withContext(Dispatchers.Main) { activity.setLoading(true) }
            // The account check runs on the IO dispatcher, between the two main-thread loading
            // toggles.
            val ok = withContext(Dispatchers.IO) {
                XtreamLoginValidator(creds.baseUrl, creds.username, creds.password, activity).validate()
            }
            withContext(Dispatchers.Main) {
                activity.setLoading(false)
                if (ok) {
                    // The splash tries this URL first next time.
                    val position = activity.appInfo?.result?.indexOf(urlModel) ?: -1
                    activity.prefPanel.sharedPreferences.edit().putInt("playlist_position", maxOf(position, 0)).apply()
                    val intent = Intent(activity, MainActivity::class.java)
                    // NEW_TASK together with CLEAR_TASK removes this screen and everything below
                    // it, so back from MainActivity does not return here.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    activity.startActivity(intent)
                    activity.finish()
                } else {
                    // This runs directly because the block is already on the main thread. The
                    // invalid-URL case posts through runOnUiThread instead.
                    MultiTaskRunnable(16, activity, "Não foi possível conectar a esta lista.").run()
                }
            }
        }

        fun clearCachedPlaylist(activity: ChangePlaylistActivity) {
            // Delegates to CacheManager.clearCache for this activity's context.
            CacheManager.clearCache(activity)
        }
    }
}
