/*
 * Holder with final fields that pairs a view with a RecyclerView so both can be passed as one
 * value.
 */
package com.example.unitv.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ViewRecyclerPair {
    public final RecyclerView list;
    public final View view;

    public ViewRecyclerPair(View view, RecyclerView list) {
        this.view = view;
        this.list = list;
    }
}
