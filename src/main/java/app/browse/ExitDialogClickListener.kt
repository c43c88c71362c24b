package app.browse

import android.app.Dialog
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Buttons of the exit dialog: 0 (Cancelar) closes the dialog, 1 (Sair) also closes the app.
 */
class ExitDialogClickListener(
    private val fragment: Fragment,
    private val dialog: Dialog,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        // finishAffinity closes every activity in this task, not only the current one.
        if (action == 1) fragment.requireActivity().finishAffinity()
    }
}
