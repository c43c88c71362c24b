package app.common

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's holder of the saved session (baseUrl, username, password).
 */
class CredentialsManager(context: Context) {
    /**
     * Same preferences file as the other session readers, so they see each other's writes.
     */
    val prefs: SharedPreferences = context.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
}
