/*
 * Closes the dialog on a Back key press and reports false to the result callback, consuming only
 * that press.
 */
package com.example.unitv.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import kotlin.jvm.functions.Function1;

public final class DialogBackKeyListener implements DialogInterface.OnKeyListener {
    public final Dialog dialog;
    public final Function1 onResult;

    public DialogBackKeyListener(Dialog dialog, Function1 onResult) {
        this.dialog = dialog;
        this.onResult = onResult;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Only the down event counts, so the matching up event goes back unhandled and the
        // callback fires once per press.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        this.dialog.dismiss();
        this.onResult.invoke(false);
        return true;
    }
}
