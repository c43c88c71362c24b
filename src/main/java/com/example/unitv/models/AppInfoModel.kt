package com.example.unitv.models

/** The device record of the activation server: its playlist URLs and the subscription end ("yyyy-MM-dd"). */
data class AppInfoModel(
    val result: List<UrlModel>?,
    val expiredDate: String?,
    val mac_address: String?,
    val device_key: String?
) {
    /**
     * Gson fills fields without calling the constructor, so a missing name can still arrive as
     * null.
     */
    data class UrlModel(
        val name: String,
        val url: String?
    )
}
