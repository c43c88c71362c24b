package app.callbacks

import android.widget.Toast
import com.example.unitv.activities.SettingsActivity

// Shows the error message of a failed update
suspend fun SettingsActivity.settingsUpdateErrorTask(error: Exception) {
    // The message may be null, which appends the text "null".
    Toast.makeText(this, "Erro ao atualizar: " + error.message, Toast.LENGTH_LONG).show()
}
