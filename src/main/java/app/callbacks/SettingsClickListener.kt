/*
 * Handles each settings button with one listener class, choosing the action by clickId. The
 * actions are a reset confirmation, clearing VOD or series history, a PIN change dialog, a
 * background user data reload, a DNS picker and the playlist screen. The dialogs get their button
 * behaviour from separate listener classes, which receive the views and the dialog they act on.
 */
package app.callbacks

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.tasks2.DispatchRunnable
import com.example.unitv.R
import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.activities.SettingsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import v2.DnsCheckedListener
import v2.RowClickListener

class SettingsClickListener(private val activity: SettingsActivity, private val clickId: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (clickId) {
            // Nothing is erased here. The reset runs only from the dialog's positive button.
            0 -> {
                AlertDialog.Builder(activity)
                    .setTitle("Zerar aplicativo")
                    .setMessage("Isso vai apagar todos os dados e sair da conta. Deseja continuar?")
                    .setPositiveButton("Sim", ResetDialogClickListener(activity, 0))
                    .setNegativeButton("Não", DismissDialogListener(0))
                    .create().show()
            }
            1 -> {
                try {
                    // Removes every key in the "vod_resume" preferences. The catch turns a failure
                    // into an error toast instead of a crash.
                    activity.getSharedPreferences("vod_resume", Context.MODE_PRIVATE).edit().clear().apply()
                    Toast.makeText(activity, "VOD: Histórico limpo!", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    Toast.makeText(activity, "Erro ao limpar VOD.", Toast.LENGTH_SHORT).show()
                }
            }
            2 -> {
                try {
                    // Series data is cleared by the activity, and any exception it throws gives
                    // the error toast.
                    activity.clearSeriesData()
                    Toast.makeText(activity, "Séries: Histórico limpo!", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    Toast.makeText(activity, "Erro ao limpar Séries.", Toast.LENGTH_SHORT).show()
                }
            }
            3 -> {
                val dialog = Dialog(activity)
                val dialogView = activity.layoutInflater.inflate(R.layout.dialog_alterar_pin_ajustes, null, false)
                dialog.setContentView(dialogView)
                // The dialog cannot be dismissed by tapping outside or pressing back, so it closes
                // only through its buttons.
                dialog.setCancelable(false)
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                // 380 dp in pixels. For example, at density 2.0 the width is 760 px.
                val width = (380 * activity.resources.displayMetrics.density).toInt()
                dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Clear FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM so the keyboard can open for the inputs
                dialog.window?.clearFlags(131080)
                val etPinAtual = dialogView.findViewById<EditText>(R.id.et_pin_atual)
                val etNovoPin = dialogView.findViewById<EditText>(R.id.et_novo_pin)
                val etConfirmarPin = dialogView.findViewById<EditText>(R.id.et_confirmar_pin)
                val tvPinError = dialogView.findViewById<TextView>(R.id.tv_pin_error)
                val btnCancelar = dialogView.findViewById<Button>(R.id.btn_dialog_cancelar)
                val btnSalvar = dialogView.findViewById<Button>(R.id.btn_dialog_salvar)
                // The activity's input setup helper is applied to all three PIN fields.
                SettingsActivity.setupDnsInput(etPinAtual)
                SettingsActivity.setupDnsInput(etNovoPin)
                SettingsActivity.setupDnsInput(etConfirmarPin)
                // The last field shows a done action on the keyboard instead of next.
                etConfirmarPin.imeOptions = EditorInfo.IME_ACTION_DONE
                btnCancelar.setOnClickListener(DialogDismissListener(dialog, 2))
                // The save handler gets the three fields, the error label and the dialog, so it
                // can check the input, show errors and close the dialog itself.
                btnSalvar.setOnClickListener(
                    PinChangeClickListener(
                        tvPinError,
                        etPinAtual,
                        etNovoPin,
                        etConfirmarPin,
                        activity,
                        dialog
                    )
                )
                dialog.show()
                // Posted to the view so it runs after show has been handled.
                dialogView.post(DispatchRunnable(etPinAtual, 21))
            }
            4 -> {
                // The UI-thread task is queued first, and then userDataLoader runs on the IO
                // dispatcher in a new scope that is not tied to the activity.
                activity.runOnUiThread(DispatchRunnable(activity, 22))
                CoroutineScope(Dispatchers.IO).launch { userDataLoader(activity) }
            }
            5 -> {
                // The dialog's context is cast to SettingsActivity, so it must have been created
                // with this activity.
                val dnsSelectorDialog = activity.dnsSelectorDialog
                val context = dnsSelectorDialog.context as SettingsActivity
                val dnsView = LayoutInflater.from(context).inflate(R.layout.dialog_dns_selector, null, false)
                val radioGroup = dnsView.findViewById<RadioGroup>(R.id.radio_group_dns)
                val rbGoogle = dnsView.findViewById<RadioButton>(R.id.rb_google)
                val rbCloudflare = dnsView.findViewById<RadioButton>(R.id.rb_cloudflare)
                val rbOpenDns = dnsView.findViewById<RadioButton>(R.id.rb_opendns)
                val rbCustom = dnsView.findViewById<RadioButton>(R.id.rb_custom)
                val rowGoogle = dnsView.findViewById<RelativeLayout>(R.id.row_opt_dns_google)
                val rowCloudflare =
                    dnsView.findViewById<RelativeLayout>(R.id.row_opt_dns_cloudflare)
                val rowOpenDns =
                    dnsView.findViewById<RelativeLayout>(R.id.row_opt_dns_opendns)
                val rowCustom = dnsView.findViewById<RelativeLayout>(R.id.row_opt_dns_custom)
                when (dnsSelectorDialog.prefs.getString(
                    dnsSelectorDialog.key,
                    dnsSelectorDialog.defaultDns
                )) {
                    "8.8.8.8" -> radioGroup.check(R.id.rb_google)
                    "1.1.1.1" -> radioGroup.check(R.id.rb_cloudflare)
                    "208.67.222.222" -> radioGroup.check(R.id.rb_opendns)
                    else -> radioGroup.check(R.id.rb_custom)
                }
                val alertDialog = AlertDialog.Builder(
                    context,
                    R.style.Theme_UniTV_Dialog_Fixed
                ).setView(dnsView).create()
                alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                // Each row checks its radio button by index (0 to 3 in row order), so a click
                // anywhere on the row selects it.
                rowGoogle.setOnClickListener(RowClickListener(radioGroup, 0))
                rowCloudflare.setOnClickListener(RowClickListener(radioGroup, 1))
                rowOpenDns.setOnClickListener(RowClickListener(radioGroup, 2))
                rowCustom.setOnClickListener(RowClickListener(radioGroup, 3))
                // The listener is attached only after the initial check, so preselecting the saved
                // value does not trigger a DNS change.
                radioGroup.setOnCheckedChangeListener(DnsCheckedListener(dnsSelectorDialog, alertDialog))
                alertDialog.show()
                // After the dialog is shown, focus moves to the row of the checked option, so
                // keypad navigation starts on the current choice.
                when (radioGroup.checkedRadioButtonId) {
                    R.id.rb_google -> rowGoogle.requestFocus()
                    R.id.rb_cloudflare -> rowCloudflare.requestFocus()
                    R.id.rb_opendns -> rowOpenDns.requestFocus()
                    else -> rowCustom.requestFocus()
                }
            }
            else -> {
                // Any clickId other than 0 to 5 opens the playlist change screen.
                activity.startActivity(Intent(activity, ChangePlaylistActivity::class.java))
            }
        }
    }
}
