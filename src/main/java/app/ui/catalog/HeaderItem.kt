/*
 * Immutable value holding one section title; equality compares the title.
 */
package app.ui.catalog

internal data class HeaderItem(val title: String)
