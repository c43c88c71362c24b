/*
 * Keyboard action listener for the same dialog, which submits through DialogSubmitHelper.submit
 * when the Done action fires.
 */
package com.example.unitv.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.jvm.functions.Function1;

public final class DialogSubmitEditorListener implements TextView.OnEditorActionListener {
    public final EditText input;
    public final Context context;
    public final Dialog dialog;
    public final Function1 onSubmit;
    public final TextView messageView;

    public DialogSubmitEditorListener(EditText input, Context context, Dialog dialog, Function1 onSubmit, TextView messageView) {
        this.input = input;
        this.context = context;
        this.dialog = dialog;
        this.onSubmit = onSubmit;
        this.messageView = messageView;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        // Other actions, such as Next or Go, return false so the text view keeps its default
        // handling.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        DialogSubmitHelper.submit(this.input, this.context, this.dialog, this.onSubmit, this.messageView);
        // Returning true marks Done as consumed, so the default handling for that action does not
        // also run.
        return true;
    }
}
