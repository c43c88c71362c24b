/*
 * Opens a full-screen immersive window, shows a loading dialog and posts MultiTaskRunnable 23 with
 * the saved state. Both back and onDestroy dismiss the dialog, so neither way out leaves it open.
 */
package com.example.unitv.activities

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import app.tasks.MultiTaskRunnable
import com.example.unitv.R
import com.example.unitv.utils.LoadingDialogs

/** Full-screen host for the Star+ section; task 23 adds its fragment into R.id.star_root. */
class StarActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_star)
        LoadingDialogs.show(this, "Star+")
        // Posted so it runs after the layout from setContentView is attached.
        window.decorView.post(MultiTaskRunnable(23, this, savedInstanceState))
        onBackPressedDispatcher.addCallback(this) {
            LoadingDialogs.dismiss(this@StarActivity)
            finish()
        }
    }

    override fun onDestroy() {
        LoadingDialogs.dismiss(this)
        super.onDestroy()
    }
}
