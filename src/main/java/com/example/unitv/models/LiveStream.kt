package com.example.unitv.models

import com.google.gson.annotations.SerializedName
import java.util.Locale

/** A live channel (get_live_streams). */
data class LiveStream(
    @SerializedName("stream_id") val streamId: Int,
    val name: String,
    @SerializedName("category_id") val categoryId: String?,
    @SerializedName("stream_icon") val streamIcon: String?,
    @SerializedName("epg_channel_id") val epgChannelId: String?
) {
    // Quality is read from the name's tokens ("Globo HD", "Globo FHD", "Globo 4K").
    private fun hasToken(vararg tokens: String): Boolean {
        // Upper-case with Locale.ROOT, then split on anything but A-Z, 0-9 and "+", so only whole
        // tokens match: "Globo FHD" gives [GLOBO, FHD], and "HDTV" never counts as HD.
        val words = name.uppercase(Locale.ROOT).split(Regex("[^A-Z0-9+]+"))
        return tokens.any { it in words }
    }

    fun isHd(): Boolean = hasToken("HD", "FHD", "FULLHD")

    fun isSd(): Boolean = hasToken("SD")

    fun isFourK(): Boolean = hasToken("4K", "UHD")
}
