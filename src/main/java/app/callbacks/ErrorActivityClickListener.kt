/*
 * Handles clicks on the error screen, and the action depends on the mode given at construction.
 * Mode 0 restarts at login in a fresh task, and mode 1 leaves the app. Any other value retries
 * using the username, password and base URL stored in shared preferences. The retry must point the
 * shared RetrofitClient at the saved URL before reading its apiService. A non-empty stream list is
 * cached through CacheManager before the main screen opens.
 */
package app.callbacks

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.example.unitv.activities.ErrorActivity
import com.example.unitv.activities.LoginActivity
import com.example.unitv.activities.MainActivity
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.CacheManager
import kotlinx.coroutines.launch

class ErrorActivityClickListener(private val activity: ErrorActivity, private val mode: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            // Volta para o login limpando a pilha de telas
            0 -> {
                val intent = Intent(activity, LoginActivity::class.java).apply {
                    // Together these flags drop the error screen and everything beneath it, so
                    // Back from login cannot return here.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                activity.startActivity(intent)
                activity.finish()
            }

            1 -> {
                // Finishes this activity and every activity below it in the task that shares its
                // affinity.
                activity.finishAffinity()
            }

            // Tenta reconectar com os dados de login salvos
            else -> {
                val prefs = activity.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
                val savedUsername = prefs.getString("username", null)
                val savedPassword = prefs.getString("password", null)
                val savedApiUrl = prefs.getString("baseUrl", null)

                // All three values must be non-empty. If any one is missing, no request is made
                // and the long toast below is shown.
                if (!savedUsername.isNullOrEmpty() && !savedPassword.isNullOrEmpty() && !savedApiUrl.isNullOrEmpty()) {
                    // The coroutine is tied to the activity's lifecycle, so the request is
                    // cancelled if the screen is destroyed.
                    activity.lifecycleScope.launch {
                        try {
                            // This must run before apiService is read, so the request goes to the
                            // saved base URL.
                            RetrofitClient.configureRetrofit(savedApiUrl)
                            val response = RetrofitClient.apiService.getLiveStreams(savedUsername, savedPassword)
                            // A successful status with a null or empty list is treated as "not
                            // available yet" rather than as an error.
                            if (response.isSuccessful && !response.body().isNullOrEmpty()) {
                                CacheManager.saveStreams(activity, response.body()!!)
                                activity.startActivity(Intent(activity, MainActivity::class.java))
                                activity.finish()
                            } else {
                                Toast.makeText(activity, "Sua lista ainda não está disponível.", Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: Exception) {
                            Toast.makeText(activity, "Erro ao tentar reconectar: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    Toast.makeText(activity, "Dados de login ausentes. Faça login novamente.", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
