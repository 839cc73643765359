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

fun extraServiceBase(config: Map<String, Any?>, name: String): String? {
    val services = config["services"] as? Map<*, *> ?: return null
    val service = services[name] as? Map<*, *> ?: return null
    return (service["base_url"] as? String)?.takeIf { it.startsWith("https://") }?.trimEnd('/')
}
fun toggleFavourite(current: List<String>, channelId: String) = if (channelId.isBlank()) current else if (channelId in current) current - channelId else current + channelId
fun orderedGroups(groups: List<String>, favouritesTitle: String, allTitle: String = "") = listOf(favouritesTitle) + (if (allTitle.isBlank()) emptyList() else listOf(allTitle)) + groups.filterNot {
    it.isBlank() || it.equals(favouritesTitle, ignoreCase = true) || it.equals(allTitle, ignoreCase = true)
}
