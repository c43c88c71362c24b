/*
 * Handles a change of radio choice in the DNS dialog. The three preset ids apply a fixed server at
 * once. Any other id opens a second dialog for a custom address, filled with the saved value, and
 * applies it on Save. Every choice is applied through one CallbackLambda built from the holder's
 * context and preferences.
 */
package v2

import android.widget.EditText
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import app.callbacks.CallbackLambda
import com.example.unitv.R
import com.example.unitv.activities.SettingsActivity

/** Applies the DNS checked in the dialog; "custom" first asks for the address. */
class DnsCheckedListener(private val holder: DnsSelectorDialog, private val dialog: AlertDialog) :
    RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Built once per change and used both by the preset branches and by the custom Save
        // callback.
        val apply = CallbackLambda(3, holder.context, holder.prefs)
        when (checkedId) {
            R.id.rb_google -> apply.invoke("8.8.8.8")
            R.id.rb_cloudflare -> apply.invoke("1.1.1.1")
            R.id.rb_opendns -> apply.invoke("208.67.222.222")
            else -> {
                val input = EditText(holder.context)
                SettingsActivity.setupDnsInput(input)
                // Filled with the DNS saved under holder.key, or defaultDns when nothing is saved.
                input.setText(holder.prefs.getString(holder.key, holder.defaultDns))
                AlertDialog.Builder(holder.context)
                    .setTitle("DNS personalizado")
                    .setView(input)
                    .setPositiveButton("Salvar") { _, _ ->
                        val dns = input.text.toString().trim()
                        // Blank input is ignored, so nothing is applied.
                        if (dns.isNotEmpty()) apply.invoke(dns)
                    }
                    .setNegativeButton("Cancelar", null)
                    .show()
            }
        }
        // The selector closes on every change, even while the custom dialog is still open, because
        // that dialog is built separately on the same context.
        dialog.dismiss()
    }
}
