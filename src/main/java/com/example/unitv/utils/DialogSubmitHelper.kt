package com.example.unitv.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.text.InputType
import android.widget.EditText
import android.widget.Toast

/** Parental PIN for restricted (adult) channel names; the PIN lives in "parental_pin_prefs" (default 9999). */
object DialogSubmitHelper {
    private val restrictedWords = listOf("ADULT", "XXX", "+18", "18+")

    fun isRestricted(name: String?): Boolean {
        val upper = name?.uppercase() ?: return false
        return restrictedWords.any { upper.contains(it) }
    }

    fun needsPin(name: String?): Boolean = isRestricted(name)

    /** Runs [onGranted] once the right PIN is typed; a wrong PIN shows a toast. */
    fun requestPin(activity: Activity, onGranted: () -> Unit) {
        showPinDialog(activity) { ok ->
            if (ok) onGranted() else Toast.makeText(activity, "PIN incorreto. Acesso negado.", Toast.LENGTH_SHORT).show()
        }
    }

    /** Asks for the PIN and hands the result (true when it matches) to [onResult]; Cancel gives false. */
    fun showPinDialog(activity: Activity, onResult: (Boolean) -> Any?) {
        val input = EditText(activity).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        }
        AlertDialog.Builder(activity)
            .setTitle("Digite o PIN")
            .setView(input)
            .setPositiveButton("OK") { _, _ -> onResult(checkPin(activity, input.text.toString().trim())) }
            .setNegativeButton("Cancelar") { _, _ -> onResult(false) }
            .show()
    }

    fun checkPin(context: Context, pin: String): Boolean =
        pin == (context.getSharedPreferences("parental_pin_prefs", Context.MODE_PRIVATE)
            .getString("parental_pin_value", "9999") ?: "9999")
}
