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

/**
 * Same flow as the Disney+ screen, with task type 18 and back-press mode 2 instead.
 */
class GloboplayActivity : AppCompatActivity() {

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
            "Globoplay"
        )

        // Runs after onCreate returns so the loading dialog is already visible.
        window.decorView.post(
            MultiTaskRunnable(
                taskId = 18,
                target = this,
                payload = savedInstanceState
            )
        )

        onBackPressedDispatcher.addCallback(
            this,
            BackPressCallback(this, 2)
        )
    }

    /**
     * The dialog is dismissed first to avoid a window leaked from a destroyed activity.
     */
    override fun onDestroy() {
        LoadingDialogs.dismiss(this)
        super.onDestroy()
    }
}
