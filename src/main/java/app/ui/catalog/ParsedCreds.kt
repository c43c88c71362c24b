/*
 * As built by UrlAdapter's parseCreds, username and password are never blank.
 */
package app.ui.catalog

internal data class ParsedCreds(
    val baseUrl: String,
    val username: String,
    val password: String
)
