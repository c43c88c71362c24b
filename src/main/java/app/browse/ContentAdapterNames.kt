package app.browse

import app.ui.catalog.ContentAdapter

/** [ContentAdapter.updateItems] under the argument names the Netflix and Star pages pass. */
fun ContentAdapter.updateItems(seriesList: List<Any?>, vodList: List<Any?>) = updateItems(seriesList, vodList)
