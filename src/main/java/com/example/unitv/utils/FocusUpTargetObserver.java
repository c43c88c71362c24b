/*
 * Watches a list adapter for full data changes and, on each change, posts task 13 of
 * MultiTaskRunnable with the list and the view.
 */
package com.example.unitv.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.tasks.MultiTaskRunnable;

public final class FocusUpTargetObserver extends RecyclerView.AdapterDataObserver {
    public final RecyclerView list;
    public final View view;

    public FocusUpTargetObserver(View view, RecyclerView recyclerView) {
        this.list = recyclerView;
        this.view = view;
    }

    @Override
    public final void onChanged() {
        // Posting runs the task later on the list's message queue rather than inside the change
        // notification.
        this.list.post(new MultiTaskRunnable(13, this.list, this.view));
    }
}
