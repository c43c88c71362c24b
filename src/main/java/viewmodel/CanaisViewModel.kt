package viewmodel

/** The live-channels view model under the package the provider screens import. */
typealias CanaisViewModel = app.viewmodels.CanaisViewModel
