/*
 * Receives a clicked item that must match type: a VodStream for 0, a Series otherwise; a null or
 * wrong-type item throws. A movie whose name DialogSubmitHelper.shouldConfirm flags goes to
 * DialogSubmitHelper.show with DeferredAction(2, activity, vod) instead of opening the player
 * directly. A series is put in an Intent under the extra key "serie" to start
 * SeriesDetalheActivity.
 */
package app.callbacks

import android.content.Intent
import com.example.unitv.activities.SearchActivity
import com.example.unitv.activities.SeriesDetalheActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.DialogSubmitHelper

/**
 * Clique em um resultado da busca: tipo 0 abre um filme, os demais abrem uma série.
 */
class SearchResultClickHandler(
    private val activity: SearchActivity,
    private val type: Int
) : (Any?) -> Unit {

    override fun invoke(item: Any?) {

        when (type) {

            0 -> {

                val vod = item as VodStream

                if (DialogSubmitHelper.shouldConfirm(vod.name)) {

                    DialogSubmitHelper.show(
                        activity,
                        DeferredAction(2, activity, vod)
                    )

                } else {

                    activity.openVodPlayer(vod)
                }
            }

            else -> {

                val serie = item as Series

                val intent = Intent(
                    activity,
                    SeriesDetalheActivity::class.java
                )

                intent.putExtra(
                    "serie",
                    serie
                )

                activity.startActivity(intent)
            }
        }
    }
}
