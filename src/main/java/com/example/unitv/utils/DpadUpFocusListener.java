/*
 * Moves focus out of a RecyclerView to a given view when D-pad Up is pressed on a row that
 * SearchBarHelper.isTopRow accepts. Both kinds find the adapter position of the pressed row and
 * then apply the same check. They differ only in how that row is found.
 */
package com.example.unitv.utils;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ui.SearchBarHelper;

public final class DpadUpFocusListener implements android.view.View.OnKeyListener {
    public final int kind;
    public final RecyclerView list;
    public final View target;

    public DpadUpFocusListener(RecyclerView recyclerView, View view, int kind) {
        this.kind = kind;
        this.list = recyclerView;
        this.target = view;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch (kind) {
            case 0:
                // Kind 0 ignores the view that received the key and instead looks up whichever
                // descendant of the list currently holds focus.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    RecyclerView recyclerView = this.list;
                    View focused = recyclerView.findFocus();
                    View itemView = null;
                    if (focused != null) {
                        itemView = recyclerView.findContainingItemView(focused);
                    }
                    // Stays NO_POSITION when nothing in the list is focused or the focused view
                    // lies outside any item, and that value is still passed to isTopRow.
                    int bindingAdapterPosition = RecyclerView.NO_POSITION;
                    if (itemView != null) {
                        RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(itemView);
                        if (holder != null) {
                                bindingAdapterPosition = holder.getBindingAdapterPosition();
                        }
                    }
                    if (SearchBarHelper.isTopRow(recyclerView, bindingAdapterPosition)) {
                        this.target.requestFocus();
                        // Consuming the key stops the default Up navigation from moving focus a
                        // second time.
                        return true;
                    }
                }
                return false;
            default:
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    RecyclerView recyclerView = this.list;
                    // Other kinds use the view the listener is attached to. If that view lies
                    // outside any item of the list, the position stays NO_POSITION.
                    RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(view);
                    int bindingAdapterPosition = RecyclerView.NO_POSITION;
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
