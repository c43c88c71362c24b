/*
 * Finds the header's title view once, at creation, for reuse on every bind.
 */
package app.ui.catalog

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.unitv.R

internal class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = view.findViewById(R.id.header_title)
}
