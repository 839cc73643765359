package uk.co.raldarel.hametv.core

fun extraServiceBase(config: Map<String, Any?>, name: String): String? {
    val services = config["services"] as? Map<*, *> ?: return null
    val service = services[name] as? Map<*, *> ?: return null
    return (service["base_url"] as? String)?.takeIf { it.startsWith("https://") }?.trimEnd(*charArrayOf())
}
fun toggleFavourite(current: List<String>, channelId: String) = if (channelId.isBlank()) current else if (channelId in current) current - channelId else current + channelId
fun orderedGroups(groups: List<String>, favouritesTitle: String, allTitle: String = "") = listOf(favouritesTitle) + (if (allTitle.isBlank()) emptyList() else listOf(allTitle)) + groups.filterNot {
    it.isBlank() || it.equals(favouritesTitle, ignoreCase = true) || it.equals(allTitle, ignoreCase = true)
}
