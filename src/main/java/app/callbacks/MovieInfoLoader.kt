/*
 * Loads one movie's details into the detail activity. It builds an API client for the given server
 * and runs fetchVodInfo on the IO dispatcher. Back on the caller's context, it fills the text
 * views, preferring the info block and falling back to movieData or an empty string. It then loads
 * the poster and background with Picasso, using smaller images on weak devices. Any thrown error
 * hides the progress bar and shows a generic error text.
 */
package app.callbacks

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.util.Log
import android.view.View
import com.example.unitv.R
import com.example.unitv.activities.FilmeDetalhesActivity
import com.example.unitv.network.RetrofitClient
import com.squareup.picasso.Picasso
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The caller's dispatcher must be allowed to touch views, because every view write after the IO
 * blocks runs on it.
 */
suspend fun movieInfoLoader(
    activity: FilmeDetalhesActivity,
    baseUrl: String,
    username: String,
    password: String
) {
    try {

        val apiService = withContext(Dispatchers.IO) {
            RetrofitClient.getApiForUrl(baseUrl)
        }

        val response = withContext(Dispatchers.IO) {
            fetchVodInfo(apiService, username, password, activity)
        }

        // The bar is hidden before the success check, so it also disappears when the server
        // answers with an error status.
        activity.progressBar.visibility = View.GONE

        if (!response.isSuccessful) {
            activity.txtDescription.text = "Erro na resposta do servidor."
            return
        }

        val movieResp = response.body()
        // Trimming first means a plot made only of spaces also gets the fallback text.
        var plot = movieResp?.info?.plot?.trim()
        if (plot.isNullOrEmpty()) plot = "Sinopse não disponível."
        activity.txtDescription.text = plot

        activity.txtYear.text = movieResp?.info?.releaseDate ?: movieResp?.movieData?.releaseDate ?: ""
        activity.txtGenre.text = movieResp?.info?.genre ?: movieResp?.movieData?.genre ?: ""

        val castRaw = movieResp?.info?.cast ?: movieResp?.movieData?.cast ?: ""
        val castView = activity.txtCast
        if (castView != null) {
            castView.text = castRaw
        }

        // The rating comes only from info: imdbRating first, then rating.
        val rating = movieResp?.info?.imdbRating ?: movieResp?.info?.rating ?: ""
        activity.txtRating.text = rating

        val duration = movieResp?.info?.duration ?: movieResp?.movieData?.duration ?: ""
        activity.txtDuration.text = duration

        activity.txtAdded.text = ""

        var moviePoster: String? = movieResp?.info?.movieImage
        val backdropElement = movieResp?.info?.backdropPath

        var backdrop: String? = null
        // The backdrop may arrive as a single JSON value or an array. For an array only the first
        // entry is used, and an empty array leaves backdrop null.
        if (backdropElement != null && !backdropElement.isJsonNull) {
            if (!backdropElement.isJsonArray) {
                backdrop = backdropElement.asString
            } else {
                val arr = backdropElement.asJsonArray
                if (arr.size() > 0) backdrop = arr[0].asString
            }
        }

        // Fire TV (Amazon / modelo "AFT...") ou aparelho com pouca RAM conta como aparelho fraco
        val manufacturer = Build.MANUFACTURER ?: ""
        val model = Build.MODEL ?: ""
        val isFireTv = manufacturer.equals("Amazon", ignoreCase = true) || model.startsWith("AFT", ignoreCase = true)
        // Because of the short-circuit, the ActivityManager is only queried when the device is not
        // already a Fire TV.
        val isLowEnd = isFireTv || run {
            val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            am?.isLowRamDevice ?: false
        }
        val displayMetrics = activity.resources.displayMetrics
        // Coercing to at least 1 keeps the resize targets positive.
        val screenWidth = displayMetrics.widthPixels.coerceAtLeast(1)
        val screenHeight = displayMetrics.heightPixels.coerceAtLeast(1)

        // Pôster menor em aparelhos fracos
        if (moviePoster != null && !moviePoster.isBlank()) {
            // For example, on 1920x1080 the poster targets 864x594, or 672x486 on a weak device.
            // On a 600-wide screen the weak width 210 is raised to the 240 floor.
            var targetPosterW = (screenWidth * 0.45).toInt()
            var targetPosterH = (screenHeight * 0.55).toInt()
            if (isLowEnd) {
                targetPosterW = (screenWidth * 0.35).toInt().coerceAtLeast(240)
                targetPosterH = (screenHeight * 0.45).toInt().coerceAtLeast(360)
            }
            val posterRequest = Picasso.get().load(moviePoster)
            posterRequest.placeholder(R.drawable.ic_placeholder)
            posterRequest.error(R.drawable.ic_placeholder)
            posterRequest.resize(targetPosterW, targetPosterH)
            posterRequest.centerCrop()
            // With onlyScaleDown, images smaller than the target keep their own size instead of
            // being enlarged.
            posterRequest.onlyScaleDown()
            posterRequest.into(activity.poster)
        } else {
            try { activity.poster.setImageResource(R.drawable.ic_placeholder) } catch (_: Exception) {}
        }

        // Fundo usa o backdrop (ou o pôster, se não houver) e só carrega fora de aparelhos fracos
        val usedBg = if (backdrop != null && !backdrop.isBlank()) backdrop else moviePoster
        if (usedBg != null && !usedBg.isBlank() && !isLowEnd) {
            val bgRequest = Picasso.get().load(usedBg)
            bgRequest.placeholder(R.drawable.ic_placeholder)
            bgRequest.error(R.drawable.ic_placeholder)
            bgRequest.resize(screenWidth, screenHeight)
            bgRequest.centerCrop()
            bgRequest.onlyScaleDown()
            bgRequest.into(activity.movieBg)
        } else {
            try { activity.movieBg.setImageResource(R.drawable.ic_placeholder) } catch (_: Exception) {}
        }


    } catch (e: Throwable) {
        activity.progressBar.visibility = View.GONE
        activity.txtDescription.text = "Erro ao carregar dados."
        Log.e("FilmeDetalhes", "Erro get_vod_info: ${e.message}")
    }
}
