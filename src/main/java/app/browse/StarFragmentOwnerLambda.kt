/*
 * Returns the host activity's ViewModel store for kind 0, its default creation extras for 1, and
 * its default factory for any other value.
 */
package app.browse

import androidx.fragment.app.Fragment

class StarFragmentOwnerLambda(
    private val kind: Int,
    private val fragment: Fragment,
) : kotlin.jvm.functions.Function0<Any> {
    override fun invoke(): Any = when (kind) {
        0 -> fragment.requireActivity().viewModelStore
        1 -> fragment.requireActivity().defaultViewModelCreationExtras
        else -> fragment.requireActivity().defaultViewModelProviderFactory
    }
}
