/*
 * Tests how VodCategoryFilter pairs a movie category with series in MixedCatalogFragment. A
 * category with a series category close in name gets only that category's series, while one with
 * no close match keeps every series. Before each test the panel catalogue is cached by
 * catalogFromPanel, and the fragment's lists are filled straight from CacheManager.
 */
package app.browse

import com.example.unitv.catalog.catalogFromPanel
import com.example.unitv.testing.PanelStubRule
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.StreamingProviderFastMiniCacheBuilder
import com.example.unitv.utils.StreamingProviderMiniDiskCache
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The mixed catalogue's category pairing. */
@RunWith(RobolectricTestRunner::class)
class MixedCatalogPairingTest {
    /**
     * The rule is handed to catalogFromPanel, which fills the cache that the loads below read.
     */
    @get:Rule
    val panel = PanelStubRule()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun cacheFromPanel() {
        catalogFromPanel(panel)
    }

    @Test
    fun aMovieCategoryIsPairedWithTheSeriesCategoryOfTheNearestName() {
        // The fragment is only constructed and never attached, so the filter works on the three
        // lists set here and nothing else.
        val catalog = MixedCatalogFragment().apply {
            allVod = CacheManager.loadVodStreams(app)!!
            allSeries = CacheManager.loadSeries(app)!!
            seriesCategories = CacheManager.loadSeriesCategories(app)!!
        }
        // Keyed by display name so categories can be picked by their text; with duplicate names
        // the last one wins.
        val vodCategories = CacheManager.loadVodCategories(app)!!.associateBy { it.categoryName }
        // The filter object is invoked directly and returns movies and series as an untyped pair,
        // which is why the cast is needed.
        @Suppress("UNCHECKED_CAST")
        val netflix = VodCategoryFilter(catalog, vodCategories.getValue("Netflix"), 1)() as Pair<List<*>, List<*>>
        // The paired category yields only movie 101 and series 201.
        assertEquals(listOf(101) to listOf(201), netflix.first.map { (it as com.example.unitv.models.VodStream).streamId } to
            netflix.second.map { (it as com.example.unitv.models.Series).seriesId })
        // "Ação" has no series category near it: every series stays.
        @Suppress("UNCHECKED_CAST")
        val action = VodCategoryFilter(catalog, vodCategories.getValue("Ação"), 1)() as Pair<List<*>, List<*>>
        // The unpaired category still narrows the movies, here to 108.
        assertEquals(listOf(108), action.first.map { (it as com.example.unitv.models.VodStream).streamId })
        // Compared as a whole, so "unpaired" means the full series list in its cached order.
        assertEquals(catalog.allSeries, action.second)
    }
}
