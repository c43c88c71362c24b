package com.example.unitv.activities

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.browse.ChannelListFragment
import app.callbacks.canaisDataLoad
import app.viewmodels.CanaisViewModel
import com.example.unitv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Live TV: hosts ChannelListFragment and loads the cached live categories and channels. */
class CanaisActivity : AppCompatActivity() {

    /**
     * Created lazily on first access through the factory below, and shared with the hosted
     * fragment.
     */
    val viewModel: CanaisViewModel by viewModels()

    // The view model (and ChannelListFragment's activityViewModels) gets this activity's application,
    // not the one the process-wide AndroidViewModelFactory kept from its first use.
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ViewModelProvider.AndroidViewModelFactory(application)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        // Sticky immersive mode: the bars stay hidden, and a swipe shows them only briefly.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        setContentView(R.layout.activity_canais)

        // Only on first creation. After recreation the fragment manager restores the fragment, and
        // replacing it again would create a second instance.
        if (savedInstanceState == null) {
            supportFragmentManager.commit { replace(R.id.fragmentRoot, ChannelListFragment()) }
        }
        // Disk caches are read off the main thread; the view model load then runs on the main thread.
        lifecycleScope.launch(Dispatchers.IO) { canaisDataLoad(this@CanaisActivity) }
    }
}
