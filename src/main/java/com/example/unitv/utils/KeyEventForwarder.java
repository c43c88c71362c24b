/*
 * Key listener that passes each key code and event to the search key handler and returns its
 * Boolean answer as the consumed flag.
 */
package com.example.unitv.utils;

import android.view.KeyEvent;
import android.view.View;

public final class KeyEventForwarder implements View.OnKeyListener {
    public final int kind;
    public final SearchKeyHandler handler;

    public KeyEventForwarder(SearchKeyHandler handler, int kind) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Both kinds forward in the same way, and the kind does not alter the result.
        switch (kind) {
            case 0:
                return ((Boolean)this.handler.invoke(keyCode, keyEvent)).booleanValue();
            default:
                return ((Boolean)this.handler.invoke(keyCode, keyEvent)).booleanValue();
        }
    }
}
