package app.browse

import android.content.Intent
import androidx.fragment.app.Fragment
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

/** A provider page's series click: the series info page, with the series whole as "serie". */
fun Fragment.openSeriesInfo(series: Any?) {
    // Anything but a Series, null included, fails the cast with ClassCastException before the
    // activity starts.
    startActivity(Intent(requireContext(), InfoSeriesActivity::class.java).putExtra("serie", series as Series))
}

/** A provider page's movie click: VodPlayerActivity with the name, id and extension it reads. */
fun Fragment.playMovie(movie: Any?) {
    // Fails the same way for anything but a VodStream. These are the same three extra keys
    // FilmesFragment.openDetails sends.
    val vod = movie as VodStream
    startActivity(
        Intent(requireContext(), VodPlayerActivity::class.java)
            .putExtra("extra_vod_name", vod.name)
            .putExtra("extra_vod_id", vod.streamId)
            .putExtra("extra_vod_ext", vod.containerExtension)
    )
}
