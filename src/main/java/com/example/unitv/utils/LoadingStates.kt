/*
 * Keeps one LoadingState per activity, created by LoadingDialogs.show, and turns stages into
 * dialog messages. setStage changes the text only while that activity's dialog is showing.
 * clearPending discards the state, so later stage changes are ignored until the next show.
 */
package com.example.unitv.utils

import androidx.appcompat.app.AppCompatActivity
import java.util.WeakHashMap

object LoadingStates {

    val states = WeakHashMap<AppCompatActivity, LoadingState>()

    /**
     * A stage equal to the current one leaves the UI untouched.
     */
    fun setStage(activity: AppCompatActivity?, stage: LoadingStage) {
        activity ?: return
        if (!LoadingDialogs.isShowing(activity)) return
        states[activity]?.let { state ->
            if (state.stage != stage) {
                state.stage = stage
                LoadingDialogs.updateMessage(activity, messageFor(state.title, stage))
            }
        }
    }

    fun clearPending(activity: AppCompatActivity) {
        // Each pending runnable is removed from the window's decor view before the list is
        // emptied.
        val state = states.remove(activity) ?: return
        val root = activity.window?.decorView
        state.pending.forEach { root?.removeCallbacks(it) }
        state.pending.clear()
    }

    fun messageFor(title: String, stage: LoadingStage): String {
        // A blank title gives the generic preparing text, and all other stages ignore the title.
        val normalized = title.trim()
        return when (stage) {
            LoadingStage.PREPARING -> if (normalized.isEmpty()) {
                "Preparando o ambiente…"
            } else {
                "Preparando o ambiente do $normalized…"
            }
            LoadingStage.SYNCING -> "Sincronizando catálogo e capas…"
            LoadingStage.ORGANIZING -> "Organizando categorias e destaques…"
            LoadingStage.LOADING -> "Carregando os melhores conteúdos para você e sua família…"
            LoadingStage.FILTERING -> "Otimizando a lista para ficar mais rápido…"
            LoadingStage.FINALIZING -> "Quase pronto — só mais um instante…"
            LoadingStage.COMPLETED -> "Prontinho! Divirta-se ✨"
        }
    }
}
