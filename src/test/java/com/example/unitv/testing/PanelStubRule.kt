package com.example.unitv.testing

import android.content.Context
import org.junit.rules.ExternalResource
import panel.PanelStub

/**
 * Starts the panel stand-in (stubs/panel) on 127.0.0.1 for a test and stops it after;
 * saveSession stores the session the app reads ("UnitVPrefs": baseUrl, username, password).
 * Accounts in stubs/panel/panel.json: demo/demo and other/other (active), expired, inactive, blocked.
 */
class PanelStubRule : ExternalResource() {
    lateinit var stub: PanelStub
        private set

    val baseUrl: String get() = stub.baseUrl()

    override fun before() {
        // Port 0 lets the system pick a free port. baseUrl is lateinit and throws if read before
        // before() has run.
        stub = PanelStub.start(0)
    }

    override fun after() {
        stub.stop()
    }

    fun saveSession(context: Context, username: String = "demo", password: String = username) {
        // commit() writes synchronously, so the session is stored before the caller goes on.
        context.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE).edit()
            .putString("baseUrl", baseUrl)
            .putString("username", username)
            .putString("password", password)
            .putBoolean("isLoggedIn", true)
            .commit()
    }
}
