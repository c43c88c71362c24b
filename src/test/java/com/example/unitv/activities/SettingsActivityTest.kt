/*
 * Exercises the settings screen: resetting the app, changing the parental PIN, reloading lists
 * from the panel and choosing a DNS for the VPN tunnel. A fresh SettingsActivity is built before
 * each test; tests that need a session save it after the activity exists, so the screen reads the
 * session when the button is clicked. Dialogs are reached through ShadowDialog's latest dialog and
 * their buttons clicked directly.
 */
package com.example.unitv.activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.example.unitv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import com.example.unitv.testing.PanelStubRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import v2.VpnTunnelService

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @get:Rule val panel = PanelStubRule()
    private val base get() = panel.baseUrl
    /**
     * Rebuilt in start() for each test, so no dialog or result carries over.
     */
    private lateinit var settings: SettingsActivity

    @Before fun start() {
        settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    }

    /**
     * The preferences file that holds the session and the DNS choice.
     */
    private fun prefs() = settings.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)

    /**
     * The session is saved first so that the null baseUrl after the reset proves it was cleared;
     * the idle runs the work posted by the confirm button before the checks.
     */
    @Test
    fun resetClearsTheSessionAndRestartsAtTheSplash() {
        panel.saveSession(settings)
        settings.findViewById<View>(R.id.btnResetApp).performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(prefs().getString("baseUrl", null))
        assertEquals(SplashActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }

    /**
     * The first save has new PIN 1234 and confirmation 4321, so the dialog reports the mismatch
     * and stays open; after the confirmation is corrected, the second save writes 1234 to
     * parental_pin_prefs.
     */
    @Test
    fun pinChangeReportsAMismatchThenSavesTheNewPin() {
        settings.findViewById<View>(R.id.btnChangePin).performClick()
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        fun type(id: Int, text: String) = dialog.findViewById<EditText>(id).setText(text)
        type(R.id.et_pin_atual, "9999"); type(R.id.et_novo_pin, "1234"); type(R.id.et_confirmar_pin, "4321")
        dialog.findViewById<View>(R.id.btn_dialog_salvar).performClick()
        assertEquals("Confirmação não confere.", dialog.findViewById<TextView>(R.id.tv_pin_error).text.toString())
        type(R.id.et_confirmar_pin, "1234")
        dialog.findViewById<View>(R.id.btn_dialog_salvar).performClick()
        assertEquals("1234", settings.getSharedPreferences("parental_pin_prefs", 0).getString("parental_pin_value", null))
    }

    /**
     * Success is signalled by the toast, and the screen's dialog field is null once the loading
     * dialog is gone.
     */
    @Test
    fun reloadListsDownloadsFromThePanelBehindTheLoadingDialog() {
        panel.saveSession(settings)
        settings.findViewById<View>(R.id.btnReloadLists).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Listas atualizadas com sucesso!", ShadowToast.getTextOfLatestToast())
        assertNull(settings.dialog)
    }

    @Test
    fun choosingADnsStartsTheVpnAndTheDefaultStopsIt() {
        settings.findViewById<View>(R.id.btnDns).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.row_opt_dns_cloudflare)!!.performClick()
        val grant = shadowOf(settings).nextStartedActivityForResult
        shadowOf(settings).receiveResult(grant.intent, Activity.RESULT_OK, null)
        val started = shadowOf(settings).nextStartedService
        assertEquals(VpnTunnelService::class.java.name, started.component!!.className)
        assertEquals("1.1.1.1", started.getStringExtra(VpnTunnelService.EXTRA_DNS))
        assertEquals("1.1.1.1", prefs().getString(settings.dnsPrefKey, null))

        // Picking Google, which the test name treats as the default, stops the tunnel service
        // instead and saves 8.8.8.8.
        settings.findViewById<View>(R.id.btnDns).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.row_opt_dns_google)!!.performClick()
        assertEquals(VpnTunnelService::class.java.name, shadowOf(settings).nextStoppedService.component!!.className)
        assertEquals("8.8.8.8", prefs().getString(settings.dnsPrefKey, null))
    }
}
