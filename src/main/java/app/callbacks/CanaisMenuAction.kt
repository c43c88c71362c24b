/*
 * Maps a menu index to a CanaisActivity action: 0 is primary, 1 is secondary, and any other value,
 * including negatives, is the fallback.
 */
package app.callbacks

import com.example.unitv.activities.CanaisActivity

class CanaisMenuAction(
    private val activity: CanaisActivity,
    private val index: Int
) : Function0<Any?> {
    override fun invoke(): Any? = when (index) {
        0 -> activity.primaryAction()
        1 -> activity.secondaryAction()
        else -> activity.fallbackAction()
    }
}
