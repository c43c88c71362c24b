/*
 * Sends a playlist change for a device MAC to the panel URL and reports whether the panel accepted
 * it. The four fields are built as JSON, encoded by LoginActivity, wrapped under "data" and
 * posted. Any exception or non-2xx status gives false.
 */
package app.callbacks

import android.util.Log
import com.example.unitv.activities.LoginActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.TimeUnit

suspend fun playlistUpdateRequest(
        activity: LoginActivity,
        mac: String,
        playlistId: String,
        playlistName: String,
        playlistUrl: String
    ): Boolean {
        return try {
            // A new client is built on each call, and callTimeout caps the whole exchange at 25
            // seconds.
            val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .callTimeout(25, TimeUnit.SECONDS)
                .build()
            val raw = JSONObject().apply {
                put("mac_address", mac)
                put("playlist_id", playlistId)
                put("playlist_name", playlistName)
                put("playlist_url", playlistUrl)
            }.toString()

            val payload = JSONObject().apply { put("data", LoginActivity.encodePayload(activity, raw)) }
            val body = payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder()
                .url(activity.panelUrl)
                .post(body)
                .build()

            // execute blocks whichever thread the calling coroutine is on, because no dispatcher
            // switch is made here.
            val response = client.newCall(request).execute()
            if (!response.isSuccessful) {
                Log.e("LoginDebug", "Painel UPDATE HTTP ${response.code}")
                response.close()
                return false
            }
            val resp = response.body?.string().orEmpty()
            Log.d("LoginDebug", "Painel UPDATE resp=$resp")
            // Success is a plain substring test on the raw body, so spacing inside the JSON
            // matters. For example, "success": 1 with a space does not match.
            resp.contains("\"success\":1") || resp.contains("\"status\":true")
        } catch (e: Exception) {
            Log.e("LoginDebug", "Erro chamando painel UPDATE: ${e.message}", e)
            false
        }
    }
