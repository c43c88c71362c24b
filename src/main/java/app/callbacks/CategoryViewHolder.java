package app.callbacks;

import android.view.View;

import J1.n0_2;

/** View holder with no state beyond its item view. */
public final class CategoryViewHolder extends n0_2 {
    /**
     * Everything is read from itemView by the caller.
     */
    public CategoryViewHolder(View itemView) { super(itemView); }
}
