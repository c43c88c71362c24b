/*
 * Holds the suspended state of ChangePlaylistActivity.applyUrl and re-enters it on resumption,
 * keeping the activity and URL model for later steps.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.callbacks

import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.models.AppInfoModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ApplyUrlContinuation(
    val activity: ChangePlaylistActivity,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {

    var savedActivity: ChangePlaylistActivity? = null
    var savedUrlModel: AppInfoModel.UrlModel? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Stores the raw resume value before re-entering.
        this.result = result.value
        // Sets the sign bit of label while keeping its lower bits.
        label = label or Int.MIN_VALUE
        return ChangePlaylistActivity.applyUrl(activity, null, this as Continuation<Unit>)
    }
}
