/*
 * Stream predicate that rejects a stream only when parseAddedTime gives a nonzero time before
 * cutoffTime. A zero result keeps the stream.
 */
package app.browse

import com.example.unitv.models.VodStream

class VodAddedFilter(
   private val fragment: FilmesFragment,
   private val cutoffTime: Long
) : Function1<VodStream, Boolean> {
   override fun invoke(stream: VodStream): Boolean {
      val addedTime: Long = fragment.parseAddedTime(stream.added)
      return if (addedTime != 0L && addedTime < cutoffTime) false else true
   }
}
