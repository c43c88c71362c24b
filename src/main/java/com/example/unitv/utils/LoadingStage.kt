package com.example.unitv.utils

/** The steps the loading overlay names, in order (LoadingStates.messageFor gives each its text). */
enum class LoadingStage { PREPARING, SYNCING, ORGANIZING, LOADING, FILTERING, FINALIZING, COMPLETED }
