package app.search

/** The search bar helper under the name this package's callers import. */
typealias SearchBarHelper = ui.SearchBarHelper
