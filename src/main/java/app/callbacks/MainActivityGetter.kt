package app.callbacks

import com.example.unitv.activities.MainActivity
import kotlin.jvm.internal.Lambda

class MainActivityGetter(
    private val activity: MainActivity,
    private val tab: Int,
) : Lambda<Any?>(0), Function0<Any?> {

    /**
     * The three getters of `by viewModels()`: tab 0 the store, tab 1 the factory, any other value the creation extras.
     */
    override operator fun invoke(): Any? = when (tab) {
        0 -> activity.viewModelStore
        1 -> activity.defaultViewModelProviderFactory
        else -> activity.defaultViewModelCreationExtras
    }
}
