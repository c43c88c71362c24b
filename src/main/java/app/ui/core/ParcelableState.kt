/*
 * Keeps a value in a record built from the initial value, together with the given policy, and
 * makes the pair parcelable: it writes the value seen by readValue, then a code for the policy.
 */
package app.ui.core

import android.os.Parcel
import android.os.Parcelable

class ParcelableState<T>(initial: T, policy: s.l_2<T>) :
    a.b_2(), Parcelable {

    val policy: s.l_2<T>
    val record: s.k_2<T>

    init {
        s.c_2(0)
        this.policy = policy
        record = s.k_2(initial)
    }

    /**
     * Lê o valor visível no snapshot corrente, avisando o observador de leitura.
     */
    fun readValue(): T {
        val snapshot = u.d.b()
        snapshot.c?.invoke(this)
        // A failed lookup is retried once while holding the lock on u.d.b, with a freshly fetched
        // value; only a second miss throws.
        val current = u.d.c(record, snapshot.a(), snapshot.b()) ?: synchronized(u.d.b) {
            val latest = u.d.b()
            u.d.c(record, latest.a(), latest.b())
                ?: throw IllegalStateException("Reading a state that was created after the snapshot was taken or in a snapshot that has not yet been applied")
        }
        return current.b
    }

    override fun toString(): String = "MutableState(value=" + u.d.a(record).b + ")@" + hashCode()

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeValue(readValue())
        // The policy code comes after the value: 0, 1 or 2 for the three recognised policies; any
        // other policy throws.
        out.writeInt(when (policy) {
            s.g_2.b -> 0
            s.g_2.d -> 1
            s.g_2.c -> 2
            else -> error("Only known types of MutableState's SnapshotMutationPolicy are supported")
        })
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ParcelableState<*>> = s.h()
    }
}
