/*
 * Shows series details. It takes a Series from the intent extra serie and displays it at once from
 * that object. When username, password and base url are stored, it then fetches full info on the
 * IO dispatcher with FetchSeriesInfoCoroutine, passing it this activity. showSeries is the only
 * method here that writes series fields to the views, and its fromApi flag changes only the log
 * line. Back, favorite and play clicks go to SeriesActionClickListener with 0, 1 and 2.
 */
package com.example.unitv.activities

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.callbacks.FetchSeriesInfoCoroutine
import app.callbacks.SeriesActionClickListener
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.FavoritesManager
import com.squareup.picasso.Picasso
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InfoSeriesActivity : AppCompatActivity() {

    lateinit var seriesBg: ImageView
    lateinit var imageLogo: ImageView

    lateinit var btnBack: ImageButton
    lateinit var btnPlay: RelativeLayout
    lateinit var btnFav: RelativeLayout
    lateinit var imageFav: ImageView
    lateinit var txtPlay: TextView

    lateinit var txtName: TextView
    lateinit var txtYear: TextView
    lateinit var txtGenre: TextView
    lateinit var txtCast: TextView
    lateinit var txtRating: TextView
    lateinit var txtDuration: TextView
    lateinit var txtAdded: TextView
    lateinit var txtDescription: TextView

    lateinit var progressBar: ProgressBar

    var isFavorite: Boolean = false
    /**
     * Set only after the intent extra passes the type check; reading it before then throws.
     */
    lateinit var serie: Series

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_series)

        // -------------------------------------------------
        // Receber série
        // -------------------------------------------------

        val extra = intent.getSerializableExtra("serie")

        // A missing extra, or one of another type, ends the activity before any view is bound, so
        // nothing below runs.
        if (extra !is Series) {
            Toast.makeText(this, "Série inválida.", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        serie = extra

        // -------------------------------------------------
        // Inicialização das Views
        // -------------------------------------------------

        seriesBg = findViewById(R.id.series_bg)
        imageLogo = findViewById(R.id.imagelogo)

        btnBack = findViewById(R.id.btn_vod_back)
        btnPlay = findViewById(R.id.addplaylist)
        btnFav = findViewById(R.id.btn_fav)
        imageFav = findViewById(R.id.image_fav)
        txtPlay = findViewById(R.id.txt_play)

        txtName = findViewById(R.id.move_name)
        txtYear = findViewById(R.id.mv_year)
        txtGenre = findViewById(R.id.vod_txt_genres)
        txtCast = findViewById(R.id.vod_txt_principal_actores)
        txtRating = findViewById(R.id.txtR)
        txtDuration = findViewById(R.id.vod_txt_length)
        txtAdded = findViewById(R.id.vod_txt_date_added)
        txtDescription = findViewById(R.id.description)

        progressBar = findViewById(R.id.progress_bar_vod)

        btnBack.setOnClickListener(SeriesActionClickListener(this, 0))
        btnFav.setOnClickListener(SeriesActionClickListener(this, 1))
        btnPlay.setOnClickListener(SeriesActionClickListener(this, 2))

        txtPlay.text = "assistir temporada"

        // -------------------------------------------------
        // UI inicial (instantânea, sem rede)
        // -------------------------------------------------

        showSeries(serie, fromApi = false)

        // Favorite ids are kept as strings, so seriesId is compared by its toString text; a series
        // that is not a favorite shows its icon at 45% opacity.
        val favs = FavoritesManager.getFavoriteSeriesIds(this)
        isFavorite = favs.contains(serie.seriesId.toString())
        imageFav.alpha = if (isFavorite) 1f else 0.45f

        // -------------------------------------------------
        // Buscar dados completos (online)
        // -------------------------------------------------

        val seriesId = serie.seriesId

        // Empty-string defaults plus the elvis keep all three values non-null, so the single blank
        // check below covers both absent and empty values.
        val prefs = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
        val username = prefs.getString("username", "") ?: ""
        val password = prefs.getString("password", "") ?: ""
        val baseUrl = prefs.getString("baseUrl", "") ?: ""

        // Without credentials the view stays as first shown and no request is made; the spinner is
        // not touched.
        if (username.isBlank() || password.isBlank() || baseUrl.isBlank()) {
            Log.e("InfoSeriesActivity", "Dados de login não encontrados.")
            return
        }

        progressBar.visibility = View.VISIBLE

        val api = RetrofitClient.getApiForUrl(baseUrl)

        // lifecycleScope cancels this work when the activity is destroyed. The call runs off the
        // main thread, so any view updates from it have to go through the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            FetchSeriesInfoCoroutine(
                apiService = api,
                username = username,
                password = password,
                seriesId = seriesId,
                activity = this@InfoSeriesActivity
            )()
        }
    }

    /**
     * Writes a Series into the views without erasing what is already there: a blank or null field
     * keeps the current text. Calling it again with partial API data therefore keeps values from
     * the first call.
     */
    fun showSeries(series: Series, fromApi: Boolean) {
        if (!series.name.isBlank()) {
            txtName.text = series.name
        }
        txtDescription.text = series.plot?.takeIf { it.isBlank().not() } ?: txtDescription.text
        txtYear.text = series.releaseDate?.takeIf { it.isBlank().not() } ?: txtYear.text
        txtGenre.text = series.genre?.takeIf { it.isBlank().not() } ?: txtGenre.text
        txtCast.text = series.cast?.takeIf { it.isBlank().not() } ?: txtCast.text

        // The text rating wins. When it is null or blank, rating5Based is shown with one decimal,
        // e.g. 4.25 becomes 4.3 (4,3 in a decimal-comma locale). With neither, the label is
        // emptied.
        val ratingTxt = series.rating?.takeIf { it.isBlank().not() }
            ?: series.rating5Based?.let { "%.1f".format(Locale.getDefault(), it.toDouble()) }

        txtRating.text = ratingTxt ?: ""

        // Duration and added date are always cleared, whatever the series holds.
        txtDuration.text = ""
        txtAdded.text = ""

        // A blank cover leaves both images as they were; otherwise the same url is loaded into the
        // logo and the background.
        if (series.cover.isBlank().not()) {
            Picasso.get()
                .load(series.cover)
                .into(imageLogo)

            Picasso.get()
                .load(series.cover)
                .into(seriesBg)
        }

        Log.d(
            "InfoSeriesActivity",
            "UI atualizada (${if (fromApi) "API" else "CACHE"}): ${series.name}"
        )
    }
}
