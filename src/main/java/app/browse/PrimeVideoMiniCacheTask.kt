/*
 * Calls ensureMiniCache for "primevideo" with the fragment's primeNames as aliases, capped at 1000
 * movies and 1000 series, and returns its result unchanged.
 */
package app.browse

import android.content.Context
import com.example.unitv.utils.StreamingProviderFastMiniCacheBuilder

/**
 * Gera (ou reaproveita) o mini-cache do provedor Prime Video.
 */
internal class PrimeVideoMiniCacheTask(
    private val context: Context,
    private val fragment: PrimeVideoFragment
) {
    suspend fun run() = StreamingProviderFastMiniCacheBuilder.ensureMiniCache(
        context = context,
        providerKey = "primevideo",
        aliases = fragment.primeNames,
        maxVod = 1000,
        maxSeries = 1000
    )
}
