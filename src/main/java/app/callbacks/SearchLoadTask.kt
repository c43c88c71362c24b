/*
 * Loads the cached movies and then the series on the IO dispatcher, one after the other. It then
 * stores both on the search activity and filters with an empty query to show the first results.
 */
package app.callbacks

import com.example.unitv.activities.SearchActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun searchLoadTask(activity: SearchActivity) {
        val movies = withContext(Dispatchers.IO) {
            app.callbacks.LoadMovieCacheCoroutine(activity)()
        }
        val series = withContext(Dispatchers.IO) {
            app.callbacks.LoadSeriesCacheCoroutine(activity)()
        }
        activity.movieList = movies
        activity.seriesList = series
        activity.filterResults("")
    }
