package com.example.unitv.models

/** The panel's "user_info": status "Active" and exp_date in epoch seconds (sent as text, read as a number). */
data class UserInfo(
    val username: String?,
    val status: String?,
    val exp_date: Long?
)
