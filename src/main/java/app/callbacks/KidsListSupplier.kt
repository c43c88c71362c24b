/*
 * Supplies one of three KidsActivity lists on demand, chosen by type: 0 gives categories, 1 gives
 * series, and any other value gives streams.
 */
package app.callbacks

import com.example.unitv.activities.KidsActivity

class KidsListSupplier(
    private val activity: KidsActivity,
    private val type: Int
) : () -> List<*>? {

    override fun invoke(): List<*>? {

        return when (type) {

            0 ->
                activity.loadCategories()

            1 ->
                activity.loadSeries()

            else ->
                activity.loadStreams()
        }
    }
}
