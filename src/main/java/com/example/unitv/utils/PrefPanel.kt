package com.example.unitv.utils

import android.content.Context
import android.content.SharedPreferences
import com.example.unitv.models.AppInfoModel
import com.google.gson.Gson

/** The activation panel's answer as this device last received it ("PREF_PANEL"). */
class PrefPanel(context: Context) {
    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("PREF_PANEL", Context.MODE_PRIVATE)
    val gson = Gson()

    /**
     * expire_date is also stored on its own, as empty text when the model has none.
     */
    fun save(appInfo: AppInfoModel) {
        sharedPreferences.edit()
            .putString("APP_INFO_MODEL", gson.toJson(appInfo))
            .putString("expire_date", appInfo.expiredDate.orEmpty())
            .apply()
    }

    /** Saves the model and the URL list the playlist screen shows. */
    fun bind(appInfo: AppInfoModel) {
        save(appInfo)
        // A second edit after save. A null result is stored as an empty JSON list.
        sharedPreferences.edit().putString("urls_json", gson.toJson(appInfo.result.orEmpty())).apply()
    }

    /**
     * A missing or malformed stored value gives null instead of throwing.
     */
    fun load(): AppInfoModel? = try {
        gson.fromJson(sharedPreferences.getString("APP_INFO_MODEL", null), AppInfoModel::class.java)
    } catch (_: Exception) {
        null
    }

}
