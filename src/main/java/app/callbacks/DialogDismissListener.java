/*
 * Click listener that closes the dialog it was built with. Every mode, including unknown ones,
 * takes the same dismiss path, so the mode value never changes behaviour.
 */
package app.callbacks;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {
    public final int mode;
    public final Dialog dialog;
    public DialogDismissListener(Dialog dialog, int mode) { this.mode = mode; this.dialog = dialog; }
    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                dialog.dismiss();
                break;
            }
            case 1: {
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
