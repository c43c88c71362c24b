/*
 * Sends the device id and device type to a remote auth endpoint, extracts the JSON object from the
 * reply, and turns its "data" field into an AppInfoModel that is cached in the PREF_PANEL
 * preferences and passed to the callback. The request runs synchronously through OkHttp's
 * execute(), so callers must invoke it off the main thread. Each failure ends in callback(null)
 * followed by return, so later steps only ever see a validated root object. Failures include a
 * network error, a non-2xx status, a blank or non-JSON body, a wrong STORAGE value, an "error"
 * key, blank data or an unparseable model.
 */
package com.example.unitv.utils

import android.content.Context
import android.util.Base64
import com.example.unitv.models.AppInfoModel
import java.nio.charset.StandardCharsets
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object AppInfoFetcher {
    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    /**
     * One client is built on first use and shared by every call, so requests reuse its connection
     * pool.
     */
    private val httpClient by lazy { OkHttpClient() }

    /**
     * Faz o fetch das informações do app na API remota.
     * Executa a requisição de forma síncrona na thread atual; o resultado é entregue via callback.
     */
    fun fetchAppInfo(
        context: Context,
        appDeviceIdBase64: String,
        deviceType: String,
        callback: (AppInfoModel?) -> Unit
    ) {
        val rawDecrypted: String =
            try {
                // The id and type are wrapped twice: this inner object, e.g.
                // {"app_device_id":"x","device_type":"tv"}, is Base64-encoded from its UTF-8 bytes
                // and sent as the outer {"data":"..."} field.
                val innerJson = JSONObject().apply {
                    put("app_device_id", appDeviceIdBase64)
                    put("device_type", deviceType)
                }.toString()

                // NO_WRAP keeps the Base64 on one line, so no newline ends up inside the JSON
                // string value.
                val innerBase64 =
                    Base64.encodeToString(innerJson.toByteArray(StandardCharsets.UTF_8), Base64.NO_WRAP)

                val body = JSONObject().apply {
                    put("data", innerBase64)
                }

                val url = "https://panel.example/v4/api/auth"
                val request =
                    Request.Builder()
                        .url(url)
                        .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
                        .build()

                val response = httpClient.newCall(request).execute()
                // A missing body becomes an empty string, so the blank check below also covers it.
                val bodyString = response.body?.string().orEmpty()
                if (!response.isSuccessful || bodyString.isBlank()) {
                    callback.invoke(null)
                    return
                }

                // A resposta pode vir com caracteres extras antes/depois do JSON.
                // Extrai somente o trecho { ... }.
                val start = bodyString.indexOf('{')
                // The first '{' and the last '}' are used so nested objects stay whole; e.g.
                // xx{"a":1}yy gives start 2 and end 8, and substring(2, 9) yields {"a":1}. Without
                // such a pair, the trimmed body is passed on and the JSON parse below decides.
                val end = bodyString.lastIndexOf('}')
                if (start >= 0 && end > start) {
                    bodyString.substring(start, end + 1)
                } else {
                    bodyString.trim()
                }
            } catch (e: Exception) {
                // Any exception while building, sending or reading delivers null; return leaves
                // fetchAppInfo itself, not just this try expression.
                callback.invoke(null)
                return
            }

        // Se não for JSON válido, retorna null
        val rootJson: JSONObject? =
            try {
                JSONObject(rawDecrypted)
            } catch (e: Exception) {
                null
            }

        if (rootJson == null) {
            callback.invoke(null)
            return
        }

        // Tem que ser exatamente "STORAGE":"smart-tv-box"
        val storageOk = rootJson.optString("STORAGE", "") == "smart-tv-box"

        // On a mismatch the APP_INFO_MODEL entry is overwritten, so a previously cached model is
        // no longer found under that key.
        if (!storageOk) {
            // reseta os dados salvos
            try {
                context.getSharedPreferences("PREF_PANEL", Context.MODE_PRIVATE)
                    .edit()
                    .putString("APP_INFO_MODEL", com.google.gson.Gson().toJson(null as Any?))
                    .apply()
            } catch (_: Exception) { /* ignora */ }

            try {
                callback.invoke(null)
            } catch (_: Exception) {
                /* ignora */
            }

            callback.invoke(null)
            return
        }

        try {
            // Se tiver erro explícito, retorna null
            if (rootJson.has("error")) {
                callback.invoke(null)
                return
            }

            // "data" pode vir como string ou como objeto JSON; vazio => retorna null
            val dataAny = rootJson.opt("data")
            // A missing "data" key falls through to optString with an empty default, which the
            // blank check below then rejects.
            val dataStr: String =
                when (dataAny) {
                    is String -> dataAny
                    is JSONObject -> dataAny.toString()
                    else -> rootJson.optString("data", "")
                }

            if (dataStr.isBlank()) {
                callback.invoke(null)
                return
            }

            val gson = com.google.gson.Gson()
            // A Gson parse failure yields a null model, which skips the cache write and reaches
            // the callback as null.
            val model = try {
                gson.fromJson(dataStr, AppInfoModel::class.java)
            } catch (e: Exception) {
                null
            }

            try {
                // Only a successfully parsed model is stored, re-serialized by Gson, so the saved
                // form follows AppInfoModel's fields rather than the raw data string.
                if (model != null) {
                    val gson = com.google.gson.Gson()
                    context.getSharedPreferences("PREF_PANEL", Context.MODE_PRIVATE)
                        .edit()
                        .putString("APP_INFO_MODEL", gson.toJson(model))
                        .apply()
                }
            } catch (e: Exception) { /* ignora */
            }

            callback.invoke(model)
        } catch (e: Exception) {
            // Qualquer falha => null
            callback.invoke(null)
        }
    }

}
