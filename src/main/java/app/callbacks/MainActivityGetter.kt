package app.callbacks

import com.example.unitv.activities.MainActivity
import kotlin.jvm.internal.Lambda

class MainActivityGetter(
    private val activity: MainActivity,
    private val tab: Int,
) : Lambda<Any?>(0), Function0<Any?> {

    /**
     * Tab 0 and tab 1 have their own getters; any other value falls back to a().
     */
    override operator fun invoke(): Any? = when (tab) {
        0 -> activity.i()
        1 -> activity.d()
        else -> activity.a()
    }
}
