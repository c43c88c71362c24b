/*
 * Shows movie details. It reads the name, id and extension from the intent, binds the views and
 * sets the favorite icon from locally stored favorite ids. When stored credentials and a positive
 * id are present, it runs movieInfoLoader on a main-thread coroutine to fill in the details. Back,
 * play and favorite clicks go to MovieDetailsClickListener with modes 0, 1 and 2. On Fire TV or
 * low-RAM devices onStop frees both images, onRestart reloads them through infoRequest when the
 * poster was cleared, and onDestroy cancels the scope's Job.
 */
package com.example.unitv.activities

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.common.CredentialsManager
import app.callbacks.MovieDetailsClickListener
import app.callbacks.movieInfoLoader
import com.example.unitv.R
import com.example.unitv.utils.FavoritesManager
import com.squareup.picasso.Picasso
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FilmeDetalhesActivity : AppCompatActivity() {

    /**
     * Main dispatcher plus its own Job: launched work starts on the UI thread and is cancelled as
     * a group in onDestroy, separately from lifecycleScope.
     */
    val scope = CoroutineScope(
        Dispatchers.Main + Job()
    )

    // Credenciais
    lateinit var credentialsManager: CredentialsManager

    // Views
    lateinit var movieBg: ImageView
    lateinit var poster: ImageView
    lateinit var btnBack: ImageButton
    lateinit var btnPlay: RelativeLayout
    lateinit var btnFav: RelativeLayout
    lateinit var imageFav: ImageView
    lateinit var txtPlay: TextView
    lateinit var txtName: TextView
    lateinit var txtYear: TextView
    lateinit var txtGenre: TextView
    /**
     * Nullable so the guarded lookup below can leave it null; any code using it must check.
     */
    var txtCast: TextView? = null
    lateinit var txtRating: TextView
    lateinit var txtDuration: TextView
    lateinit var txtAdded: TextView
    lateinit var txtDescription: TextView
    lateinit var progressBar: ProgressBar

    /**
     * Favorite state and the intent values are public fields set in onCreate; movieId stays -1
     * when the intent has no extra_vod_id.
     */
    var isFavorite: Boolean = false
    var movieName: String = ""
    var movieId: Int = -1
    var movieExt: String? = null
    /** The details request's base url, user and password, kept once onCreate starts it. */
    private var infoRequest: Triple<String, String, String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()
        setContentView(R.layout.activity_filme_detalhes)

        credentialsManager = CredentialsManager(this)

        movieBg = findViewById(R.id.backd)
        poster = findViewById(R.id.imagelogo)
        btnBack = findViewById(R.id.btn_vod_back)
        btnPlay = findViewById(R.id.addplaylist)
        btnFav = findViewById(R.id.btn_fav)
        imageFav = findViewById(R.id.image_fav)
        txtPlay = findViewById(R.id.txt_play)
        txtName = findViewById(R.id.move_name)
        txtYear = findViewById(R.id.mv_year)
        txtGenre = findViewById(R.id.vod_txt_genres)

        // Any exception from this lookup is swallowed and leaves txtCast null.
        txtCast = try {
            findViewById<TextView>(R.id.vod_txt_principal_actores)
        } catch (e: Exception) {
            null
        }

        txtRating = findViewById(R.id.txtR)
        txtDuration = findViewById(R.id.vod_txt_length)
        txtAdded = findViewById(R.id.vod_txt_date_added)
        txtDescription = findViewById(R.id.description)
        progressBar = findViewById(R.id.progress_bar_vod)

        movieName = intent.getStringExtra("extra_vod_name") ?: ""
        movieId = intent.getIntExtra("extra_vod_id", -1)
        movieExt = intent.getStringExtra("extra_vod_ext")

        btnBack.setOnClickListener(
            MovieDetailsClickListener(
                activity = this,
                mode = 0
            )
        )

        btnPlay.setOnClickListener(
            MovieDetailsClickListener(
                activity = this,
                mode = 1
            )
        )

        btnFav.setOnClickListener(
            MovieDetailsClickListener(
                activity = this,
                mode = 2
            )
        )

        // Iniciar com placeholders
        txtPlay.text = "Assista agora"
        txtName.text = movieName
        txtDescription.text = "Carregando sinopse…"

        // ⭐ Favoritos locais
        if (movieId > 0) {
            // Favorites are read only for a real id. Ids are stored as strings, so movieId is
            // converted before the lookup, and a movie that is not a favorite shows its icon at
            // 45% opacity.
            val favs = FavoritesManager.getFavoriteMovieIds(this)
            isFavorite = favs.contains(movieId.toString())
            imageFav.alpha = if (isFavorite) 1f else 0.45f
        }

        // Credenciais
        val prefs = credentialsManager.prefs
        // Adds a missing trailing slash, so a stored value like host:8080 becomes host:8080/; an
        // absent value stays null.
        val baseUrl = prefs.getString("baseUrl", null)?.let {
            if (it.endsWith("/")) it else "$it/"
        }
        val username = prefs.getString("username", null)
        val password = prefs.getString("password", null)

        // A blank credential or a non-positive id stops here. The user sees a fixed message, the
        // spinner hides, and infoRequest stays null, so onRestart never reloads.
        if (
            baseUrl.isNullOrBlank() ||
            username.isNullOrBlank() ||
            password.isNullOrBlank() ||
            movieId <= 0
        ) {
            txtDescription.text = "Detalhes indisponíveis."
            progressBar.visibility = View.GONE
            return
        }

        // Read again with non-null assertions; the check above has already ruled out null for all
        // three keys.
        val url = credentialsManager.prefs.getString("baseUrl", null)?.let {
            if (it.endsWith("/")) it else "$it/"
        }!!
        val user = credentialsManager.prefs.getString("username", null)!!
        val pass = credentialsManager.prefs.getString("password", null)!!

        progressBar.visibility = View.VISIBLE

        infoRequest = Triple(url, user, pass)
        // Because the scope uses the Main dispatcher, movieInfoLoader starts on the UI thread with
        // this activity as its target.
        scope.launch {
            movieInfoLoader(
                activity = this@FilmeDetalhesActivity,
                baseUrl = url,
                username = user,
                password = pass
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the Job stops movieInfoLoader so it does not touch views after the activity
        // is gone.
        scope.coroutineContext[Job]?.cancel()
    }

    // -----------------------------------------------------------
    // ● Fire TV ou pouca memória: liberar imagens ao parar
    // -----------------------------------------------------------
    override fun onStop() {
        super.onStop()
        // Fire TV means an Amazon manufacturer or a model starting with AFT, both matched
        // case-insensitively; null build fields become empty strings.
        val isFireTv =
            (Build.MANUFACTURER ?: "").equals("Amazon", true) ||
                    (Build.MODEL ?: "").startsWith("AFT", true)

        // A missing ActivityManager counts as not low-RAM.
        val isLowRam = (getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.isLowRamDevice == true

        if (isFireTv || isLowRam) {
            // Pending Picasso loads are cancelled before the drawables are cleared, so a late load
            // cannot fill the views again. Each step has its own try, so one failure does not skip
            // the rest.
            try {
                Picasso.get().cancelRequest(movieBg)
            } catch (e: Exception) {
            }
            try {
                Picasso.get().cancelRequest(poster)
            } catch (e: Exception) {
            }
            try {
                movieBg.setImageDrawable(null)
            } catch (e: Exception) {
            }
            try {
                poster.setImageDrawable(null)
            } catch (e: Exception) {
            }
        }
    }

    /** Images released in onStop are loaded again, with the details, when the screen comes back. */
    override fun onRestart() {
        super.onRestart()
        val (url, user, pass) = infoRequest ?: return
        // A null poster drawable means onStop cleared it or it never loaded; otherwise the screen
        // is kept as it is and nothing is fetched.
        if (poster.drawable == null) {
            scope.launch { movieInfoLoader(activity = this@FilmeDetalhesActivity, baseUrl = url, username = user, password = pass) }
        }
    }
}
