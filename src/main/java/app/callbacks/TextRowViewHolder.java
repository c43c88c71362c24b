package app.callbacks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** View holder with no state beyond its item view. */
public final class TextRowViewHolder extends RecyclerView.ViewHolder {
    /**
     * Everything is read from itemView by the caller.
     */
    public TextRowViewHolder(View itemView) { super(itemView); }
}
