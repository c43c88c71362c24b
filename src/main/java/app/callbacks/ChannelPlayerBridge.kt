/*
 * Lets WebView JavaScript call play(), which passes the channel name to MultiTaskRunnable with
 * code 15 on the UI thread.
 */
package app.callbacks

import android.webkit.JavascriptInterface
import app.tasks.MultiTaskRunnable
import com.example.unitv.activities.CanaisJogosActivity

class ChannelPlayerBridge(
    private val activity: CanaisJogosActivity
) {
    @JavascriptInterface
    fun play(nomeDoCanal: String) {
        activity.runOnUiThread(MultiTaskRunnable(15, activity, nomeDoCanal))
    }
}
