package uk.co.raldarel.hametv.core

// The portal address, its origin/API routing and stream link resolution.
class Portal(address: String) {
    /** Secure base URL built from the portal address. */
    val origin: String = secureBase(address)

    /** The TV API base, {origin}/tv. */
    val tv: String
        get() = "$origin$TV_PATH"

    /** A TV endpoint: api("channels") -> {origin}/tv/channels. */
    fun api(path: String): String = "$tv/${path.trimStart('/')}"

    /**
     * Resolve an origin-relative link; drop anything not https.
     */
    fun stream(link: String): String {
        var resolved = link
        // A "/path" link gets the origin prefixed. A protocol-relative "//host" link is left as
        // is, so it is then dropped.
        if (resolved.startsWith("/") && !resolved.startsWith("//")) resolved = "$origin$resolved"
        // Plain http links and relative links without a leading slash give empty text.
        return if (resolved.startsWith("https://")) resolved else ""
    }

    companion object {
        const val TV_PATH = "/tv"
    }
}
