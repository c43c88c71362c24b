/*
 * Click listener that holds the dialog's input field, context, dialog, submit callback and message
 * view, and hands all five to DialogSubmitHelper.submit on each click.
 */
package com.example.unitv.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.jvm.functions.Function1;

public final class DialogSubmitClickListener implements android.view.View.OnClickListener {
    public final EditText input;
    public final Context context;
    public final Dialog dialog;
    public final Function1 onSubmit;
    public final TextView messageView;

    public DialogSubmitClickListener(EditText input, Context context, Dialog dialog, Function1 onSubmit, TextView messageView) {
        this.input = input;
        this.context = context;
        this.dialog = dialog;
        this.onSubmit = onSubmit;
        this.messageView = messageView;
    }

    @Override
    public final void onClick(View view) {
        // Shares the submit path with the editor action listener, so a button tap and the keyboard
        // Done action behave the same.
        DialogSubmitHelper.submit(this.input, this.context, this.dialog, this.onSubmit, this.messageView);
    }
}
