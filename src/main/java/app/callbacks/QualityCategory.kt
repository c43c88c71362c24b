package app.callbacks

/** Quality tier of a live stream variant; the order (SD, HD, FHD, HEVC) is relied on by the stall watchdog. */
enum class QualityCategory { SD, HD, FHD, HEVC }
