/*
 * Builds an ApiService for the given base URL, using a default OkHttpClient and Gson to convert
 * JSON bodies. Each call creates a new client and Retrofit instance.
 */
package app.callbacks

import com.example.unitv.activities.FilmeDetalhesActivity
import com.example.unitv.network.ApiService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

private suspend fun createApiService(activity: FilmeDetalhesActivity, apiUrl: String): ApiService {
    val client = OkHttpClient.Builder().build()
    // Retrofit rejects a base URL whose path does not end in a slash, so apiUrl must end with one.
    val retrofit = Retrofit.Builder()
        .baseUrl(apiUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
    return retrofit.create(ApiService::class.java)
}
