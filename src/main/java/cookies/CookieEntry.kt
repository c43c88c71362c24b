package cookies

import okhttp3.Cookie

/** A cookie kept by RetrofitClient's in-memory jar, under its name. */
class CookieEntry(@JvmField val name: String, val cookie: Cookie)
