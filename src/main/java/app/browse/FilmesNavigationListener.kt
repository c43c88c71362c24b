/*
 * A click listener for a FilmesFragment, where the action code picks the result. Codes 0, 1 and 2
 * start the channels, movies and series activities. Code 3 puts a SearchFragment into the
 * activity's fragment container and adds it to the back stack. Any other code opens the categories
 * menu as a dialog.
 */
package app.browse

import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.example.unitv.R
import com.example.unitv.activities.CanaisActivity
import com.example.unitv.activities.FilmesActivity
import com.example.unitv.activities.SeriesActivity

class FilmesNavigationListener(
    private val fragment: FilmesFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
        0 -> fragment.startActivity(Intent(fragment.requireContext(), CanaisActivity::class.java))
        1 -> fragment.startActivity(Intent(fragment.requireContext(), FilmesActivity::class.java))
        2 -> fragment.startActivity(Intent(fragment.requireContext(), SeriesActivity::class.java))
        3 -> {
            val searchFragment = SearchFragment()
            // Uses fragment_container when the activity layout has it, and main_fragment_container
            // otherwise. If neither exists, it only logs a warning.
            val containerId = fragment.activity?.findViewById<View>(R.id.fragment_container)?.id
                ?: fragment.activity?.findViewById<View>(R.id.main_fragment_container)?.id

            if (containerId != null) {
                // The transaction runs on the parent manager and is added to the back stack, so
                // Back brings the previous fragment back.
                fragment.parentFragmentManager.beginTransaction()
                    .replace(containerId, searchFragment)
                    .addToBackStack(null)
                    .commit()
            } else {
                Log.w("FilmesFragment", "Nenhum container de fragment encontrado para abrir SearchFragment.")
            }
        }
        else -> {
            // Inflated with no parent, because the dialog hosts the view.
            val dialogView = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.categories_menu, null, false)
            // The dialog is built before the tab listeners are set, since each listener is given
            // it.
            val dialog = AlertDialog.Builder(fragment.requireContext())
                .setView(dialogView)
                .create()

            // Each tab gets a CategoriesTabListener holding the dialog, with 0 for categories and 1 for
            // genres; missing tabs are skipped.
            dialogView.findViewById<View>(R.id.tab_categories)?.setOnClickListener(CategoriesTabListener(fragment, dialog, 0))
            dialogView.findViewById<View>(R.id.tab_genres)?.setOnClickListener(CategoriesTabListener(fragment, dialog, 1))

            dialog.show()
        }
        }
    }
}
