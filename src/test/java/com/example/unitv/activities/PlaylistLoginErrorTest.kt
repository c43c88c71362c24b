/*
 * Covers the three ways into the app besides the splash: picking a list on the playlist screen,
 * logging in while the activation server does not answer, and retrying from the error screen. Each
 * test seeds SharedPreferences or the panel session, launches one activity and waits through the
 * package-level waitFor until it starts MainActivity or shows a toast.
 */
package com.example.unitv.activities

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.models.AppInfoModel
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import com.example.unitv.testing.PanelStubRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlaylistLoginErrorTest {
    /**
     * The panel stub supplies the server the list URLs point at and the saved session.
     */
    @get:Rule val panel = PanelStubRule()
    /**
     * A getter, so the URL is read during the test, after the rule has started the panel.
     */
    private val base get() = panel.baseUrl


    @Test
    fun choosingAListOnThePlaylistScreenValidatesItSavesTheSessionAndOpensMain() {
        // The panel's answer this device received earlier, with one list on the replacement.
        val info = Gson().fromJson(
            """{"expiredDate":"2099-12-31","result":[{"name":"Lista 1","url":"${base}get.php?username=demo&password=demo&type=m3u"}]}""",
            AppInfoModel::class.java
        )
        // The stored AppInfoModel is what ChangePlaylistActivity lists; its one URL embeds the
        // panel address and demo/demo as query parameters.
        val context = RuntimeEnvironment.getApplication()
        context.getSharedPreferences("PREF_PANEL", Context.MODE_PRIVATE).edit()
            .putString("APP_INFO_MODEL", Gson().toJson(info)).commit()
        val screen = Robolectric.buildActivity(ChangePlaylistActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvUrls)
        // Rows appear only after the adapter has loaded the stored list, so poll until it holds
        // one item.
        waitFor { list.adapter!!.itemCount == 1 }
        // Laying the list out at 1280x720 creates its row views so the first one can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1280, 720)
        list.getChildAt(0).findViewById<View>(R.id.url_row).performClick()
        waitFor { shadowOf(screen).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        val prefs = context.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
        // The saved baseUrl equals the bare panel address and username is demo, so the screen
        // splits the chosen URL into server and credentials.
        assertEquals(base, prefs.getString("baseUrl", null))
        assertEquals("demo", prefs.getString("username", null))
    }

    /**
     * No activation server answers here, so the screen must show the refusal toast, stay open and
     * start nothing.
     */
    @Test
    fun loginWithTheActivationServerRefusingShowsItsMessageAndStays() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etUsername).setText("demo")
        login.findViewById<EditText>(R.id.etPassword).setText("demo")
        login.findViewById<Button>(R.id.btnLogin).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Falha no login: servidor de ativação não respondeu.", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    /**
     * The saved session gives the error screen the name it shows and the credentials Retry
     * reconnects with.
     */
    @Test
    fun errorScreenShowsTheUserAndRetryReconnectsAndOpensMain() {
        panel.saveSession(RuntimeEnvironment.getApplication())
        val error = Robolectric.buildActivity(ErrorActivity::class.java).setup().get()
        assertEquals("Acesso: demo", error.txtUsuarioLogado.text.toString())
        error.btnRetry.performClick()
        waitFor { shadowOf(error).nextStartedActivity?.component?.className == MainActivity::class.java.name }
    }
}
