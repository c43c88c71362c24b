/*
 * Gives the app its panel services, all backed by one lazily built OkHttp client.
 * configureRetrofit stores a service for the chosen base URL in apiService, and getApiForUrl
 * builds a separate service for any URL on the same client. The client keeps cookies in
 * MemoryCookieJar, shared by every service, and logs each DNS lookup through NetEventListener.
 */
package com.example.unitv.network

import android.util.Log
import cookies.CookieEntry
import cookies.CookieName
import okhttp3.Call
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.EventListener
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.InetAddress

/**
 * One Retrofit service for the panel over a shared OkHttp client (in-memory cookies, DNS log).
 * configureRetrofit points [apiService] at the saved server; getApiForUrl gives a one-off service.
 */
object RetrofitClient {
    /**
     * Built on first access and then reused, so every service shares one client and its cookie
     * jar.
     */
    private val clientHolder = lazy(RetrofitClientSupplier())

    /**
     * Reading it before configureRetrofit has run throws UninitializedPropertyAccessException.
     */
    lateinit var apiService: ApiService
        private set

    @JvmStatic
    fun createClient(): OkHttpClient = OkHttpClient.Builder()
        .cookieJar(MemoryCookieJar)
        .eventListener(NetEventListener())
        .build()

    fun configureRetrofit(baseUrl: String) {
        apiService = getApiForUrl(baseUrl)
    }

    /**
     * Each call builds a fresh Retrofit instance. A base URL with a path must end in a slash, or
     * baseUrl throws.
     */
    fun getApiForUrl(url: String): ApiService = Retrofit.Builder()
        .baseUrl(url)
        .client(clientHolder.value as OkHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    object MemoryCookieJar : CookieJar {
        private val entries = ArrayList<CookieEntry>()

        // expiresAt is in epoch milliseconds, so now must be too. A cookie whose expiry equals now
        // still counts as live.
        @JvmStatic
        fun isExpiredAt(now: Long, cookie: Cookie): Boolean = cookie.expiresAt < now

        @JvmStatic
        fun matchesFilter(filter: Function1<Any?, Any?>, candidate: Any?): Boolean =
            filter.invoke((candidate as CookieEntry).cookie) as Boolean

        @JvmStatic
        fun matchesExpiry(mapper: CookieExpiryMapper, candidate: Any?): Boolean =
            mapper.invoke((candidate as CookieEntry).cookie) as Boolean

        // Synchronized together with loadForRequest because both change the shared entries list.
        @Synchronized
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            for (cookie in cookies) {
                // The entry with the same name is removed before the new one is added, so the
                // latest value of that name is the one kept.
                entries.removeIf(CookiePredicate(CookieName(cookie.name), 2))
                entries.add(CookieEntry(cookie.name, cookie))
            }
        }

        @Synchronized
        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            // Expired entries are pruned against the current time in milliseconds before anything
            // is returned.
            entries.removeIf(CookiePredicate(CookieExpiryMapper(System.currentTimeMillis()), 1))
            // Cookie.matches checks domain, path and the secure flag against the request URL.
            val forUrl: (Any?) -> Any? = { (it as Cookie).matches(url) }
            return entries.filter(CookiePredicate(forUrl, 0)::test).map { it.cookie }
        }
    }

    class NetEventListener : EventListener() {
        override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
            // Runs after each lookup finishes and logs the host with its resolved addresses.
            Log.d("RetrofitClient", "DNS $domainName -> ${inetAddressList.map(InetAddressMapper())}")
        }

        companion object {
            @JvmStatic
            fun formatAddress(address: InetAddress): String = address.hostAddress ?: address.toString()
        }
    }
}
