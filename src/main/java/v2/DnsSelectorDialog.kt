package v2

import android.content.Context
import android.content.SharedPreferences

/** What the DNS dialog works on: the screen, the preferences, the key of the DNS and its default. */
class DnsSelectorDialog(val context: Context, val prefs: SharedPreferences, val key: String, val defaultDns: String)
