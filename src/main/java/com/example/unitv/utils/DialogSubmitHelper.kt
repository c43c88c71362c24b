package com.example.unitv.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.text.InputType
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

/** Parental PIN for restricted (adult) channel names; the PIN lives in "parental_pin_prefs" (default 9999). */
object DialogSubmitHelper {
    /** The catalogue's adult rule ([SearchFilters.containsAdultKeyword]) decides. */
    fun isRestricted(name: String?): Boolean = SearchFilters.containsAdultKeyword(name)

    /**
     * The same rule as isRestricted. A null name goes to SearchFilters as it is.
     */
    fun needsPin(name: String?): Boolean = isRestricted(name)

    /** The search results' names for [needsPin] and [showPinDialog]. */
    fun shouldConfirm(name: String?): Boolean = needsPin(name)
    /**
     * Shows the same PIN dialog. onResult gets true only for a matching PIN.
     */
    fun show(activity: Activity, onResult: (Boolean) -> Any?) = showPinDialog(activity, onResult)

    /** Runs [onGranted] once the right PIN is typed; a wrong PIN shows a toast. */
    fun requestPin(activity: Activity, onGranted: () -> Unit) {
        showPinDialog(activity) { ok ->
            if (ok) onGranted() else Toast.makeText(activity, "PIN incorreto. Acesso negado.", Toast.LENGTH_SHORT).show()
        }
    }

    /** Asks for the PIN and hands the result (true when it matches) to [onResult]; Cancel gives false. */
    fun showPinDialog(activity: Activity, onResult: (Boolean) -> Any?) {
        // Numeric password input masks the PIN. IME_ACTION_DONE makes the keyboard's done key
        // reach the editor listener.
        val input = EditText(activity).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            imeOptions = EditorInfo.IME_ACTION_DONE
        }
        val messageView = TextView(activity)
        val box = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(input)
            addView(messageView)
        }
        // The positive button gets a null listener here and its real one after show(). Otherwise
        // the builder would close the dialog even on an empty PIN.
        val dialog = AlertDialog.Builder(activity)
            .setTitle("Digite o PIN")
            .setView(box)
            .setPositiveButton("OK", null)
            .setNegativeButton("Cancelar") { _, _ -> onResult(false) }
            .show()
        // getButton only returns the button once show() has run, so this must follow it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setOnClickListener(DialogSubmitClickListener(input, activity, dialog, onResult, messageView))
        input.setOnEditorActionListener(DialogSubmitEditorListener(input, activity, dialog, onResult, messageView))
    }

    /** OK and the keyboard's done: an empty PIN asks again in [messageView]; else the dialog closes with the check. */
    @JvmStatic
    fun submit(input: EditText, context: Context, dialog: Dialog, onSubmit: (Boolean) -> Any?, messageView: TextView) {
        // Surrounding spaces are ignored, so " 1234 " is checked as "1234".
        val pin = input.text.toString().trim()
        if (pin.isEmpty()) {
            messageView.text = "Digite o PIN"
            return
        }
        // The dialog is dismissed first, so onSubmit runs with it already closed.
        dialog.dismiss()
        onSubmit(checkPin(context, pin))
    }

    /**
     * A missing stored value falls back to the default PIN. The match is exact string equality.
     */
    fun checkPin(context: Context, pin: String): Boolean =
        pin == (context.getSharedPreferences("parental_pin_prefs", Context.MODE_PRIVATE)
            .getString("parental_pin_value", "9999") ?: "9999")
}
