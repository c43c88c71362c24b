/*
 * Declares the panel requests that Retrofit turns into GET calls against the service's base URL.
 * Every call sends the username and password as query parameters and returns the whole Retrofit
 * Response, so callers check the status code and body themselves. Most calls select their action
 * with a fixed action parameter in the path, and Retrofit adds the other query parameters after
 * it. The two user-info calls make the same request and differ only in whether the body is parsed.
 * The guide feed comes back as a raw body.
 */
package com.example.unitv.network

import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.SeriesInfo
import com.example.unitv.models.ShortEpgResponse
import com.example.unitv.models.UserApiResponse
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodInfo
import com.example.unitv.models.VodStream
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/** The panel's player_api.php actions and its xmltv.php feed. */
interface ApiService {
    /**
     * Keeps the account answer as a raw body so the caller can read the text itself.
     */
    @GET("player_api.php")
    suspend fun getUserInfo(@Query("username") username: String, @Query("password") password: String): Response<ResponseBody>

    /**
     * Same request as getUserInfo, parsed by the Gson converter into UserApiResponse.
     */
    @GET("player_api.php")
    suspend fun getUserInfoTyped(@Query("username") username: String, @Query("password") password: String): Response<UserApiResponse>

    /**
     * The action rides in the path, so the result is a list of live categories.
     */
    @GET("player_api.php?action=get_live_categories")
    suspend fun getLiveCategories(@Query("username") username: String, @Query("password") password: String): Response<List<LiveCategory>>

    @GET("player_api.php?action=get_live_streams")
    suspend fun getLiveStreams(@Query("username") username: String, @Query("password") password: String): Response<List<LiveStream>>

    @GET("player_api.php?action=get_vod_categories")
    suspend fun getVodCategories(@Query("username") username: String, @Query("password") password: String): Response<List<VodCategory>>

    @GET("player_api.php?action=get_vod_streams")
    suspend fun getVodStreams(@Query("username") username: String, @Query("password") password: String): Response<List<VodStream>>

    @GET("player_api.php?action=get_series")
    suspend fun getSeries(@Query("username") username: String, @Query("password") password: String): Response<List<Series>>

    @GET("player_api.php?action=get_series_categories")
    suspend fun getSeriesCategories(@Query("username") username: String, @Query("password") password: String): Response<List<SeriesCategory>>

    /**
     * series_id is sent as text, unlike the numeric ids of the movie and guide calls.
     */
    @GET("player_api.php?action=get_series_info")
    suspend fun getSeriesInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("series_id") seriesId: String
    ): Response<SeriesInfo>

    /**
     * vod_id is an Int here, the same type as VodStream.streamId.
     */
    @GET("player_api.php?action=get_vod_info")
    suspend fun getVodInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("vod_id") vodId: Int
    ): Response<VodInfo>

    /**
     * When callers omit limit, the request still carries limit=4.
     */
    @GET("player_api.php?action=get_short_epg")
    suspend fun getShortEpg(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("stream_id") streamId: Int,
        @Query("limit") limit: Int = 4
    ): Response<ShortEpgResponse>

    /**
     * A different endpoint from player_api.php, with its body left unparsed for the caller.
     */
    @GET("xmltv.php")
    suspend fun getXmltv(@Query("username") username: String, @Query("password") password: String): Response<ResponseBody>
}
