/*
 * A Row subtype wrapping one VodStream; equality compares the wrapped stream.
 */
package app.ui.catalog

import com.example.unitv.models.VodStream

internal data class VodListItem(val vod: VodStream) : Row()
