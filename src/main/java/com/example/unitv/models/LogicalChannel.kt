package com.example.unitv.models

/** One channel shown once in the list, with its quality variants (best first). */
data class LogicalChannel(
    val displayName: String,
    val streams: List<LiveStream>
) {
    /**
     * Same value as displayName, exposed under the property name LiveStream also uses.
     */
    val name: String get() = displayName
}
