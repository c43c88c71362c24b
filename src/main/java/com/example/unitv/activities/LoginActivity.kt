/*
 * login sends the typed account and the device type to the activation server and binds the reply
 * into PrefPanel. It turns each listed URL with parsable credentials into a PortalCandidate, then
 * hands off to PortalLoginCoroutine. portalLogin tries the candidates in list order. The first
 * player API that reports an active, unexpired account has its lists downloaded and saved as the
 * session. The playlist is then reported to the panel with the device MAC, and MainActivity opens
 * in a fresh task.
 */
package com.example.unitv.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Base64
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.AppInfoFetchCoroutine
import app.callbacks.PortalCandidate
import app.callbacks.PortalLoginCoroutine
import app.callbacks.SplashWarmupCoroutine
import app.callbacks.playlistUpdateRequest
import app.callbacks.saveLoginSession
import app.callbacks.userInfoFetcher
import app.tasks2.ActionClickListener
import com.bumptech.glide.d
import com.example.unitv.databinding.ActivityLoginBinding
import com.example.unitv.models.UserApiResponse
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.PrefPanel
import com.google.gson.Gson
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Login: the activation server checks this device with the typed username and password and
 * answers with its lists; the first list whose server accepts the account becomes the session.
 */
class LoginActivity : AppCompatActivity() {

    lateinit var binding: ActivityLoginBinding
    lateinit var deviceIdBase64: String
    lateinit var deviceIdRaw: String
    // Same host as AppInfoFetcher's activation check.
    val loginUrl = "https://panel.example/v4/api/login"
    val panelUrl = "https://panel.example/v4/api/playlist"
    private var portals: List<PortalCandidate> = emptyList()

    @SuppressLint("HardwareIds")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        deviceIdRaw = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        deviceIdBase64 = SplashActivity.deviceIdBase64(this)
        // Prefills the field with the custom id stored under "UserPrefs", or empty text when none
        // is stored.
        binding.etCustomId.setText(getSharedPreferences("UserPrefs", 0).getString("custom_id", ""))
        binding.btnLogin.setOnClickListener(ActionClickListener(this, 10))
    }

    suspend fun login(username: String, password: String) {
        // Disabled while requests run so a second tap cannot start another login. It is enabled
        // again on a null reply and after the portal step.
        binding.btnLogin.isEnabled = false
        val deviceType = if (SplashActivity.isTvDevice(this)) "tv" else "mobile"
        val info = withContext(Dispatchers.IO) { AppInfoFetchCoroutine(this@LoginActivity, deviceType, username, password)() }
        if (info == null) {
            binding.btnLogin.isEnabled = true
            Toast.makeText(this, "Falha no login: servidor de ativação não respondeu.", Toast.LENGTH_LONG).show()
            return
        }
        PrefPanel(this).bind(info)
        // mapIndexedNotNull keeps each URL's original index, so a skipped entry leaves a gap. With
        // entries 0 and 2 parsable, the ids are "0" and "2".
        portals = info.result.orEmpty().mapIndexedNotNull { i, url ->
            SplashWarmupCoroutine.parseCredentials(url.url)?.let { PortalCandidate(i.toString(), url.name, it.baseUrl) }
        }
        PortalLoginCoroutine(this, username, password)()
        binding.btnLogin.isEnabled = true
    }

    /** Tries the account on each server the activation server listed; the first that accepts it wins. */
    suspend fun portalLogin(username: String?, password: String?) {
        // A blank username or password returns silently, with no toast.
        if (username.isNullOrBlank() || password.isNullOrBlank()) return
        for (portal in portals) {
            val ok = withContext(Dispatchers.IO) {
                // Any exception from one portal counts as a rejection, so the loop moves on to the
                // next candidate.
                runCatching { loginToPortal(portal, username, password) }.getOrDefault(false)
            }
            if (ok) {
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
                return
            }
        }
        // Reached when no candidate accepted the account, which includes an empty candidate list.
        Toast.makeText(this, "Usuário ou senha inválidos.", Toast.LENGTH_LONG).show()
    }

    private suspend fun loginToPortal(portal: PortalCandidate, username: String, password: String): Boolean {
        val api = RetrofitClient.getApiForUrl(portal.baseUrl)
        val body = userInfoFetcher(api, username, password).body()?.string() ?: return false
        // A missing body, or a parse that yields no userInfo, rejects this portal before any list
        // is fetched.
        val user = Gson().fromJson(body, UserApiResponse::class.java)?.userInfo ?: return false
        if (!"Active".equals(user.status, ignoreCase = true)) return false
        // exp_date is read as seconds since the epoch and scaled to milliseconds. A null exp_date
        // never counts as expired.
        if (user.exp_date != null && Date(user.exp_date * 1000).before(Date())) return false
        // The six lists are fetched one after another. A missing body is saved as an empty list
        // and does not fail the login.
        saveLoginSession(
            this, user,
            api.getLiveCategories(username, password).body().orEmpty(),
            api.getLiveStreams(username, password).body().orEmpty(),
            api.getVodCategories(username, password).body().orEmpty(),
            api.getVodStreams(username, password).body().orEmpty(),
            api.getSeries(username, password).body().orEmpty(),
            api.getSeriesCategories(username, password).body().orEmpty(),
            portal.baseUrl, username, password
        )
        playlistUpdateRequest(
            this, d.n(this).uppercase(Locale.ROOT), portal.id, portal.name,
            "${portal.baseUrl}get.php?username=$username&password=$password"
        )
        // True is returned only after the session is saved and the playlist request has returned.
        return true
    }

    companion object {
        /** The activation server's request encoding, as AppInfoFetcher sends it: Base64 (NO_WRAP). */
        fun encrypt(activity: LoginActivity, json: String): String =
            Base64.encodeToString(json.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

        fun encodePayload(activity: LoginActivity, json: String): String = encrypt(activity, json)
    }
}
