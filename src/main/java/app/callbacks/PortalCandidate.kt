/*
 * Holds the id, name and base URL of one portal; toString lists all three fields.
 */
package app.callbacks

data class PortalCandidate(
    val id: String,
    val name: String,
    val baseUrl: String
) {
    override fun toString(): String {
        return "PortalCandidate(id=$id, name=$name, baseUrl=$baseUrl)"
    }
}
