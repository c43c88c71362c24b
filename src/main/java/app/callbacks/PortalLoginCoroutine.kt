/*
 * Wraps LoginActivity.portalLogin as a suspend callable and passes the possibly null username and
 * password on unchanged.
 */
package app.callbacks

import com.example.unitv.activities.LoginActivity

class PortalLoginCoroutine(private val activity: LoginActivity, private val username: String?, private val password: String?) {

    suspend operator fun invoke() {
        activity.portalLogin(username, password)
    }
}
