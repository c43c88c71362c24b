/*
 * Logs in to a panel endpoint and turns its reply into an AppInfoModel, or null on any failure.
 * Device fields and credentials go into a JSON object, which is passed through
 * LoginActivity.encrypt, wrapped as the data field of an outer JSON object and POSTed to
 * activity.loginUrl. The reply's own data string is parsed with Gson. Every failure returns null,
 * and most log a line under LoginDebug first, so callers need only a null check.
 */
package app.callbacks

import android.util.Log
import com.bumptech.glide.d
import com.example.unitv.activities.LoginActivity
import com.example.unitv.models.AppInfoModel
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.TimeUnit

class AppInfoFetchCoroutine(
    private val activity: LoginActivity,
    private val deviceType: String,
    private val username: String,
    private val password: String
) {

    suspend operator fun invoke(): AppInfoModel? {

        return try {

            // A new client is built on each call, so invocations share no state. The call timeout
            // caps the whole exchange at 25 s, including reading the body below, even where the
            // connect and read limits alone would allow longer.
            val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .callTimeout(25, TimeUnit.SECONDS)
                .build()

            // The value from d.n is uppercased with Locale.ROOT so the result does not change with
            // the device language; a Turkish locale, for example, would map i to a dotted capital
            // I.
            val json = JSONObject().apply {
                put(
                    "mac_address",
                    d.n(activity).uppercase(Locale.ROOT)
                )
                put("app_device_id", activity.deviceIdBase64)
                put("device_type", deviceType)
                put("username", username)
                put("password", password)
                put("device_id_raw", activity.deviceIdRaw)
            }

            // Only the string returned by LoginActivity.encrypt is sent, under the key data of the
            // outer object.
            val encrypted = LoginActivity.encrypt(activity, json.toString())

            val outer = JSONObject().apply {
                put("data", encrypted)
            }

            val body = outer.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())

            val response = client.newCall(
                Request.Builder()
                    .url(activity.loginUrl)
                    .post(body)
                    .build()
            ).execute()

            // Any non-2xx status, such as 401 or 500, is logged with its code and ends the call
            // with null.
            if (!response.isSuccessful) {
                Log.e("LoginDebug", "Painel AUTH HTTP ${response.code}")
                return null
            }

            // A missing body becomes an empty string, and the blank check then returns null
            // without logging.
            val bodyStr = response.body?.string().orEmpty()

            if (bodyStr.isBlank()) return null

            // A body that is not a JSON object yields null instead of throwing, so it reaches the
            // missing-data branch below, which logs the raw body.
            val obj = try {
                JSONObject(bodyStr)
            } catch (e: Exception) {
                null
            }

            // If data is absent, optString returns the empty default; a null obj stays null;
            // orEmpty turns both into an empty payload. For example, {"data":"  "} trims to blank
            // and returns null.
            val dataField = obj?.optString("data", "")
            val payload = dataField?.trim().orEmpty()

            if (payload.isBlank()) {
                Log.e("LoginDebug", "Painel AUTH sem campo data: $bodyStr")
                return null
            }

            // The data string is parsed as JSON for AppInfoModel, and a parse error here returns
            // null without reaching the outer catch.
            try {
                Gson().fromJson(payload, AppInfoModel::class.java)
            } catch (e: Exception) {
                Log.e("LoginDebug", "Falha parse AppInfo: ${e.message}")
                null
            }

        } catch (e: Exception) {
            // Catches network failures and timeouts from execute or from reading the body, and
            // logs the stack trace.
            Log.e("LoginDebug", "Erro chamando painel AUTH: ${e.message}", e)
            null
        }
    }
}
