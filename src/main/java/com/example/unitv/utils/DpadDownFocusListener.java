package com.example.unitv.utils;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ui.SearchBarHelper;

public final class DpadDownFocusListener implements android.view.View.OnKeyListener {
    public final int kind;
    public final RecyclerView list;
    public final View target;

    public DpadDownFocusListener(RecyclerView recyclerView, View view, int kind) {
        this.kind = kind;
        this.list = recyclerView;
        this.target = view;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch (kind) {
            case 0:
                // 19 is the D-pad up key
                if (keyEvent.getAction() == 0 && keyCode == 19) {
                    RecyclerView recyclerView = this.list;
                    View focused = recyclerView.findFocus();
                    View itemView = null;
                    if (focused != null) {
                        // Resolves the list child holding the focused view, which may sit deep
                        // inside the item.
                        itemView = recyclerView.findContainingItemView(focused);
                    }
                    // Stays -1 when nothing is focused, the view is detached, or the holder has no
                    // owner.
                    int bindingAdapterPosition = -1;
                    if (itemView != null) {
                        RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(itemView);
                        if (holder != null) {
                                bindingAdapterPosition = holder.getBindingAdapterPosition();
                        }
                    }
                    // Focus leaves the list for the target only from the top row; otherwise the
                    // key passes on to normal focus search.
                    if (SearchBarHelper.isTopRow(recyclerView, bindingAdapterPosition)) {
                        this.target.requestFocus();
                        return true;
                    }
                }
                return false;
            default:
                if (keyEvent.getAction() == 0 && keyCode == 19) {
                    RecyclerView recyclerView = this.list;
                    // The default kind is attached to the item view itself, so the key's source
                    // view is used directly.
                    RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(view);
                    int bindingAdapterPosition = -1;
                    if (holder != null) {
                            bindingAdapterPosition = holder.getBindingAdapterPosition();
                    }
                    if (SearchBarHelper.isTopRow(recyclerView, bindingAdapterPosition)) {
                        this.target.requestFocus();
                        return true;
                    }
                }
                return false;
        }
    }
}
