/*
 * Waits 70 ms, then shows the full series and movie lists, but only if the fragment is still
 * attached, has a view and has a blank query.
 */
package app.browse

import kotlinx.coroutines.delay

class PrimeVideoDelayedRefresh(private val fragment: PrimeVideoFragment) {
   @Throws(java.lang.Exception::class)
   suspend fun refresh() {
      delay(70L)
      if (fragment.isAdded && fragment.view != null && fragment.query.isBlank()) {
         fragment.mixedAdapter.updateItems(fragment.series, fragment.movies)
      }
   }
}
