/*
 * Forwards the credentials to the API's user info call and returns its result.
 */
package app.callbacks

import com.example.unitv.network.ApiService

suspend fun userInfoFetcher(apiService: ApiService, username: String, password: String) =
        apiService.getUserInfo(username, password)
