package cookies

/** The name a new cookie replaces in RetrofitClient's in-memory jar. */
class CookieName(@JvmField val name: String)
