/*
 * A Row subtype wrapping one Series; equality compares the wrapped series.
 */
package app.ui.catalog

import com.example.unitv.models.Series

internal data class SeriesListItem(val series: Series) : Row()
