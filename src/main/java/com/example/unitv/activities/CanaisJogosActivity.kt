/*
 * Loads the session's live channels, reading the disk cache only when the session has none, and
 * sorts them with StreamComparator mode 1. It registers ChannelPlayerBridge on the game page under
 * the name "Android". A click on a listed channel builds its stream address from the saved
 * session. It then starts LightPlayerActivity with an HLS address and a TS address for the same
 * stream.
 */
package com.example.unitv.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ChannelPlayerBridge
import app.sort.StreamComparator
import app.ui.catalog.LiveListAdapter
import com.example.unitv.R
import com.example.unitv.models.LiveStream
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.CacheManager

/**
 * Channels for a game: a web page (extra "url") whose script calls play(name) through the
 * "Android" bridge; the matching live channels are listed, grouped by variant, and a click plays
 * one in the quick player.
 */
class CanaisJogosActivity : AppCompatActivity() {

    companion object {
        /** Ranks a channel name by its quality tier (HEVC, FHD, HD, SD). */
        fun sortKey(activity: CanaisJogosActivity, name: String): Int = PlayerActivity.qualityOf(name).ordinal
    }

    val logTag = "CanaisJogos"
    var streams: List<LiveStream> = emptyList()
    lateinit var canalAdapter: LiveListAdapter
    lateinit var rvCanais: RecyclerView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_canais_jogos)

        // The cache is read only when the session holds no channels, so channels already in the
        // session are reused as they are.
        if (AppSessionStore.liveStreams.isEmpty()) {
            CacheManager.loadStreams(this)?.let { AppSessionStore.liveStreams = it }
        }
        streams = AppSessionStore.liveStreams.sortedWith(StreamComparator(this, 1))

        rvCanais = findViewById(R.id.rvCanais)
        // A row click plays the first stream of the clicked group.
        canalAdapter = LiveListAdapter { channel -> play(channel.streams.first()) }
        rvCanais.layoutManager = LinearLayoutManager(this)
        rvCanais.adapter = canalAdapter

        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        // This is registered before loadUrl, because WebView exposes an added interface only to
        // pages loaded after the call.
        webView.addJavascriptInterface(ChannelPlayerBridge(this), "Android")
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }

    private fun play(stream: LiveStream) {
        val prefs = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
        val uri = Uri.parse(prefs.getString("baseUrl", "").orEmpty())
        val base = "${uri.scheme ?: "http"}://${uri.authority.orEmpty()}/live/" +
                "${prefs.getString("username", "")}/${prefs.getString("password", "")}/${stream.streamId}"
        // The same base is sent twice, once with ".m3u8" under EXTRA_URL and once with ".ts" under
        // EXTRA_FALLBACK.
        startActivity(
            Intent(this, LightPlayerActivity::class.java)
                .putExtra("EXTRA_URL", "$base.m3u8")
                .putExtra("EXTRA_FALLBACK", "$base.ts")
                .putExtra("EXTRA_NAME", stream.name)
        )
    }
}
