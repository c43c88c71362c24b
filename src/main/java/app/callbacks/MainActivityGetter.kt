package app.callbacks

import com.example.unitv.activities.MainActivity
import kotlin.jvm.internal.Lambda

class MainActivityGetter(
    private val activity: MainActivity,
    private val kind: Int,
) : Lambda<Any?>(0), Function0<Any?> {

    /**
     * The three getters of `by viewModels()`: kind 0 the store, kind 1 the factory, any other value the creation extras.
     */
    override operator fun invoke(): Any? = when (kind) {
        0 -> activity.viewModelStore
        1 -> activity.defaultViewModelProviderFactory
        else -> activity.defaultViewModelCreationExtras
    }
}
