package app.browse

import android.app.Dialog
import android.view.View

/**
 * A tab of the movies screen's categories dialog: 0 puts the panel's categories back in the
 * category column, 1 lists the genres instead; either closes the dialog.
 */
class CategoriesTabListener(
    private val fragment: FilmesFragment,
    private val dialog: Dialog,
    private val tab: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Any tab value other than 0 shows the genres.
        if (tab == 0) fragment.setupCategories(fragment.categories) else fragment.showGenres()
        dialog.dismiss()
    }
}
