package app.browse

import com.example.unitv.models.Series

/** Texts the Globoplay loader shows. */
object AppUiCopy {
    const val REFRESH_IN_BACKGROUND = "Atualizando em segundo plano…"
}

/** The Globoplay loader's name for a series. */
typealias SeriesStream = Series
