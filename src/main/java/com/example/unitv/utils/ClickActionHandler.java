package com.example.unitv.utils;

import android.app.Dialog;
import android.view.View;

import app.callbacks.MainActivityCallback;
import app.order.ItemDecorator;
import app.tasks2.CategoryAdapter;
import app.ui.catalog.CategoryViewHolder;
import app.ui.catalog.LiveListAdapter;
import app.ui.catalog.TextViewHolder;
import listeners.EpisodeClickListener;

import com.example.unitv.activities.MainActivity;
import com.example.unitv.models.Episode;
import com.example.unitv.models.Series;
import com.example.unitv.models.VodStream;

import java.util.List;

import functions.Function1Action;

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
        Object target = this.target;
        Object arg = this.arg;
        // 0 and 1 dismiss a dialog, 2 selects a category, 3 to 6 forward a clicked item.
        switch (kind) {
            case 0:
                ((Dialog) target).dismiss();
                ((Function1Action) arg).invoke(false);
                break;
            case 1:
                int code = MainActivity.code;
                ((Dialog) target).dismiss();
                ((MainActivity) arg).finishAffinity();
                break;
            case 2:
                int position = ((CategoryViewHolder) target).adapterPosition();
                // -1 means the holder is no longer bound, so stale clicks are ignored.
                if (position != -1) {
                    CategoryAdapter categoryAdapter = (CategoryAdapter) arg;
                    int previous = categoryAdapter.selectedPosition;
                    categoryAdapter.selectedPosition = position;
                    ItemDecorator itemDecorator = categoryAdapter.observers;
                    // Both the old and new rows are redrawn so the highlight moves; when they are
                    // equal the same row is notified twice.
                    itemDecorator.notifyRangeChanged(previous, 1, null);
                    itemDecorator.notifyRangeChanged(categoryAdapter.selectedPosition, 1, null);
                    // The item is read at the clicked position after selection is stored.
                    Object item = ((List) categoryAdapter.items).get(position);
                    ((Function1Action) categoryAdapter.aux).invoke(item);
                    break;
                }
                break;
            case 3:
                ((EpisodeClickListener) target).invoke((Episode) arg);
                break;
            case 4:
                LiveListAdapter.selectPosition(((TextViewHolder) arg).adapterPosition(), (LiveListAdapter) target);
                break;
            case 5:
                ((MainActivityCallback) target).invoke((Series) arg);
                break;
            default:
                ((MainActivityCallback) target).invoke((VodStream) arg);
                break;
        }
    }
}
