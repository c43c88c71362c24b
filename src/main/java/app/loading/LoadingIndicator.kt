package app.loading

/** The loading box under the name this package's callers import. */
typealias LoadingIndicator = loading.LoadingIndicator
