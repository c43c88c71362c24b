/*
 * Lays out seven settings rows and hands each click to SettingsClickListener with the row's index,
 * from 0 for reset to 6 for the playlist change. A DNS choice that waits for the VPN permission
 * result is held in pendingDns. When the result for request code 4101 arrives, onActivityResult
 * passes the server to startVpn, which saves it under dns_server in UnitVPrefs and starts
 * VpnTunnelService with it.
 */
package com.example.unitv.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.SettingsClickListener
import com.example.unitv.R
import v2.DnsSelectorDialog
import v2.VpnTunnelService

/** Settings: reset, history, parental PIN, list reload, DNS (through the app's VPN) and playlist. */
class SettingsActivity : AppCompatActivity() {

    var dialog: Dialog? = null
    val defaultDns = "8.8.8.8"
    val dnsPrefKey = "dns_server"
    var pendingDns: String? = null
    val vpnRequestCode = 4101
    lateinit var dnsSelectorDialog: DnsSelectorDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_settings)
        // The dialog gets the same preferences file, key and default that startVpn and the
        // activity use.
        dnsSelectorDialog = DnsSelectorDialog(this, getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE), dnsPrefKey, defaultDns)
        val rows = intArrayOf(
            R.id.btnResetApp, R.id.btnClearVod, R.id.btnClearSeries, R.id.btnChangePin,
            R.id.btnReloadLists, R.id.btnDns, R.id.btnChangePlaylist
        )
        rows.forEachIndexed { i, id -> findViewById<View>(id).setOnClickListener(SettingsClickListener(this, i)) }
    }

    /**
     * Clears both series stores completely; apply writes to disk asynchronously.
     */
    fun clearSeriesData() {
        getSharedPreferences("series_resume", Context.MODE_PRIVATE).edit().clear().apply()
        getSharedPreferences("series_continue", Context.MODE_PRIVATE).edit().clear().apply()
    }

    fun startVpn(dns: String) {
        // Saved under the key DnsSelectorDialog was given, before the service starts.
        getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE).edit().putString(dnsPrefKey, dns).apply()
        startService(Intent(this, VpnTunnelService::class.java).putExtra(VpnTunnelService.EXTRA_DNS, dns))
        Toast.makeText(this, "VPN ativada: DNS $dns", Toast.LENGTH_SHORT).show()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == vpnRequestCode) {
            val dns = pendingDns
            // Cleared before the result is checked, so a refusal or a repeated result never starts
            // the VPN with an old server.
            pendingDns = null
            if (resultCode == RESULT_OK && dns != null) startVpn(dns)
        }
    }

    companion object {
        /** Text field set up for a D-pad: focusable, one line, the whole text selected on focus. */
        fun setupDnsInput(input: EditText) {
            input.isFocusable = true
            input.isFocusableInTouchMode = true
            input.setSingleLine(true)
            input.setSelectAllOnFocus(true)
            input.imeOptions = EditorInfo.IME_ACTION_NEXT
            // Only TYPE_NULL is replaced by plain text; any input type already set is kept.
            if (input.inputType == InputType.TYPE_NULL) input.inputType = InputType.TYPE_CLASS_TEXT
        }
    }
}
