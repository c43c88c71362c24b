/*
 * Returns true only when the API answers successfully with a JSON object whose userInfo status is
 * Active and whose expiry, if set, lies in the future. Only in that case is the user saved through
 * CacheManager. Every other outcome, including an exception, returns false.
 */
package app.callbacks

import com.example.unitv.activities.SplashActivity
import com.google.gson.JsonSyntaxException

// Valida o usuário XC na API e salva os dados quando a conta está ativa e não expirada
class UserValidationCoroutine(
    private val apiUrl: String,
    private val username: String,
    private val password: String,
    private val activity: SplashActivity
) {
    suspend fun run(): Boolean {
        return try {
            val service = com.example.unitv.network.RetrofitClient.getApiForUrl(apiUrl)
            val response = service.getUserInfo(username, password)
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!.string()
                // A blocked-user message or a body that is not a JSON object is rejected before
                // parsing, so plain text never reaches Gson.
                if (body.contains("User blocked", ignoreCase = true)) false
                else if (!body.trim().startsWith("{")) false
                else {
                    val apiResponse = try { com.google.gson.Gson().fromJson(body, com.example.unitv.models.UserApiResponse::class.java) } catch (e: JsonSyntaxException) { return false }
                    val user = apiResponse.userInfo ?: return false
                    if (!"Active".equals(user.status, ignoreCase = true)) false
                    else if (user.exp_date != null && java.util.Date(user.exp_date * 1000).before(java.util.Date())) false
                    else {
                        com.example.unitv.utils.CacheManager.saveUserInfo(activity, user)
                        true
                    }
                }
            } else false
        } catch (e: Exception) {
            android.util.Log.w("SplashIBO", "Erro validando XC: ${e.message}")
            false
        }
    }
}
