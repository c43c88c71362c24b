/*
 * Routes view clicks to one of seven actions picked by kind, casting target and arg differently
 * for each case. Kinds 0 and 1 close a dialog, then either report false to a callback or finish
 * the activity's task affinity. Kind 2 moves the category selection. Kinds 3 to 6 forward an
 * episode, a list position, a series or a VOD stream to a callback. The casts are unchecked, so
 * the constructor arguments must match the kind, or onClick throws ClassCastException.
 */
package com.example.unitv.utils;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.MainActivityCallback;
import app.tasks2.CategoryAdapter;
import app.ui.catalog.CategoryViewHolder;
import app.ui.catalog.LiveListAdapter;
import app.ui.catalog.TextViewHolder;

import com.example.unitv.activities.MainActivity;
import com.example.unitv.models.Episode;
import com.example.unitv.models.Series;
import com.example.unitv.models.VodStream;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class ClickActionHandler implements android.view.View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object arg;

    public ClickActionHandler(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((Dialog) target).dismiss();
                ((Function1) arg).invoke(false);
                break;
            case 1:
                ((Dialog) target).dismiss();
                ((MainActivity) arg).finishAffinity();
                break;
            case 2:
                int position = ((CategoryViewHolder) target).getBindingAdapterPosition();
                // A holder that is no longer bound reports NO_POSITION, and skipping it avoids
                // indexing the item list with -1.
                if (position != RecyclerView.NO_POSITION) {
                    CategoryAdapter categoryAdapter = (CategoryAdapter) arg;
                    int previous = categoryAdapter.selectedPosition;
                    categoryAdapter.selectedPosition = position;
                    // Both the old and the new rows are redrawn so the highlight moves. For
                    // example, going from 2 to 5 refreshes rows 2 and 5, and then the listener
                    // gets item 5.
                    categoryAdapter.notifyItemChanged(previous);
                    categoryAdapter.notifyItemChanged(categoryAdapter.selectedPosition);
                    Object item = ((List) categoryAdapter.items).get(position);
                    ((Function1) categoryAdapter.onCategorySelected).invoke(item);
                    break;
                }
                break;
            case 3:
                ((Function1) target).invoke((Episode) arg);
                break;
            case 4:
                LiveListAdapter.selectPosition(((TextViewHolder) arg).getBindingAdapterPosition(), (LiveListAdapter) target);
                break;
            case 5:
                ((MainActivityCallback) target).invoke((Series) arg);
                break;
            // Kind 6 and any unknown kind end here.
            default:
                ((MainActivityCallback) target).invoke((VodStream) arg);
                break;
        }
    }
}
