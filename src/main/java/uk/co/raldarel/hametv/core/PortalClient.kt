/*
 * Wraps the pairing portal's HTTP endpoints over an injected Transport and JsonCodec. startPairing
 * posts a validated config key and checks the returned session, code and relative QR path. poll
 * returns a session's decoded status. refresh fetches device config with a bearer token and an
 * optional ETag. Unexpected statuses become ApiFailure with that status, and malformed bodies
 * become ApiFailure coded 502.
 */
package uk.co.raldarel.hametv.core

class PortalClient(base: String, private val transport: Transport, private val json: JsonCodec) {
    private val baseUrl = secureBase(base)

    fun startPairing(configKey: String): PairSession {
        require(ConfigKey.isValid(configKey)) { "Invalid config key" }
        val response = transport.request("POST", "$baseUrl/api/pair/start", mapOf("Accept" to "application/json", "Content-Type" to "application/json"), json.encode(mapOf("config_key" to configKey)))
        // 429 is checked before the generic status check so rate limiting gets its own message.
        // Only 201 counts as success here, so a plain 200 still fails.
        if (response.status == 429) throw ApiFailure(429, "Please try again shortly")
        if (response.status != 201) throw ApiFailure(response.status, "Could not start pairing")
        val body = json.decodeObject(response.body)
        val session = body["session"] as? String ?: throw ApiFailure(502, "Invalid pairing response")
        val code = body["code"] as? String ?: throw ApiFailure(502, "Invalid pairing response")
        val qr = body["qr_url"] as? String ?: throw ApiFailure(502, "Invalid pairing response")
        if (!Regex("[A-Z0-9-]{4,12}").matches(code) || !qr.startsWith("/") || qr.startsWith("//")) throw ApiFailure(502, "Invalid pairing response")
        // The QR path is appended to baseUrl. A missing or non-numeric expires_in falls back to
        // 600, and toInt truncates, so 300.9 becomes 300.
        return PairSession(session, code, "$baseUrl$qr", (body["expires_in"] as? Number)?.toInt() ?: 600)
    }

    fun poll(session: String): Map<String, Any?> {
        val response = transport.request(
            "GET",
            "$baseUrl/api/pair/poll?session=${enc(session)}",
            mapOf("Accept" to "application/json")
        )
        if (response.status == 429) throw ApiFailure(429, "Please try again shortly")
        if (response.status !in 200..299) throw ApiFailure(response.status, "Pairing request failed")
        val body = json.decodeObject(response.body)
        // A missing status is null, which is not in the list, so it fails with 502. The whole body
        // is returned so callers can read other fields.
        if (body["status"] !in listOf("pending", "expired", "paired")) throw ApiFailure(502, "Invalid pairing status")
        return body
    }

    fun refresh(token: String, etag: String? = null): Triple<Int, String?, Map<String, Any?>> {
        val headers = mutableMapOf("Accept" to "application/json", "Authorization" to "Bearer $token")
        if (etag != null) headers["If-None-Match"] = etag
        val response = transport.request("GET", "$baseUrl/api/device/config", headers)
        // A 401 is returned rather than thrown so the caller can react to a rejected token. A 304
        // means the ETag still matches.
        if (response.status !in listOf(200, 304, 401)) throw ApiFailure(response.status, "Config refresh failed")
        // The ETag is matched case-insensitively because header name casing varies. The body is
        // decoded only on 200, while 304 and 401 give an empty map.
        return Triple(response.status, response.headers.entries.firstOrNull { it.key.equals("ETag", ignoreCase = true) }?.value, if (response.status == 200) json.decodeObject(response.body) else emptyMap())
    }
}
