package com.example.unitv.models

import com.google.gson.annotations.SerializedName

/** One programme of get_short_epg (title and description base64 as the panel sends them) or of the XMLTV feed. */
data class EpgListing(
    val title: String?,
    val description: String?,
    @SerializedName("start_timestamp") val startTimestamp: Long
)

/** get_short_epg's answer. */
data class ShortEpgResponse(
    @SerializedName("epg_listings") val epgListings: List<EpgListing>?
)
