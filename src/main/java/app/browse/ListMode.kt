package app.browse

/** Which list of the channel screen holds the focus. */
enum class ListMode { CATEGORIES, CHANNELS }
