/*
 * Full-screen host for one service catalog. It shows a loading dialog titled with the service
 * name, then, on first creation only, builds a MultiTaskRunnable with the number 21 and this
 * activity and runs it. Back and onDestroy both hide the dialog, so it does not stay up after the
 * activity goes.
 */
package com.example.unitv.activities

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.commit
import app.tasks.MultiTaskRunnable
import com.example.unitv.R
import com.example.unitv.utils.LoadingDialogs
import app.viewmodels.CanaisViewModel

class PrimeVideoActivity : AppCompatActivity() {

    @Suppress("unused") 
    private val viewModel = CanaisViewModel::class

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()
        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            )
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_recycler)

        LoadingDialogs.show(this, "Prime Video")

        // Posting to the decor view runs the task on the main thread after onCreate returns and
        // the content view is set. run() executes it right there, not on a new thread. Inside the
        // branch, savedInstanceState is always null.
        window.decorView.post {
            if (savedInstanceState == null) {
                MultiTaskRunnable(21, this, savedInstanceState).run()
                supportFragmentManager.commit {
                }
            }
        }

        onBackPressedDispatcher.addCallback(this) {
            LoadingDialogs.hide(this@PrimeVideoActivity)
            finish()
        }
    }

    override fun onDestroy() {
        LoadingDialogs.hide(this)
        super.onDestroy()
    }
}
