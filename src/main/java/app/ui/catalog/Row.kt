package app.ui.catalog

/**
 * One entry of ContentAdapter's interleaved list: a series or a movie.
 */
internal sealed class Row
