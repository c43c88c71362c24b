package com.example.unitv.utils

/**
 * Per-activity progress: the current stage and the runnables that clearPending removes from the
 * decor view.
 */
data class LoadingState(
    val title: String,
    var stage: LoadingStage = LoadingStage.PREPARING,
    val pending: MutableList<Runnable> = mutableListOf()
) {
    override fun toString(): String = "State(title=$title, stage=$stage, pending=$pending)"
}
