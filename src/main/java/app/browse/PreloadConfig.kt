package app.browse

/** How many items of each kind one Netflix mini-cache chunk takes (the other pages build 1000). */
object PreloadConfig {
    const val NETFLIX_VOD_PER_PROVIDER = 1000
    const val NETFLIX_TV_PER_PROVIDER = 0
    const val NETFLIX_SERIES_PER_PROVIDER = 1000
}
