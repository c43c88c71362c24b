package app.snapshot

import app.collections.IdPool
import app.concurrent.ThreadSnapshotTable
import app.state.StateRecord
import app.state.StateSet
import java.util.concurrent.atomic.AtomicReference

private val globalSnapshot: ThreadSnapshotTable = ThreadSnapshotTable(14)
private val lock: Any = Any()

/**
 * Set of invalid snapshot ids. The id of the global snapshot is added to it when that snapshot
 * is created.
 */
private var invalidSet: SnapshotIdSet = SnapshotIdSet.EMPTY

/**
 * The next snapshot ID to be assigned. This value is incremented each time an ID is handed out.
 */
private var nextId: Int = 1

private val idPool: IdPool = IdPool().apply {
   values = IntArray(16)
   positions = IntArray(16)
   // every slot starts out pointing at the one after it
   nextFree = IntArray(16) { it + 1 }
}

private val emptyObserver: List<(Any) -> Unit> = emptyList()

/** The reference to the current global snapshot. */
private val currentSnapshotRef: AtomicReference<Snapshot> = run {
   // Read before this snapshot's own id is added below, so the snapshot does not count itself as
   // invalid.
   val invalid: SnapshotIdSet = invalidSet
   // nextId starts at 1, so this snapshot gets id 1 and nextId becomes 2.
   val id: Int = nextId++
   val writeObserver: (Any) -> Unit = synchronized(lock) {
      { state: Any -> emptyObserver.forEach { observer -> observer(state) } }
   }
   val snapshot = Snapshot(id, invalid, null, writeObserver)
   // Added only after the snapshot is built, so only sets read later see this id as invalid.
   invalidSet = invalidSet.set(id)
   AtomicReference(snapshot)
}

private val initialSnapshot: Snapshot = currentSnapshotRef.get()

private val extraStates: StateSet = StateSet(0)

/**
 * Find a readable record for the current snapshot, checking once more under the lock before
 * giving up.
 *
 * @param first the record to check
 * @return the valid record; an [IllegalStateException] is thrown if there is none.
 */
fun findReadableRecord(first: StateRecord?): StateRecord {
   val snapshot: Snapshot = currentSnapshot()
   val readable: StateRecord? = findValidRecord(first, snapshot.id, snapshot.invalid)
   // A miss is retried under the lock against a freshly read current snapshot, which may differ
   // from the one above.
   if (readable == null) {
      val locked: StateRecord? = synchronized(lock) {
         val lockedSnapshot: Snapshot = currentSnapshot()
         findValidRecord(first, lockedSnapshot.id, lockedSnapshot.invalid)
      }

      if (locked == null) {
         throw IllegalStateException(
            "Reading a state that was created after the snapshot was taken or in a snapshot that has not yet been applied"
         )
      }
      return locked
   }

   return readable
}

/**
 * Return the current snapshot. This is either the snapshot associated with the current thread
 * or the global snapshot.
 */
fun currentSnapshot(): Snapshot {
   // A snapshot registered for this thread's id takes precedence over the global one.
   return (globalSnapshot.lookup(Thread.currentThread().id) as Snapshot?) ?: currentSnapshotRef.get()
}

/**
 * Returns null when first is null or is rejected: id 0, ids above snapshotId and ids in invalid
 * all fail.
 */
fun findValidRecord(
   first: StateRecord?,
   snapshotId: Int,
   invalid: SnapshotIdSet
): StateRecord? {
   var candidate: StateRecord? = null
   var current: StateRecord? = first
   while (current != null) {
      val recordId: Int = current.snapshotId
      // id 0 never counts as valid
      if (recordId != 0
         && recordId <= snapshotId
         && !invalid.contains(recordId)
      ) {
         // Among accepted records, the one with the highest snapshot id wins.
         if (candidate == null || candidate.snapshotId < current.snapshotId) {
            candidate = current
         }
      }

      // every record along the chain is examined
      current = current.next
   }

   return candidate
}
