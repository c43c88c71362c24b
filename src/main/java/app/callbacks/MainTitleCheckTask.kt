package app.callbacks

import com.example.unitv.activities.MainActivity

// Applies the loaded images only if the hero still shows the same title
suspend fun MainActivity.mainTitleCheckTask(title: String, meta: Pair<String?, String?>) {
    // The title guard drops results that arrive after the hero has moved to another title.
    if (heroTitleView?.text?.toString() == title) {
        // The pair's second element goes to the primary image and the first to the secondary.
        MainActivity.loadHeroImage(meta.second, heroPrimaryImage, true)
        MainActivity.loadHeroImage(meta.first, heroSecondaryImage, false)
    }
}
