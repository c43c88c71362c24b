/*
 * Reloads the Prime Video catalog on a background dispatcher, stores the new movies and series on
 * the fragment and refreshes mixedAdapter. With a search query, the filtered results are shown at
 * once. With a blank query, a capped first page is shown and the full lists follow 70 ms later if
 * the query has not changed. The loading indicator is hidden no earlier than 120 ms after the
 * refresh began.
 */
package app.browse

import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class PrimeVideoRefresher(private val fragment: PrimeVideoFragment) {
   @Throws(java.lang.Exception::class)
   suspend fun refresh() {
      val startTime: Long = SystemClock.uptimeMillis()
      // Captured once so that a later change to fragment.query can be detected after the delay.
      val query: String = fragment.query
      val result: ReloadBundle = withContext(Dispatchers.Default) {
         PrimeVideoLoader(fragment, query).load()
      }
      fragment.movies = result.vod
      fragment.series = result.series
      if (result.usedFallbackVod) {
         Log.d("PrimeVideoFragment", "Fallback genérico de filmes aplicado -> ${fragment.movies.size} itens")
      }

      if (result.usedFallbackSeries) {
         Log.d("PrimeVideoFragment", "Fallback genérico de séries aplicado -> ${fragment.series.size} itens")
      }

      Log.d(
         "PrimeVideoFragment",
         "Resultados seguros -> filmes=${fragment.movies.size}, séries=${fragment.series.size} (catVOD=${result.providerVodCats}, catSERIES=${result.providerSeriesCats})"
      )
      val isBlankQuery: Boolean = query.isBlank()
      val vodFiltered = result.vodFiltered
      val seriesFiltered = result.seriesFiltered
      if (!isBlankQuery) {
         fragment.mixedAdapter.updateItems(seriesFiltered, vodFiltered)
         fragment.rvPrimeVideo.scrollToPosition(0)
      } else {
         // show a limited first page, then the full lists shortly after
         val shownSeries = seriesFiltered.take(fragment.seriesLimit)
         val shownMovies = vodFiltered.take(fragment.movieLimit)
         fragment.mixedAdapter.updateItems(shownSeries, shownMovies)
         fragment.rvPrimeVideo.scrollToPosition(0)
         fragment.loadingIndicator?.hide()

         if (seriesFiltered.size > shownSeries.size || vodFiltered.size > shownMovies.size) {
            delay(70L)
            // Stops if the fragment was detached or the query changed meanwhile. The final hide is
            // skipped, but the indicator was already hidden above.
            if (!fragment.isAdded || fragment.view == null || fragment.query != query) {
               return
            }

            fragment.mixedAdapter.updateItems(result.seriesFiltered, result.vodFiltered)
         }
      }

      // keep the loading indicator up for at least 120 ms
      var remaining: Long = 120L - (SystemClock.uptimeMillis() - startTime)
      // A load taking 45 ms leaves 75 ms to wait. A load taking 200 ms gives -80, which is clamped
      // to 0.
      if (remaining < 0L) {
         remaining = 0L
      }

      if (remaining > 0L) {
         delay(remaining)
      }

      fragment.loadingIndicator?.hide()
   }
}
