/*
 * Implements Transport with HttpURLConnection. It applies headers and an optional JSON body, then
 * reads the status, headers and body text.
 */
package uk.co.raldarel.hametv.core

import java.net.HttpURLConnection
import java.net.URL

class UrlConnectionTransport : Transport {
    override fun request(method: String, url: String, headers: Map<String, String>, body: String?): Response {
        val connection = URL(url).openConnection() as HttpURLConnection
        // Connect and read each time out after 8000 ms.
        connection.requestMethod = method; connection.connectTimeout = 8000; connection.readTimeout = 8000
        headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
        // Content-Type is set after the caller's headers, so it overrides any value they supplied.
        if (body != null) { connection.doOutput = true; connection.setRequestProperty("Content-Type", "application/json"); connection.outputStream.use { it.write(body.toByteArray()) } }
        val status = connection.responseCode
        // HttpURLConnection's inputStream throws on error statuses, so errorStream is read from
        // 400 up. A null errorStream yields an empty body.
        val stream = if (status < 400) connection.inputStream else connection.errorStream
        // The null key, which is the status line, is dropped, and only the first value of each
        // header is kept.
        return Response(status, connection.headerFields.filterKeys { it != null }.mapValues { it.value.firstOrNull().orEmpty() }, stream?.bufferedReader()?.use { it.readText() }.orEmpty())
    }
}
