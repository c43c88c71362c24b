/*
 * Dialog button listener that dismisses the dialog passed to each click, not one captured at
 * construction, so one instance can serve several dialogs. All five switch branches do the same
 * thing, whatever the mode or button pressed.
 */
package app.callbacks;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public DismissDialogListener(int mode) { this.mode = mode; }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                dialog.dismiss();
                break;
            }
            case 1: {
                dialog.dismiss();
                break;
            }
            case 2: {
                dialog.dismiss();
                break;
            }
            case 3: {
                dialog.dismiss();
                break;
            }
            default: {
                dialog.dismiss();
                break;
            }
        }
    }
}
