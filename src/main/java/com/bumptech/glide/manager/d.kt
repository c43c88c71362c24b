package com.bumptech.glide.manager

import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * The app's image helper that the shrinker moved into Glide's package (callers name it `d`).
 * l(view, url) loads the url into the view; a null or empty url clears it.
 */
object d {
    @JvmStatic
    fun l(view: ImageView, url: String?) {
        if (url.isNullOrEmpty()) {
            Glide.with(view).clear(view)
            view.setImageDrawable(null)
            return
        }
        Glide.with(view).load(url).into(view)
    }
}
