package app.callbacks

import android.widget.Toast
import com.example.unitv.activities.SettingsActivity

// Tells the user that no login data was found and closes the open dialog
suspend fun SettingsActivity.settingsLoginMissingTask() {
    Toast.makeText(this, "Dados de login não encontrados.", Toast.LENGTH_LONG).show()
    // Dismiss may throw if the window is already gone; the reference is cleared regardless.
    try { dialog?.dismiss() } catch (_: Exception) {}
    dialog = null
}
