/*
 * Requests VOD details for the movie shown in the details activity, using the given credentials.
 */
package app.callbacks

import com.example.unitv.activities.FilmeDetalhesActivity
import com.example.unitv.network.ApiService

internal suspend fun fetchVodInfo(
    apiService: ApiService,
    user: String,
    pass: String,
    activity: FilmeDetalhesActivity
) = apiService.getVodInfo(user, pass, vodId = activity.movieId)
