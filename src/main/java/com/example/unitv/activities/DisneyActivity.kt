/*
 * Shows a full-screen screen with no action bar using the shared app layout, opens a loading
 * dialog labelled Disney+, and queues MultiTaskRunnable task 17 with this activity and its saved
 * state. Back presses go to BackPressCallback with argument 1. The dialog is dismissed when the
 * activity is destroyed.
 */
package com.example.unitv.activities

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import app.common.BackPressCallback
import app.tasks.MultiTaskRunnable
import app.viewmodels.CanaisViewModel
import com.example.unitv.R
import com.example.unitv.utils.LoadingDialogs

class DisneyActivity : AppCompatActivity() {

    private val viewModel: CanaisViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_app)

        LoadingDialogs.show(
            this,
            "Disney+"
        )

        // View.post runs the task on the main thread after onCreate returns and the window is
        // attached, so the layout and the dialog above already exist when it starts.
        window.decorView.post(
            MultiTaskRunnable(
                taskId = 17,
                target = this,
                payload = savedInstanceState
            )
        )

        onBackPressedDispatcher.addCallback(
            this,
            BackPressCallback(this, 1)
        )
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so the dialog is closed while the activity is still
        // alive.
        LoadingDialogs.dismiss(this)
        super.onDestroy()
    }
}
