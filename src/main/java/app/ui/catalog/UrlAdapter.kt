/*
 * Shows server entries, each with a name and a status that reads Conectado when the credentials in
 * the entry's url match those stored in UnitVPrefs. setItems replaces the list and rebinds. Each
 * bind parses the url, compares it with the stored base url, username and password, colors the
 * status, and wires focus and click handling, with onClick receiving that row's entry.
 */
package app.ui.catalog

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.example.unitv.R
import com.example.unitv.models.AppInfoModel

import java.net.URI

internal class UrlAdapter(
    val onClick: (AppInfoModel.UrlModel) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items = ArrayList<AppInfoModel.UrlModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = android.view.LayoutInflater.from(parent.context)
            .inflate(R.layout.item_url, parent, false)
        return UrlViewHolder(this, view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as UrlViewHolder

        val data = items[position]

        // Any exception while reading the name counts as no name, and a blank name shows the
        // fallback label.
        val name = try { data.name } catch (e: Exception) { "" }
        holder.nameView.text = if (name.isBlank()) "Servidor Principal" else name

        val ctx = holder.itemView.context
        val prefs = ctx.getSharedPreferences("UnitVPrefs", android.content.Context.MODE_PRIVATE)

        // Returns null for a blank or malformed url, a url with no host or no query, or a missing
        // or blank username or password.
        fun parseCreds(url: String?): ParsedCreds? {
            if (url.isNullOrBlank()) return null

            return try {
                val uri = URI(url.trim())

                val scheme = uri.scheme ?: "http"
                val host = uri.host ?: return null
                val port = uri.port

                // 🔥 MONTA DOMÍNIO LIMPO
                val base = buildString {
                    append("$scheme://$host")
                    if (port != -1) append(":$port")
                    append("/")
                }

                val query = uri.query ?: return null
                // Split each pair at its first '='; pairs without a key are skipped
                val params = query.split("&").mapNotNull {
                    val separator = it.indexOf("=")
                    if (separator <= 0) null else it.substring(0, separator) to it.substring(separator + 1)
                }.toMap()

                // For username=a=b the value is a=b, and when a key repeats toMap keeps its last
                // value; values are trimmed and absent keys become empty.
                val username = params["username"]?.trim() ?: ""
                val password = params["password"]?.trim() ?: ""

                if (username.isBlank() || password.isBlank()) null
                else ParsedCreds(base, username, password)

            } catch (e: Exception) {
                null
            }
        }

        val parsed = parseCreds(data.url)

        val savedBase = prefs.getString("baseUrl", null)
        val savedUser = prefs.getString("username", null)
        val savedPass = prefs.getString("password", null)

        // A missing stored value is null and never equals the non-null parsed strings, so such a
        // row shows as not connected.
        val isConnected =
            parsed != null &&
                    parsed.baseUrl == savedBase &&
                    parsed.username == savedUser &&
                    parsed.password == savedPass

        val status = holder.statusView

        // Both branches set text and color because a recycled holder keeps whatever the previous
        // row set.
        if (isConnected) {
            status.text = "Status: Conectado"
            status.setTextColor(android.graphics.Color.GREEN)
        } else {
            status.text = "Status: Disponível"
            status.setTextColor(android.graphics.Color.LTGRAY)
        }

        val view = holder.rowView

        view.isFocusable = true
        view.isFocusableInTouchMode = true

        view.setOnFocusChangeListener { v, hasFocus ->
            v.setBackgroundColor(if (hasFocus) 0x66FFFFFF else 0x00000000)
            v.scaleX = if (hasFocus) 1.03f else 1f
            v.scaleY = if (hasFocus) 1.03f else 1f
        }

        view.setOnClickListener {
            onClick(data)
        }
    }

    fun setItems(list: List<AppInfoModel.UrlModel>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }
}
