package app.tasks

import android.util.Log

/** Log line made of a message and a value, under the caller's tag. */
object DebugLogger {
    @JvmStatic
    fun log(message: String, value: String?, tag: String) {
        // A null value is appended as the text "null".
        Log.d(tag, message + value)
    }
}
