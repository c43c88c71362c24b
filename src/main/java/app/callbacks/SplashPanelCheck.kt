/*
 * Asks the panel for app info through the callback-based AppInfoFetcher and suspends until the
 * callback resumes it. Any exception becomes a null result with a warning log.
 */
package app.callbacks

import android.util.Log
import com.example.unitv.activities.SplashActivity
import com.example.unitv.models.AppInfoModel
import com.example.unitv.utils.AppInfoFetcher
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun splashPanelCheck(activity: SplashActivity): AppInfoModel? = try {
            // Suspends until AppInfoContinuation resumes the continuation; the device type sent
            // is "tv" or "mobile".
            suspendCancellableCoroutine<AppInfoModel?> { continuation ->
                AppInfoFetcher.fetchAppInfo(
                    activity,
                    activity.deviceIdBase64,
                    if (SplashActivity.isTvDevice(activity)) "tv" else "mobile",
                    AppInfoContinuation(continuation)
                )
            }
        } catch (e: Exception) {
            Log.w("SplashIBO", "Erro consultando painel: ${e.message}")
            // A CancellationException is also an Exception, so a cancelled wait returns null here
            // too instead of propagating.
            null
        }
