/*
 * Runnable that carries an activity or player controller, a second object and a timestamp, and
 * does one of three jobs by kind. Kind 0 reposts itself as kind 1 on the RecyclerView after 16 ms.
 * Kinds 1 and 2 report the list ready to the loading indicator with the stored time. Any other
 * kind sends event 26 through the player's analytics collector, and also notifies the player's
 * listeners when the current video output is target.
 */
package com.example.unitv.utils;

import androidx.recyclerview.widget.RecyclerView;

import indicators.LoadingIndicator;
import video.PlayerController;
import player.ExoPlayerImpl;
import player.EventCallback;
import player.FrameEventCallback;
import analytics.AnalyticsCollector;
import analytics.EventTime;
import app.tasks.AppConstants;
import base.AppCompatActivity;

public final class DelayedTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object view;
    public final long timestamp;

    /**
     * Used for the list kinds, where target is the activity and view is the RecyclerView.
     */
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
            default:
                PlayerController playerController = (PlayerController) view;
                // Throws NullPointerException early if the controller is null, before its fields
                // are read.
                playerController.getClass();
                int sdkInt = AppConstants.sdkInt;
                ExoPlayerImpl exoPlayerImpl = playerController.listener.player;
                AnalyticsCollector analyticsCollector = exoPlayerImpl.analyticsCollector;
                EventTime eventTime = analyticsCollector.generateEventTime();
                analyticsCollector.sendEvent(eventTime, 26, new FrameEventCallback(eventTime, target, time));
                // This is a reference comparison, so listeners hear event 26 only when target is
                // the very object set as the player's video output.
                if (exoPlayerImpl.videoOutput == target) {
                    EventCallback eventCallback = new EventCallback(2);
                    exoPlayerImpl.listeners.sendEvent(26, eventCallback);
                    return;
                }
                return;
        }
    }

    /**
     * Used for the player kind, where view is the PlayerController and target is the object
     * compared against the video output.
     */
    public DelayedTask(Object view, Object target, long timestamp, int kind) {
        this.kind = kind;
        this.view = view;
        this.target = target;
        this.timestamp = timestamp;
    }
}
