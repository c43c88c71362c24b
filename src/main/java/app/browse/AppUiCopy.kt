package app.browse

/** Texts the Globoplay loader shows. */
object AppUiCopy {
    /**
     * Shown by the Globoplay loader while it waits between rebuilds of a partial catalog.
     */
    const val REFRESH_IN_BACKGROUND = "Atualizando em segundo plano…"
}
