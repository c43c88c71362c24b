package app.widget

/** The loading box under the name this package's callers import. */
typealias LoadingIndicator = loading.LoadingIndicator
