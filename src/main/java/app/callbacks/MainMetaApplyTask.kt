package app.callbacks

import com.example.unitv.activities.MainActivity

// Shows the HeroMeta only if the hero still shows the same title
suspend fun MainActivity.mainMetaApplyTask(title: String, meta: HeroMeta, replace: Boolean) {
    // Stale metadata for a title no longer shown is discarded.
    if (heroTitleView?.text?.toString() == title) {
        applyHeroMeta(meta, title, replace)
    }
}
