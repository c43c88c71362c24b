/*
 * Full-screen kids screen. Before its fragment appears, it refills the shared AppSessionStore from
 * CacheManager for each list that is still empty, asks the CanaisViewModel to load its kids list,
 * and hosts a KidsFragment in R.id.container. The three public load methods read cached VOD
 * categories, series and VOD streams straight from CacheManager and leave the store untouched.
 * Back hides this activity's loading dialog before finishing.
 */
package com.example.unitv.activities

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.commit
import app.browse.KidsFragment
import com.example.unitv.R
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.LoadingDialogs
import app.viewmodels.CanaisViewModel

class KidsActivity : AppCompatActivity() {

    /**
     * Created through viewModels(), so it is scoped to this activity and the same instance
     * outlives configuration changes.
     */
    private val viewModel: CanaisViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()
        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        )
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_recycler)

        // Each store slot is refilled only when it is empty, and only with a non-null cache
        // result. Data already in memory therefore wins over the cache, and a cache miss leaves
        // the slot as it was.
        if (AppSessionStore.currentUser == null) {
            CacheManager.loadUserInfo(this)?.let { AppSessionStore.currentUser = it }
        }
        if (AppSessionStore.liveCategories.isNullOrEmpty()) {
            CacheManager.loadCategories(this)?.let { AppSessionStore.liveCategories = it }
        }
        if (AppSessionStore.liveStreams.isEmpty()) {
            CacheManager.loadStreams(this)?.let { AppSessionStore.liveStreams = it }
        }
        if (AppSessionStore.vodCategories.isNullOrEmpty()) {
            CacheManager.loadVodCategories(this)?.let { AppSessionStore.vodCategories = it }
        }
        if (AppSessionStore.vodStreams.isNullOrEmpty()) {
            CacheManager.loadVodStreams(this)?.let { AppSessionStore.vodStreams = it }
        }
        if (AppSessionStore.seriesCategories.isEmpty()) {
            CacheManager.loadSeriesCategories(this)?.let { AppSessionStore.seriesCategories = it }
        }
        if (AppSessionStore.series.isNullOrEmpty()) {
            CacheManager.loadSeries(this)?.let { AppSessionStore.series = it }
        }
        // Runs after the refill above, so it sees whatever the store held once the cache was
        // applied.
        viewModel.carregarListaKids()

        // On recreation the fragment manager restores the existing KidsFragment, so replacing only
        // on first creation keeps a second copy off the stack.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                replace(R.id.container, KidsFragment())
            }
        }

        onBackPressedDispatcher.addCallback(this) {
            LoadingDialogs.hide(this@KidsActivity)
            finish()
        }
    }

    fun loadCategories() = CacheManager.loadVodCategories(this)

    fun loadSeries() = CacheManager.loadSeries(this)

    fun loadStreams() = CacheManager.loadVodStreams(this)

    override fun onDestroy() {
        // Acessa o registro de diálogos (garante a inicialização da classe)
        LoadingDialogs.dialogs
        super.onDestroy()
    }
}
