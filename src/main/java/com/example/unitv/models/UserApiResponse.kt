package com.example.unitv.models

import com.google.gson.annotations.SerializedName

/** Answer of player_api.php without an action: the account ("user_info"). */
data class UserApiResponse(
    @SerializedName("user_info") val userInfo: UserInfo?
)
