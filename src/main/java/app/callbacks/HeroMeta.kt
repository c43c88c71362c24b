/*
 * Holds the nullable text fields describing a title's hero details.
 */
package app.callbacks

data class HeroMeta(
    val directorOrCreator: String?,
    val duration: String?,
    val genres: String?,
    val cast: String?,
    val overview: String?
)
