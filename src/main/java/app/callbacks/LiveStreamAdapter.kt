/*
 * Lists live streams by name in a RecyclerView shown inside a dialog. Each row is the platform's
 * single-line text item, made focusable with a focus-state background. A click hands the activity,
 * the stream and the dialog to ClickActionListener with code 0. The number and order of rows
 * follow items exactly as given.
 */
package app.callbacks

import android.app.Dialog
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.activities.MainActivity
import com.example.unitv.models.LiveStream

class LiveStreamAdapter(val items: List<LiveStream>, private val activity: MainActivity, private val dialog: Dialog) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false)
        val text = view.findViewById<TextView>(android.R.id.text1)
        text.setTextColor(-1)
        text.textSize = 16f
        return TextRowViewHolder(view)
    }

    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val canal = items[position]
        itemView.findViewById<TextView>(android.R.id.text1).text = canal.name
        // Background and focusability are set on every bind rather than once at creation, so each
        // recycled row gets them again along with its new listener.
        itemView.setBackgroundResource(R.drawable.btn_focus_state)
        itemView.isFocusable = true
        // A fresh listener per bind makes each click refer to the stream now at this position, not
        // to one bound to the row earlier.
        itemView.setOnClickListener(ClickActionListener(activity, canal, this.dialog, 0))
    }

    public override fun getItemCount(): Int {
        return items.size
    }
}
