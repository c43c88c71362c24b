/*
 * Finds a url row's container, name and status views once so UrlAdapter's bind can reuse them; it
 * also keeps the adapter that created it.
 */
package app.ui.catalog

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.unitv.R

internal class UrlViewHolder(val adapter: UrlAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val rowView: LinearLayout = view.findViewById(R.id.url_row)
    val nameView: TextView = view.findViewById(R.id.url_name)
    val statusView: TextView = view.findViewById(R.id.url_status)
}
