/*
 * Checks the home screen against the panel, TMDB and games-feed stubs with a saved session: the
 * side menu and provider buttons open their screens, the hero and top rows fill from the stubs,
 * games open a channel picker, and the profile and exit dialogs behave. Each test launches the
 * activity through start(), then polls with the two-argument waitFor until background replies have
 * been posted to the main looper before asserting.
 */
package com.example.unitv.activities

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.LiveStreamAdapter
import app.ui.catalog.ContentAdapter
import com.example.unitv.R
import com.example.unitv.models.UserInfo
import com.example.unitv.models.VodStream
import com.example.unitv.testing.PanelStubRule
import com.example.unitv.utils.AppSessionStore
import jogos.JogosStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tmdb.TmdbStub

/** The home screen against the panel, TMDB and games-feed stand-ins, with a saved session. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Provides the panel stub; setUp saves a demo session against it before any activity starts.
     */
    @get:Rule val panel = PanelStubRule()
    private lateinit var tmdb: TmdbStub
    private lateinit var jogos: JogosStub

    /**
     * Order matters: the session and stub URLs are committed synchronously to UnitVPrefs before
     * start() runs, so MainActivity reads tmdbUrl and jogosUrl pointing at these stubs.
     * AppSessionStore is shared by every test in the JVM, so its lists are emptied here to keep
     * one test's catalogue from leaking into the next.
     */
    @Before fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        panel.saveSession(context)
        tmdb = TmdbStub.start(0)
        jogos = JogosStub.start(0)
        context.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE).edit()
            .putString("tmdbUrl", tmdb.baseUrl()).putString("jogosUrl", jogos.feedUrl()).commit()
        AppSessionStore.liveStreams = emptyList()
        AppSessionStore.vodStreams = emptyList()
        AppSessionStore.series = emptyList()
    }

    /**
     * Shuts both stubs down after each test.
     */
    @After fun tearDown() {
        tmdb.stop()
        jogos.stop()
    }

    /**
     * setup() drives the activity through create, start and resume, so its loads have begun when
     * it returns.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Polls up to 300 times, idling the main looper and then sleeping 50 ms, so roughly 15 s;
     * throws an AssertionError naming what never arrived. This two-argument member hides the
     * package-level waitFor for calls inside this class.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * nextStartedActivity removes the intent it returns, so repeated calls on one activity each
     * see only their own click; a click that starts nothing fails here on the null intent.
     */
    private fun clickOpens(activity: MainActivity, viewId: Int, screen: Class<*>) {
        activity.findViewById<View>(viewId).performClick()
        assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /**
     * After the clicks, focusing Kids shows its label, and moving focus to a provider button
     * collapses the menu, so the search entry is left showing only "B"; the looper idle lets the
     * posted focus handling run first.
     */
    @Test fun menuOpensEachScreenAndFollowsFocus() {
        val activity = start()
        clickOpens(activity, R.id.menuSearch, SearchActivity::class.java)
        clickOpens(activity, R.id.menuTv, CanaisActivity::class.java)
        clickOpens(activity, R.id.menuFilmes, FilmesActivity::class.java)
        clickOpens(activity, R.id.menuSeries, SeriesActivity::class.java)
        clickOpens(activity, R.id.menuSettings, SettingsActivity::class.java)
        clickOpens(activity, R.id.menuKids, KidsActivity::class.java)
        activity.findViewById<View>(R.id.menuKids).requestFocus()
        assertEquals("Kids", activity.findViewById<TextView>(R.id.menuKids).text.toString())
        activity.findViewById<View>(R.id.btnNetflix).requestFocus()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.menuExpanded)
        assertEquals("B", activity.findViewById<TextView>(R.id.menuSearch).text.toString())
    }

    @Test fun providerShortcutsOpenTheirPages() {
        val activity = start()
        clickOpens(activity, R.id.btnNetflix, NetflixActivity::class.java)
        clickOpens(activity, R.id.btnParamount, ParamountActivity::class.java)
        clickOpens(activity, R.id.btnStar, StarActivity::class.java)
    }

    /**
     * Waits for both the director text and a cached hero image, since the TMDB details and images
     * arrive separately from background calls.
     */
    @Test fun heroShowsTheTopMovieWithItsTmdbDetails() {
        val activity = start()
        val meta = activity.findViewById<TextView>(R.id.heroMeta)
        waitFor("hero details") { meta.text.contains("Marta Goes") && activity.heroImagesCache.isNotEmpty() }
        assertEquals("Galáxia Distante", activity.heroTitleView!!.text.toString())
        assertEquals("Filme • Direção: Marta Goes • 2h 10min • Aventura, Ficção científica", meta.text.toString())
        assertEquals("Uma nave perdida procura o caminho de casa.", activity.descriptionView!!.text.toString())
        assertEquals("Elenco: Clara Mendes, Davi Rocha", activity.findViewById<TextView>(R.id.heroCast).text.toString())
        assertTrue(activity.heroImagesCache.values.single().second!!.endsWith("/galaxia-poster.jpg"))
    }

    /**
     * The first four names give the expected rating order; measure and layout are needed because
     * the RecyclerView creates no view holders until it is laid out, and the first row should
     * carry stream id 106 into the details screen.
     */
    @Test fun rowsHoldTheTopTenByRatingAndOpenDetails() {
        val activity = start()
        val movies = activity.findViewById<RecyclerView>(R.id.rvTopMovies)
        waitFor("rows") { (movies.adapter as ContentAdapter).items.isNotEmpty() && activity.topSeries.isNotEmpty() }
        val names = (movies.adapter as ContentAdapter).items.map { (it as VodStream).name }
        assertEquals(listOf("Galáxia Distante", "Novela das Nove", "Rio Noturno (2023)", "Ponte Alta"), names.take(4))
        assertEquals(listOf("Mar Aberto", "Quintal Mágico"), activity.topSeries.map { it.name })
        movies.measure(0, 0)
        movies.layout(0, 0, 1920, 400)
        movies.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(FilmeDetalhesActivity::class.java.name, intent.component!!.className)
        assertEquals(106, intent.getIntExtra("extra_vod_id", 0))
    }

    /**
     * Statuses show a live match with its minute, a start time and a finished match; live streams
     * must be loaded before the click, since the picker dialog lists channels from them.
     */
    @Test fun gamesAreListedAndAGamePicksItsChannels() {
        val activity = start()
        val games = activity.gamesContainer!!
        waitFor("games") { games.childCount == 3 }
        val status = { i: Int -> games.getChildAt(i).findViewById<TextView>(R.id.card_tag_status).text.toString() }
        assertEquals(listOf("● AO VIVO • 35'", "21:30", "FIM"), (0..2).map(status))
        waitFor("live streams") { AppSessionStore.liveStreams.isNotEmpty() }
        games.getChildAt(0).performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvChannels)
        waitFor("channels") { list.adapter is LiveStreamAdapter }
        assertEquals(listOf("ESPN HD", "Premiere FHD"), (list.adapter as LiveStreamAdapter).items.map { it.name })
    }

    /**
     * currentUser is set before start so the profile dialog reads it; executePendingTransactions
     * commits the DialogFragment so requireView has a view, and the expiry appears as dd/MM/yyyy.
     */
    @Test fun profileDialogShowsUserAndExpiry() {
        AppSessionStore.currentUser = UserInfo("demo", "Active", 4102444800L)
        val activity = start()
        activity.findViewById<View>(R.id.menuPerfil).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        val view = (activity.supportFragmentManager.findFragmentByTag("ProfileInfoDialog") as DialogFragment).requireView()
        assertEquals("Usuário: demo", view.findViewById<TextView>(R.id.txtUsername).text.toString())
        assertEquals("Vencimento: 01/01/2100", view.findViewById<TextView>(R.id.txtExpirationDate).text.toString())
        view.findViewById<View>(R.id.btnChangeList).performClick()
        assertEquals(ChangePlaylistActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /**
     * The exit dialog opens with Cancel focused, and confirming finishes the home screen.
     */
    @Test fun exitDialogFocusesCancelAndExitCloses() {
        val activity = start()
        activity.findViewById<View>(R.id.menuSair).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<View>(R.id.btnCancel).isFocused)
        dialog.findViewById<View>(R.id.btnExit).performClick()
        assertTrue(activity.isFinishing)
    }
}
