package com.example.unitv.utils;

import androidx.recyclerview.widget.RecyclerView;

import indicators.LoadingIndicator;
import androidx.appcompat.app.AppCompatActivity;

public final class DelayedTask implements Runnable {
    /**
     * 0 reposts itself as kind 1, 1 and 2 notify the list.
     */
    public final int kind;
    public final Object target;
    public final Object view;
    public final long timestamp;

    public DelayedTask(AppCompatActivity activity, RecyclerView recyclerView, long timestamp, int kind) {
        this.kind = kind;
        this.target = activity;
        this.view = recyclerView;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        long time = this.timestamp;
        Object target = this.target;
        Object view = this.view;
        switch (this.kind) {
            case 0:
                // Waits about one frame before running the follow-up task
                ((RecyclerView) view).postDelayed(new DelayedTask((AppCompatActivity) target, ((RecyclerView) view), this.timestamp, 1), 16L);
                return;
            case 1:
                LoadingIndicator.onListReady((AppCompatActivity) target, (RecyclerView) view, time);
                return;
            case 2:
                LoadingIndicator.onListReady((AppCompatActivity) target, (RecyclerView) view, time);
                return;
        }
    }

    /**
     * Argument order differs from the other constructor: view comes first, target second.
     */
    public DelayedTask(Object view, Object target, long timestamp, int kind) {
        this.kind = kind;
        this.view = view;
        this.target = target;
        this.timestamp = timestamp;
    }
}
