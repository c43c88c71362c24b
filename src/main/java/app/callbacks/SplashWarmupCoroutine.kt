/*
 * Drives the splash-screen startup from a coroutine: it asks the panel for this device's
 * AppInfoModel, rejects the device if there is no record, if the subscription has expired or if
 * there are no playlist URLs, then picks working server credentials. Stored credentials are tried
 * first; otherwise the panel URLs are tried one by one, starting at the saved playlist position.
 * The chosen base URL, user and password then feed a disk cache warm-up, or a full fetch when the
 * cache is not ready. Each exit either schedules SplashActivity's fallback start or calls
 * finish(), which posts navigation to the main looper.
 */
package app.callbacks

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.example.unitv.activities.SplashActivity
import com.example.unitv.models.AppInfoModel
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.FetchAndCacheAll
import com.example.unitv.utils.WarmUpFromDisk
import java.net.URI
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Blocking panel, validation and cache work is moved to Dispatchers.IO, while setStatus and the
 * Toast run on the caller's dispatcher, so run() is expected to be called from the main thread.
 */
class SplashWarmupCoroutine(private val activity: SplashActivity) {

    suspend fun run() {
        activity.setStatus("Consultando Servidor Responsavel...")

        val appInfo: AppInfoModel? = withContext(Dispatchers.IO) {
            splashPanelCheck(activity)
        }

        if (appInfo == null) {
            activity.setStatus("Desculpe, Dispositivo não cadastrado")
            Log.d("SplashIBO", "Painel não retornou AppInfo para este MAC. Indo para ChangePlaylist.")
            SplashActivity.scheduleStart(activity)
            return
        }

        activity.setStatus("Dados do painel recebidos. Verificando assinatura...")
        // The panel record is saved before the expiry check, so it is kept even when the
        // subscription turns out to be expired.
        activity.prefPanel.save(appInfo)

        val expire = appInfo.expiredDate
        if (isExpired(expire)) {
            activity.setStatus("Desculpe, Assinatura expirada.")
            Toast.makeText(activity, "Sua assinatura expirou.", Toast.LENGTH_LONG).show()
            SplashActivity.scheduleStart(activity)
            return
        }

        val urls = appInfo.result
        if (urls.isNullOrEmpty()) {
            activity.setStatus("Nenhuma lista disponível para seu Dispositivo")
            Log.d("SplashIBO", "Painel retornou AppInfo, mas sem URLs. Indo para ChangePlaylist.")
            SplashActivity.scheduleStart(activity)
            return
        }

        activity.setStatus("Tudo certo Estamos Preparando tudo para você...")
        val prefs = activity.sharedPreferences

        // Credentials from an earlier session are tried before any panel URL; they count only if
        // all three are non-blank and pass UserValidationCoroutine.
        var baseUrl: String? = prefs.getString("baseUrl", null)?.trim()
        var user: String? = prefs.getString("username", null)?.trim()
        var pass: String? = prefs.getString("password", null)?.trim()

        var lastOkBase: String? = null
        var lastOkUser: String? = null
        var lastOkPass: String? = null

        if (!baseUrl.isNullOrBlank() && !user.isNullOrBlank() && !pass.isNullOrBlank()) {
            activity.setStatus("Validando servidor no dispositivo...")
            val okHttp = withContext(Dispatchers.IO) {
                UserValidationCoroutine(baseUrl, user, pass, activity).run()
            }
            if (okHttp) {
                try {
                    // A failure to configure Retrofit is ignored, and these credentials are still
                    // accepted as the working set.
                    RetrofitClient.configureRetrofit(baseUrl)
                } catch (_: Exception) {
                }
                lastOkBase = baseUrl
                lastOkUser = user
                lastOkPass = pass
            } else {
                baseUrl = null
                user = null
                pass = null
            }
        }

        // Start from the last used playlist position, wrapping around to the beginning
        val saved = activity.prefPanel.sharedPreferences.getInt("playlist_position", 0)
        val n = urls.size
        // An out-of-range saved position falls back to 0. For example, with n = 4 and saved = 2
        // the order becomes indices 2, 3, 0, 1, while saved = 7 keeps the original order.
        val start = if (n > 0 && saved in 0 until n) saved else 0
        val rotatedUrls = if (urls.isNotEmpty() && start > 0) {
            urls.subList(start, n) + urls.subList(0, start)
        } else {
            urls
        }

        // The panel URLs are scanned only when the stored credentials were missing or failed
        // validation.
        if (lastOkBase.isNullOrBlank()) {
            activity.setStatus("Testando servidores (${rotatedUrls.size})...")
            var idx = 0
            for (u in rotatedUrls) {
                idx++
                val parsed = parseCredentials(u.url)
                // URLs without a host, a query, or both username and password are skipped, but
                // they still count toward idx, so the progress text can jump.
                if (parsed == null) {
                    Log.d("SplashIBO", "URL inválida/sem credenciais: ${u.url}")
                    continue
                }

                activity.setStatus("Validando servidor $idx/${rotatedUrls.size}...")
                val (b, un, pw) = parsed
                Log.d("SplashIBO", "Testando Servervidor: baseUrl=$b user=$un")
                val ok = withContext(Dispatchers.IO) {
                    UserValidationCoroutine(b, un, pw, activity).run()
                }
                if (ok) {
                    activity.setStatus("Servidor OK. Salvando sessão...")
                    prefs.edit()
                        .putString("baseUrl", b)
                        .putString("username", un)
                        .putString("password", pw)
                        .putBoolean("isLoggedIn", true)
                        .apply()

                    // The device fields and the URL list are written to the panel preferences only
                    // when a server validates; urls_json stores the list in its unrotated order.
                    activity.prefPanel.sharedPreferences.edit()
                        .putString("mac_address", appInfo.mac_address.orEmpty())
                        .apply()
                    activity.prefPanel.sharedPreferences.edit()
                        .putString("device_key", appInfo.device_key.orEmpty())
                        .apply()
                    activity.prefPanel.sharedPreferences.edit()
                        .putString("expire_date", expire.orEmpty())
                        .apply()

                    activity.prefPanel.sharedPreferences.edit()
                        .putString("urls_json", activity.prefPanel.gson.toJson(urls))
                        .apply()

                    try {
                        RetrofitClient.configureRetrofit(b)
                    } catch (_: Exception) {
                    }

                    lastOkBase = b
                    lastOkUser = un
                    lastOkPass = pw
                    // The first URL that validates wins, and the remaining candidates are never
                    // tested.
                    break
                }
            }
            if (lastOkBase.isNullOrBlank()) {
                activity.setStatus("Desculpe Nenhum servidor válido.")
                Log.d("SplashIBO", "Painel retornou, mas nenhuma URL validou. Indo para ChangePlaylist.")
                SplashActivity.scheduleStart(activity)
                return
            }
        }

        val b = lastOkBase
        val un = lastOkUser
        val pw = lastOkPass
        // The values are copied into vals so that the smart cast to non-null String works for the
        // calls below.
        if (b.isNullOrBlank() || un.isNullOrBlank() || pw.isNullOrBlank()) {
            finish()
            return
        }

        try {
            activity.setStatus("Aguarde Estamos Carregando as informações...")

            // WarmUpFromDisk reports whether cached files are usable; only a false result triggers
            // the slower FetchAndCacheAll download, which reports its own progress through
            // setStatus.
            val filesReady = withContext(Dispatchers.IO) {
                WarmUpFromDisk(activity::setStatus, b, un, activity).run()
            }

            if (filesReady) {
                activity.setStatus("Cache carregado. Finalizando...")
            } else {
                activity.setStatus("Baixando dados iniciais (1ª vez)...")
                withContext(Dispatchers.IO) {
                    FetchAndCacheAll(activity::setStatus, b, un, pw, activity).run()
                }
            }
        } catch (e: Exception) {
            Log.w("SplashIBO", "Warmup falhou: ${e.message}")
            activity.setStatus("Falha ao pré-carregar. Entrando no app...")
        }
        finish()
    }

    private fun finish() {
        activity.setStatus("Tudo pronto, Aproveite todos nossos conteudos")
        // Navigation is delayed by 2500 ms so the final status stays visible; SplashNavigator
        // receives the activity and the value 1.
        Handler(Looper.getMainLooper()).postDelayed(SplashNavigator(activity, 1), 2500)
    }

    companion object {
    /**
     * Reads a year-month-day string and treats the last moment of that day (23:59:59.999 in the
     * default time zone) as the deadline; the month is shifted down by one because Calendar months
     * start at 0. Null, blank, non-numeric or not three-part input counts as not expired.
     */
    fun isExpired(expireDate: String?): Boolean {
        if (expireDate.isNullOrBlank()) return false
        return try {
            val parts = expireDate.trim().split("-")
            if (parts.size == 3) {
                val y = parts[0].toInt()
                val m = parts[1].toInt()
                val d = parts[2].toInt()
                val cal = Calendar.getInstance()
                cal.set(y, m - 1, d, 23, 59, 59)
                cal.set(Calendar.MILLISECOND, 999)
                cal.time.before(Date())
            } else false
        } catch (_: Exception) {
            false
        }
    }

    // Builds "scheme://host[:port]/" and reads username/password from the query string
    fun parseCredentials(url: String?): ParsedCreds? {
        if (url.isNullOrBlank()) return null
        return try {
            val u = URI(url.trim())
            val scheme = u.scheme ?: "http"
            val host = u.host ?: return null
            val port = if (u.port != -1) ":${u.port}" else ""
            val baseUrl = "$scheme://$host$port/"
            val query = u.query ?: return null
            val params = query.split("&").mapNotNull {
                val idx = it.indexOf("=")
                if (idx > 0) it.substring(0, idx) to it.substring(idx + 1) else null
            }.toMap()
            val username = params["username"]?.trim().orEmpty()
            val password = params["password"]?.trim().orEmpty()
            if (username.isBlank() || password.isBlank()) null
            else ParsedCreds(baseUrl, username, password)
        } catch (_: Exception) {
            null
        }
    }
    }
}
