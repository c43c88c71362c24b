/*
 * RuntimeException carrying the affected Fragment alongside an optional message.
 */
package app.exceptions

import androidx.fragment.app.Fragment

class FragmentStateException(
   val fragment: Fragment,
   message: String?
) : RuntimeException(message)
