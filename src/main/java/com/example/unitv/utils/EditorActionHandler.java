/*
 * On the keyboard Search action, takes focus off the search field and moves it to the first list
 * item. Any other action is forwarded to the search key handler.
 */
package com.example.unitv.utils;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ui.SearchBarHelper;
import androidx.appcompat.widget.AppCompatEditText;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final AppCompatEditText view;
    public final SearchKeyHandler handler;
    public final RecyclerView list;

    public EditorActionHandler(AppCompatEditText view, SearchKeyHandler handler, RecyclerView list) {
        this.view = view;
        this.handler = handler;
        this.list = list;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            this.view.clearFocus();
            SearchBarHelper.focusFirstItem(this.list);
            return true;
        }
        // Editor actions can arrive with a null KeyEvent. In that case the key code passed is -1
        // and the handler receives the null event unchanged.
        Integer keyCode = keyEvent != null ? Integer.valueOf(keyEvent.getKeyCode()) : -1;
        return ((Boolean)this.handler.invoke(keyCode, keyEvent)).booleanValue();
    }
}
