/*
 * Navigation click listener whose action is fixed by kind. 0 opens the channels activity and 1
 * opens the movies activity. 2 and 3 replace the host container with a new SeriesFragment or
 * SearchFragment. Any other value opens an exit confirmation dialog. Fragment swaps go through the
 * parent fragment manager and are added to the back stack.
 */
package app.browse

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.example.unitv.R
import com.example.unitv.activities.CanaisActivity
import com.example.unitv.activities.FilmesActivity

class NavClickListener(
    private val fragment: SeriesFragment,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {

        when (kind) {
            0 -> {
                val intent = Intent(fragment.requireContext(), CanaisActivity::class.java)
                fragment.startActivity(intent)
            }

            1 -> {
                val intent = Intent(fragment.requireContext(), FilmesActivity::class.java)
                fragment.startActivity(intent)
            }

            2 -> {
                val novo = SeriesFragment()
                val hostActivity = fragment.activity

                // The container is looked up as fragmentRoot first, then container. If the
                // activity is null or neither id exists, target is null and only a warning is
                // logged.
                val target = hostActivity?.findViewById<View>(R.id.fragmentRoot)
                    ?: hostActivity?.findViewById<View>(R.id.container)

                if (target != null) {
                    val transaction = fragment.parentFragmentManager.beginTransaction()
                    // The found view's own id is used, so whichever of the two containers matched
                    // receives the new fragment.
                    transaction.replace(target.id, novo)
                    // Adding to the back stack lets Back return to the current screen.
                    transaction.addToBackStack(null)
                    // commit() schedules the transaction asynchronously and throws
                    // IllegalStateException if the host's state was already saved.
                    transaction.commit()
                } else {
                    Log.w("SeriesFragment", "Nenhum container encontrado para abrir SeriesFragment.")
                }
            }

            3 -> {
                val novo = SearchFragment()
                val hostActivity = fragment.activity

                // Same container lookup as kind 2, with fragmentRoot preferred over container.
                val target = hostActivity?.findViewById<View>(R.id.fragmentRoot)
                    ?: hostActivity?.findViewById<View>(R.id.container)

                if (target != null) {
                    val transaction = fragment.parentFragmentManager.beginTransaction()
                    transaction.replace(target.id, novo)
                    transaction.addToBackStack(null)
                    transaction.commit()
                } else {
                    Log.w("SeriesFragment", "Nenhum container encontrado para abrir SearchFragment.")
                }
            }

            else -> showExitDialog()
        }
    }

    /**
     * Builds the exit dialog from a custom layout with the CustomDialog theme and wires its two
     * buttons.
     */
    private fun showExitDialog() {
        // Reaproveita o LayoutInflater do fragmento, criando-o se ainda não existir
        val inflater = fragment.layoutInflater
        // Inflated with no parent, because AlertDialog.setView attaches the view itself.
        val dialogView: View = inflater.inflate(R.layout.a_exit_dialog, null, false)
        val btnCancel = dialogView.findViewById<TextView>(R.id.btnCancel)
        val btnExit = dialogView.findViewById<TextView>(R.id.btnExit)

        val dialog = AlertDialog.Builder(fragment.requireContext(), R.style.CustomDialog)
            .setView(dialogView)
            .create()

        // Both buttons share ExitDialogClickListener and receive the fragment and the dialog. The
        // third argument selects the action: 0 for cancel, 1 for exit.
        btnCancel.setOnClickListener(ExitDialogClickListener(fragment, dialog, 0))
        btnExit.setOnClickListener(ExitDialogClickListener(fragment, dialog, 1))
        dialog.show()
    }
}
