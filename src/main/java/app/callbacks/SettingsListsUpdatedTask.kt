package app.callbacks

import android.widget.Toast
import com.example.unitv.activities.SettingsActivity

// Confirms that the lists were updated
suspend fun SettingsActivity.settingsListsUpdatedTask() {
    Toast.makeText(this, "Listas atualizadas com sucesso!", Toast.LENGTH_LONG).show()
}
