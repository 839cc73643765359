/*
 * Sends requests to a service configured by its base_url and token entries. call builds every
 * request, and search and requestItem throw ApiFailure on any non-2xx status.
 */
package uk.co.raldarel.hametv.core

class ServiceClient(private val service: Map<String, String>, private val transport: Transport, private val json: JsonCodec) {
    private val base = secureBase(service["base_url"] ?: "")
    private fun call(method: String, path: String, payload: Any? = null): Response {
        val headers = mutableMapOf("Accept" to "application/json")
        // The Authorization header is added only when the token is present and not blank.
        service["token"]?.takeIf(String::isNotBlank)?.let { headers["Authorization"] = "Bearer $it" }
        // trimStart stops a leading slash in path from doubling the separator. The payload is
        // encoded only when present, so GET sends no body.
        return transport.request(method, "$base/${path.trimStart('/')}", headers, payload?.let(json::encode))
    }
    fun search(term: String): Map<String, Any?> = call("GET", "api/search?query=${enc(term)}").also { if (it.status !in 200..299) throw ApiFailure(it.status, "Search failed") }.let { json.decodeObject(it.body) }
    /**
     * Returns the raw Response without decoding its body.
     */
    fun requestItem(item: Map<String, Any?>): Response = call("POST", "api/requests", mapOf("item" to item)).also { if (it.status !in 200..299) throw ApiFailure(it.status, "Request failed") }
}
