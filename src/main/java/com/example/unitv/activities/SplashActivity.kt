package com.example.unitv.activities

import android.annotation.SuppressLint
import android.app.UiModeManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.callbacks.SplashNavigator
import app.callbacks.SplashWarmupCoroutine
import app.tasks.MultiTaskRunnable
import com.example.unitv.R
import com.example.unitv.utils.PrefPanel
import kotlinx.coroutines.launch

/**
 * Launcher screen: shows a status line while SplashWarmupCoroutine asks the activation panel,
 * checks the saved account and loads the catalogue, then leaves for MainActivity or, when the
 * panel refuses, for the playlist screen.
 */
class SplashActivity : AppCompatActivity() {

    lateinit var txtStatus: TextView
    lateinit var prefPanel: PrefPanel
    lateinit var sharedPreferences: SharedPreferences
    lateinit var deviceIdBase64: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_splash)
        txtStatus = findViewById(R.id.txtStatus)
        prefPanel = PrefPanel(this)
        sharedPreferences = getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
        // Every lateinit field must be set before the warmup is launched, since it runs against
        // this activity.
        deviceIdBase64 = deviceIdBase64(this)
        lifecycleScope.launch { SplashWarmupCoroutine(this@SplashActivity).run() }
    }

    fun setStatus(msg: String) {
        // Callers may run on a background thread, so the text is set on the UI thread.
        runOnUiThread(MultiTaskRunnable(22, this, msg))
    }

    companion object {
        fun isTvDevice(context: Context): Boolean {
            // Missing service gives false.
            val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager?
            return uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        }

        /** The device id the activation panel knows this device by: ANDROID_ID, Base64 (NO_WRAP). */
        @SuppressLint("HardwareIds")
        fun deviceIdBase64(context: Context): String {
            // A null ANDROID_ID is taken as empty instead of throwing.
            val raw = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
            // NO_WRAP keeps the trailing newline out of the id.
            return Base64.encodeToString(raw.toByteArray(), Base64.NO_WRAP)
        }

        /** Keeps the last status on screen for 2.5 s, then opens the playlist screen. */
        fun scheduleStart(activity: SplashActivity) {
            // Main looper, so the navigator runs on the UI thread whichever thread calls this.
            Handler(Looper.getMainLooper()).postDelayed(SplashNavigator(activity, 0), 2500)
        }
    }
}
