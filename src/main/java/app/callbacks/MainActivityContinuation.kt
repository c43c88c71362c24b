@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.callbacks

import com.example.unitv.activities.MainActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class MainActivityContinuation(private val activity: MainActivity,impl: Continuation<Any?>?
) : ContinuationImpl(impl) {
        /**
         * Holds the last resume value so resumeTask can read it from this object.
         */
        var result: Result<Any?> = Result.success(null)
        var label = 0
        override fun invokeSuspend(result: Result<Any?>): Any? {
            this.result = result
            // the sign bit tells the suspend function it is being resumed
            label = label or Int.MIN_VALUE
            // Whatever resumeTask returns, including a suspension marker, is passed back to the
            // coroutine machinery.
            return MainActivity.resumeTask(activity, this)
        }
}
