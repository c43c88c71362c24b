package app.ui.core

import android.os.Looper

/**
 * Retorna s.e_2.e quando existe Looper principal; caso contrário, s.j_2.e.
 */
object MainDispatcherSelector : () -> Any {
    /**
     * Only the presence of a main Looper decides which value is returned. No other condition is
     * checked.
     */
    override fun invoke(): Any {
        return if (Looper.getMainLooper() != null) {
            s.e_2.e
        } else {
            s.j_2.e
        }
    }
}
