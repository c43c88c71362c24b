package callbacks

/** PlayerActivity's names for the quality tiers and its category click handler. */
typealias QualityLevel = app.callbacks.QualityCategory
/**
 * Aliases only; both names refer to the same types.
 */
typealias CategorySelectionHandler = app.callbacks.CallbackLambda
