package com.example.unitv.activities

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.commit
import app.browse.FilmesFragment
import com.example.unitv.R

/**
 * Hosts FilmesFragment in the shared browse container.
 */
class FilmesActivity : AppCompatActivity() {

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)

        // Modo fullscreen
        supportActionBar?.hide()
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_app)

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and replacing again would duplicate work.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                replace(
                    R.id.mainBrowseFragment,
                    FilmesFragment()
                )
            }
        }
    }
}
