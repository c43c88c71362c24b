/*
 * Fetches the programme guide for one live stream and reports the outcome to ChannelListFragment.
 * run first calls the short-EPG JSON endpoint and, on success, passes its listings to
 * onFragmentEpg. A failed response goes to showError unless it is a 403 whose error body carries a
 * Cloudflare block marker. Only in that case does it download the whole XMLTV feed and parse it
 * for this stream. Each path ends in an onFragmentEpg or showError call, except cancellation,
 * which is rethrown.
 */
package app.browse

import android.util.Log
import com.example.unitv.models.LiveStream
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.XmltvParser

/**
 * Baixa programação (EPG) via JSON ou fallback XMLTV.
 */
internal class EpgLoadTask(
    private val username: String,
    private val password: String,
    private val stream: LiveStream,
    private val callback: ChannelListFragment
) {
    internal suspend fun run() {
        try {
            Log.d("EPG_DEBUG", "Chamando API Retrofit para EPG...")
            val jsonResponse = RetrofitClient.apiService.getShortEpg(username, password, streamId = stream.streamId)
            if (jsonResponse.isSuccessful) {
                // A successful response with a null body or null listings still counts as success:
                // onFragmentEpg receives null and the size log shows 0.
                val epgList = jsonResponse.body()?.epgListings
                Log.d("EPG_DEBUG", "EPG JSON OK: size=${epgList?.size ?: 0}")
                callback.onFragmentEpg(epgList)
                return
            }

            val status = jsonResponse.code()
            // Reading the error body can throw, and any failure becomes an empty string. The
            // Cloudflare check below then fails and the generic HTTP error is shown.
            val errBody = try {
                jsonResponse.errorBody()?.string().orEmpty()
            } catch (e: Exception) {
                ""
            }
            Log.d("EPG_DEBUG", "C\u00f3digo de Resposta HTTP: $status")
            if (errBody.isNotBlank()) {
                // Only the first 1200 characters are logged, so a large error page cannot flood
                // the log.
                Log.e("EPG_DEBUG", "Falha na resposta: ${errBody.take(1200)}")
            }

            // The fallback needs both a 403 status and at least one of four case-insensitive
            // markers. A 403 with an empty body, or a 503 carrying a Cloudflare page, still goes
            // to showError with the status code.
            val looksLikeCloudflare = status == 403 && (
                errBody.contains("Cloudflare", ignoreCase = true) || errBody.contains("Attention Required", ignoreCase = true) ||
                    errBody.contains("/cdn-cgi/", ignoreCase = true) || errBody.contains("Sorry, you have been blocked", ignoreCase = true)
            )
            if (!looksLikeCloudflare) {
                callback.showError("Falha ao buscar programa\u00e7\u00e3o ($status)")
                return
            }

            Log.w("EPG_DEBUG", "EPG JSON bloqueado (Cloudflare). Tentando XMLTV...")
            // No stream id is sent here, so the whole feed is downloaded and the parser picks out
            // this channel locally.
            val xml = RetrofitClient.apiService.getXmltv(username, password)
            if (!xml.isSuccessful) {
                Log.e("EPG_DEBUG", "XMLTV falhou: code=${xml.code()}")
                callback.showError("EPG bloqueado (Cloudflare) e XMLTV falhou (${xml.code()})")
                return
            }

            // An unreadable body becomes an empty string instead of reaching the outer catch and
            // being reported as a connection error.
            val body = try {
                xml.body()?.string().orEmpty()
            } catch (e: Exception) {
                ""
            }
            Log.d("EPG_DEBUG", "XMLTV OK, len=${body.length} preview=${body.take(200)}")
            // Any Throwable from reading epgChannelId becomes null, and the parser then gets null
            // as the XMLTV id alongside the channel name.
            val xmltvChannelId = try { stream.epgChannelId } catch (_: Throwable) { null }
            val parsed = try {
                XmltvParser.parse(xml = body, channelName = stream.name, xmltvChannelId = xmltvChannelId)
            } catch (e: Exception) {
                Log.e("EPG_DEBUG", "Erro parse XMLTV: ${e.message}")
                emptyList()
            }
            if (parsed.isEmpty()) {
                Log.w("EPG_DEBUG", "XMLTV veio, mas n\u00e3o achou programas para este canal.")
                callback.showError("Programa\u00e7\u00e3o n\u00e3o dispon\u00edvel (sem epg)")
                return
            }
            Log.d("EPG_DEBUG", "EPG XMLTV parse OK: size=${parsed.size}")
            callback.onFragmentEpg(parsed)
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine actually stops and is not reported as a
            // connection error.
            if (e is kotlinx.coroutines.CancellationException) throw e
            Log.e("EPG_DEBUG", "Erro de conex\u00e3o EPG: ${e.message}")
            callback.showError("Erro de conex\u00e3o com EPG")
        }
    }
}
