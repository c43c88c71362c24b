/*
 * Hands cached VOD movies and categories to a FilmesFragment. When the fragment is attached, load
 * stores the movie list as allStreams, logs both counts and then calls setupCategories with the
 * categories. When it is detached, nothing happens.
 */
package app.browse

import android.util.Log
import com.example.unitv.models.VodStream
import com.example.unitv.models.VodCategory

class FilmesCacheLoader(
   private val fragment: FilmesFragment,
   private val movies: MutableList<VodStream>,
   private val categories: MutableList<VodCategory>
) {
   @Throws(java.lang.Exception::class)
   suspend fun load() {
      if (this.fragment.isAdded) {
         this.fragment.allStreams = this.movies
         Log.d("FilmesFragment", "Total de streams de VOD (filmes) carregados do cache: ${this.movies.size}")
         Log.d("FilmesFragment", "Total de categorias de VOD (filmes) carregadas do cache: ${this.categories.size}")
         this.fragment.setupCategories(this.categories)
      }
   }
}
