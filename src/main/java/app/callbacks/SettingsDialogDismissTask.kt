package app.callbacks

import com.example.unitv.activities.SettingsActivity

// Closes the open dialog and forgets it
suspend fun SettingsActivity.settingsDialogDismissTask() {
    // Clearing the field prevents a later dismiss on a stale dialog.
    try { dialog?.dismiss() } catch (_: Exception) {}
    dialog = null
}
