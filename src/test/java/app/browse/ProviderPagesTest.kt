/*
 * Runs each provider page under Robolectric against the catalogue cached from the panel rule and
 * checks its grid end to end. checkPage starts the page, waits until movies appear, and compares
 * the series and movie ids shown with the expected order. It then clicks the series in row 0,
 * types a query into the field SearchBarHelper attached, and clicks the one movie left. waitFor
 * moves the main looper forward in small steps until a condition holds, because the grid fills
 * after setup returns. The helpers read the ContentAdapter's items rather than the views.
 */
package app.browse

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.ui.catalog.ContentAdapter
import app.ui.catalog.SeriesListItem
import app.ui.catalog.VodListItem
import com.example.unitv.R
import com.example.unitv.activities.DisneyActivity
import com.example.unitv.activities.GloboplayActivity
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.NetflixActivity
import com.example.unitv.activities.ParamountActivity
import com.example.unitv.activities.PrimeVideoActivity
import com.example.unitv.activities.StarActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.catalog.catalogFromPanel
import com.example.unitv.testing.PanelStubRule
import com.example.unitv.utils.LoadingDialogs
import com.example.unitv.utils.StreamingProviderFastMiniCacheBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Each provider page started on the catalogue the panel stand-in serves (one movie category per
 * provider, "Netflix Séries"/"Globoplay Séries"): its own titles first, then the action-genre
 * filler of the mini-cache; the search narrows; a click opens the player or the series info.
 */
@RunWith(RobolectricTestRunner::class)
class ProviderPagesTest {
    @get:Rule
    val panel = PanelStubRule()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Movie ids every page lists after its own title. The page's own id is removed first, so for
     * own 101 the movies read 101, 102, 103, 105, 106, 108.
     */
    private val filler = listOf(101, 102, 103, 105, 106, 108)

    @Before
    fun cacheFromPanel() {
        catalogFromPanel(panel)
    }

    /**
     * Up to 300 rounds of 50 ms of looper time plus a 10 ms real sleep, about 15 s of simulated
     * time in all. A condition that throws counts as not yet true.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (runCatching(cond).getOrDefault(false)) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** (series ids, movie ids) the grid shows. */
    private fun shown(rv: RecyclerView): Pair<List<Int>, List<Int>> {
        // Series ids come first in the pair, however the two kinds are interleaved in the adapter.
        val items = (rv.adapter as ContentAdapter).items
        return items.filterIsInstance<SeriesListItem>().map { it.series.seriesId } to
            items.filterIsInstance<VodListItem>().map { it.vod.streamId }
    }

    /**
     * Finds the field by the tag attach gives it. setText fires its text watcher just as typing
     * would.
     */
    private fun search(rv: RecyclerView, text: String) =
        (rv.parent as ViewGroup).findViewWithTag<EditText>("search_bar_for_recycler_" + rv.id).setText(text)

    private fun click(rv: RecyclerView, pos: Int) {
        // Waits until the row is bound, because a RecyclerView lays out rows after its adapter
        // changes.
        waitFor("row $pos laid out") { rv.findViewHolderForAdapterPosition(pos) != null }
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
    }

    /** Starts the page, checks its first lists, the search for [query], and a click on each kind. */
    private fun checkPage(page: Class<out Activity>, rvId: Int, own: Int, query: String, series: List<Int> = listOf(201)) {
        // setup() takes the activity through create, start and resume and makes it visible.
        val activity = Robolectric.buildActivity(page).setup().get()
        waitFor("the grid") { shown(activity.findViewById(rvId)).second.isNotEmpty() }
        val rv = activity.findViewById<RecyclerView>(rvId)
        // For own 102 the expected movies read 102, 101, 103, 105, 106, 108, after series 201.
        assertEquals(series to listOf(own) + (filler - own), shown(rv))
        // Once the grid has content, the loading dialog must be gone.
        assertFalse(LoadingDialogs.isShowing(activity as androidx.appcompat.app.AppCompatActivity))

        // Row 0 is the series, so the click should start the series info screen carrying that
        // Series.
        click(rv, 0)
        // nextStartedActivity returns the most recently started intent and removes it from the
        // queue.
        val info = shadowOf(app).nextStartedActivity
        assertEquals(InfoSeriesActivity::class.java.name, info.component!!.className)
        assertEquals(201, (info.getSerializableExtra("serie") as Series).seriesId)

        search(rv, query)
        // After the search, no series and only the page's own movie remain, so row 0 is now that
        // movie.
        waitFor("search '$query'") { shown(rv) == (emptyList<Int>() to listOf(own)) }
        click(rv, 0)
        val player = shadowOf(app).nextStartedActivity
        assertEquals(VodPlayerActivity::class.java.name, player.component!!.className)
        // The player receives the movie's stream id as extra_vod_id.
        assertEquals(own, player.getIntExtra("extra_vod_id", 0))
    }

    @Test fun netflix() = checkPage(NetflixActivity::class.java, R.id.rv_netflix_mixed, 101, "rio noturno")

    @Test fun disney() = checkPage(DisneyActivity::class.java, R.id.recyclerViewDisney, 102, "castelo")

    /**
     * Own id 104 is not in filler, so nothing is removed and the movies read 104 and then all six
     * filler ids.
     */
    @Test fun globoplay() = checkPage(GloboplayActivity::class.java, R.id.catalogRecyclerView, 104, "novela")

    @Test fun primeVideo() = checkPage(PrimeVideoActivity::class.java, R.id.catalogRecyclerView, 103, "fronteira")

    @Test fun paramount() = checkPage(ParamountActivity::class.java, R.id.catalogRecyclerView, 105, "ponte alta")

    @Test
    fun starCategoryColumnShowsThePickedCategory() {
        // This page's mini-cache is built first, with limits of 1000 per kind for movies and
        // series.
        StreamingProviderFastMiniCacheBuilder.ensureMiniCache(app, "star", listOf("Star+", "Star Plus"), 1000, 1000)
        val activity = Robolectric.buildActivity(StarActivity::class.java).setup().get()
        waitFor("the grid") { shown(activity.findViewById(R.id.search_recycler)).second.isNotEmpty() }
        val rv = activity.findViewById<RecyclerView>(R.id.search_recycler)
        // Own movie 106 leads, followed by the other five filler ids, with series 201 also shown.
        assertEquals(listOf(201) to listOf(106) + (filler - 106), shown(rv))
        val categories = activity.findViewById<RecyclerView>(R.id.categories_recycler)
        // The category column must list exactly one category.
        waitFor("the category column") { categories.adapter!!.itemCount == 1 }
        click(categories, 0)
        // Picking that category narrows the grid to its single movie and drops the series.
        waitFor("the Star+ category") { shown(rv) == (emptyList<Int>() to listOf(106)) }
    }
}
