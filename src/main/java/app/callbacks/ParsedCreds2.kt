package app.callbacks

/**
 * Parsed login fields: server address, username and password.
 */
data class ParsedCreds(
    val baseUrl: String,
    val username: String,
    val password: String,
)
