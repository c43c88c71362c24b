/*
 * Click handler for a change-PIN dialog. It reads the current, new and confirmation PINs and
 * checks them against the parental PIN kept in shared preferences. On success it stores the new
 * PIN, zeroes the attempt count and lock time, and closes the dialog. Any failed check shows a
 * message in the status view and keeps the dialog open.
 */
package app.callbacks;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.unitv.activities.SettingsActivity;

public final class PinChangeClickListener implements View.OnClickListener {
    public final TextView statusView;
    public final EditText currentPinInput;
    public final EditText newPinInput;
    public final EditText confirmPinInput;
    public final SettingsActivity activity;
    public final Dialog dialog;
    public PinChangeClickListener(TextView statusView, EditText currentPinInput, EditText newPinInput, EditText confirmPinInput, SettingsActivity activity, Dialog dialog) { this.statusView = statusView; this.currentPinInput = currentPinInput; this.newPinInput = newPinInput; this.confirmPinInput = confirmPinInput; this.activity = activity; this.dialog = dialog; }
    @Override public void onClick(View v) {
        // The previous message is hidden first, so only the result of this click is shown.
        statusView.setVisibility(View.GONE);

        String currentPin = "";
        CharSequence currentText = currentPinInput.getText();
        if (currentText != null) { String raw = currentText.toString();
        // Surrounding whitespace is trimmed, so " 1234 " compares as "1234".
        String trimmed = kotlin.text.StringsKt.trim(raw).toString();
        currentPin = trimmed; }

        String newPin = "";
        CharSequence newText = newPinInput.getText();
        if (newText != null) { String raw = newText.toString();
        String trimmed = kotlin.text.StringsKt.trim(raw).toString();
        newPin = trimmed; }

        String confirmPin = "";
        CharSequence confirmText = confirmPinInput.getText();
        if (confirmText != null) { String raw = confirmText.toString();
        String trimmed = kotlin.text.StringsKt.trim(raw).toString();
        confirmPin = trimmed; }

        // When no PIN has been saved yet, the built-in default is what the current PIN must match.
        // The same default applies again below if the lookup returns null.
        String storedPin = activity.getSharedPreferences("parental_pin_prefs", Context.MODE_PRIVATE)
            .getString("parental_pin_value", "9999");

        if (!currentPin.equals(storedPin != null ? storedPin : "9999")) {
            statusView.setText("PIN atual incorreto.");
            statusView.setVisibility(View.VISIBLE);
            return;
        }

        // The checks run in order (current PIN, then length, then confirmation), so only the first
        // failure is reported.
        if (newPin.length() != 4) {
            statusView.setText("O novo PIN deve ter 4 dígitos.");
            statusView.setVisibility(View.VISIBLE);
            return;
        }

        if (!newPin.equals(confirmPin)) {
            statusView.setText("Confirmação não confere.");
            statusView.setVisibility(View.VISIBLE);
            return;
        }

        // Example: new and confirmation both "12a4" pass the length and match checks, then the
        // digit scan stops at "a" and nothing is saved.
        if (newPin.length() == 4) {
            // Only an all-digit PIN is stored.
            for (int i = 0; i < newPin.length(); i++) {
                // A non-digit exits with the same message as a wrong length, leaving the dialog open.
                if (!Character.isDigit(newPin.charAt(i))) {
                    statusView.setText("O novo PIN deve ter 4 dígitos.");
                    statusView.setVisibility(View.VISIBLE);
                    return;
                }
            }

            activity.getSharedPreferences("parental_pin_prefs", Context.MODE_PRIVATE)
                .edit().putString("parental_pin_value", newPin).apply();

            // The attempt counter and lock time are zeroed in a separate edit after the new PIN is
            // written.
            activity.getSharedPreferences("parental_pin_prefs", Context.MODE_PRIVATE)
                .edit().putInt("parental_pin_attempts", 0)
                .putLong("parental_pin_lock_until", 0L).apply();

            Toast.makeText(activity, "PIN atualizado!", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }
    }
}
