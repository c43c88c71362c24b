package androidx.lifecycle

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's holder of the saved session (baseUrl, username, password), placed by the shrinker
 * in a lifecycle package.
 */
class CredentialsManager(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
}
