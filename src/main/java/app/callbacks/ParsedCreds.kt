/*
 * Holds a base URL together with a username and password.
 */
package app.callbacks

data class ParsedCreds(val baseUrl: String, val username: String, val password: String)
