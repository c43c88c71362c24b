package app.ui.core

import android.view.Choreographer
import kotlinx.coroutines.CoroutineScope

/**
 * Obtém a instância de Choreographer da thread atual.
 */
class ChoreographerLoader {

    /**
     * Choreographer.getInstance is per thread, so the result depends on which thread this suspend
     * call resumes on.
     */
    suspend fun CoroutineScope.load(): Choreographer =
            Choreographer.getInstance()
}
