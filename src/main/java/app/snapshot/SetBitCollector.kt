package app.snapshot

/**
 * Yields every id held by [owner]: first the listed ids, then the set bits of the low word and
 * finally the set bits of the high word, both counted from the lower bound.
 */
class SetBitCollector(
   private val owner: SnapshotIdSet
) {

   /**
    * Yields the listed ids in array order, then low-word ids and then high-word ids, each
    * ascending.
    */
   suspend fun SequenceScope<Int>.yieldIds() {
      val highBits: Long = owner.highBits
      val lowerBound: Int = owner.lowerBound
      val lowBits: Long = owner.lowBits
      val idArray: IntArray? = owner.idArray
      if (idArray != null) {
         for (id in idArray) {
            yield(id)
         }
      }

      // An empty word is skipped without scanning its 64 bits.
      if (lowBits != 0L) {
         for (bit in 0 until 64) {
            if ((1L shl bit) and lowBits != 0L) {
               yield(bit + lowerBound)
            }
         }
      }

      if (highBits != 0L) {
         for (bit in 0 until 64) {
            if ((1L shl bit) and highBits != 0L) {
               // High-word bit b stands for lowerBound + 64 + b; with lowerBound 100, bit 3 yields
               // 167.
               yield(bit + 64 + lowerBound)
            }
         }
      }
   }
}
