package app.ui.catalog

import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads a cover of ContentAdapter's mixed grid: load(view, url) loads the url into the view; a null
 * or empty url clears it.
 */
object ImageLoader {
    @JvmStatic
    fun load(view: ImageView, url: String?) {
        if (url.isNullOrEmpty()) {
            // Clearing cancels any pending load on a recycled view, so an earlier cover cannot
            // land on it later.
            Glide.with(view).clear(view)
            view.setImageDrawable(null)
            return
        }
        Glide.with(view).load(url).into(view)
    }
}
