/*
 * Signs and checks configs with HMAC-SHA256 over a canonical encoding, and adds base64url and hex
 * helpers, https address checks and stream ordering. canonicalConfig leaves out the signature key,
 * sorts map keys and escapes non-ASCII characters, so equal configs always yield identical bytes.
 * verifyConfigSignature rejects a badly formed signature or key before computing the MAC.
 * base64UrlEncode writes no padding, and base64UrlDecode rejects padding characters because they
 * are not in the alphabet.
 */
package uk.co.raldarel.hametv.core

import java.io.ByteArrayOutputStream
import java.net.URI
import java.net.URLEncoder
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

private const val B64URL = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"

/**
 * Keys are sorted so that map iteration order cannot change the bytes. Doubles and every other
 * unlisted type throw, so only integers, booleans, strings, maps and lists can be signed.
 */
private fun canonicalConfigEncode(value: Any?): String = when (value) {
    null -> "null"
    is Boolean, is Int, is Long, is Short, is Byte -> value.toString()
    is String -> canonicalConfigQuote(value)
    is Map<*, *> -> value.entries.map { (it.key as? String ?: throw IllegalArgumentException("Config keys must be strings")) to it.value }
        .sortedBy { it.first }
        .joinToString(",", "{", "}") { (key, v) -> canonicalConfigQuote(key) + ":" + canonicalConfigEncode(v) }
    is List<*> -> value.joinToString(",", "[", "]", transform = ::canonicalConfigEncode)
    else -> throw IllegalArgumentException("Unsupported config value")
}

private fun canonicalConfigQuote(value: String): String = buildString {
    append('"')
    value.forEach { character ->
        when (character) {
            '"' -> append("\\\"")
            '\\' -> append("\\\\")
            '\n' -> append("\\n")
            '\r' -> append("\\r")
            '\t' -> append("\\t")
            '\b' -> append("\\b")
            '\u000C' -> append("\\f")
            else -> if (character.code in 0x20..0x7F) append(character) else append("\\u%04x".format(character.code))
        }
    }
    append('"')
}

// Canonical form of the config without its signature, as signed by the HMAC.
fun canonicalConfig(config: Map<String, Any?>): ByteArray =
    canonicalConfigEncode(config.filterKeys { key -> key != "signature" }).toByteArray(Charsets.UTF_8)

/**
 * The signature must be exactly 64 lowercase hex characters, which is 32 bytes. Any exception from
 * decoding the key or computing the MAC gives false.
 */
fun verifyConfigSignature(config: Map<String, Any?>, signature: String, configKey: String): Boolean =
    signature.matches(Regex("[0-9a-f]{64}")) && ConfigKey.isValid(configKey) && runCatching {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(base64UrlDecode(configKey), "HmacSHA256")) }
        // MessageDigest.isEqual does not stop at the first differing byte, so the time it takes
        // does not reveal where a mismatch is.
        MessageDigest.isEqual(mac.doFinal(canonicalConfig(config)), hexDecode(signature))
    }.getOrDefault(false)

/**
 * Each 3-byte group becomes 4 characters with no padding, and a trailing 1 or 2 bytes give 2 or 3
 * characters. So 32 bytes become 30/3×4+3 = 43 characters.
 */
fun base64UrlEncode(bytes: ByteArray): String = buildString {
    var index = 0
    while (index < bytes.size) {
        val first = bytes[index].toInt() and 0xff
        val second = index + 1 < bytes.size; val secondByte = if (second) bytes[index + 1].toInt() and 0xff else 0
        val third = index + 2 < bytes.size; val thirdByte = if (third) bytes[index + 2].toInt() and 0xff else 0
        append(B64URL[first shr 2])
        append(B64URL[((first and 3) shl 4) or (secondByte shr 4)])
        if (second) append(B64URL[((secondByte and 15) shl 2) or (thirdByte shr 6)])
        if (third) append(B64URL[thirdByte and 63])
        index += 3
    }
}

/**
 * No byte count encodes to a length of 1 mod 4, so that length is rejected at once.
 */
fun base64UrlDecode(text: String): ByteArray {
    require(text.length % 4 != 1) { "Invalid base64url" }
    val output = ByteArrayOutputStream(); var accumulator = 0; var bits = 0
    text.forEach { character ->
        val value = B64URL.indexOf(character); require(value >= 0) { "Invalid base64url" }
        accumulator = (accumulator shl 6) or value; bits += 6
        // Each time 8 bits have built up, one byte is emitted and those bits are masked off,
        // leaving only the leftover bits.
        if (bits >= 8) { bits -= 8; output.write((accumulator shr bits) and 255); accumulator = accumulator and ((1 shl bits) - 1) }
    }
    // Leftover bits must be zero, so each byte string has exactly one accepted text. For example,
    // "AA" decodes to one zero byte but "AB" is rejected.
    require(accumulator == 0) { "Invalid base64url" }
    return output.toByteArray()
}

/**
 * Assumes an even-length hex string, which the regex in verifyConfigSignature guarantees.
 */
private fun hexDecode(hex: String): ByteArray = ByteArray(hex.length / 2) { index -> hex.substring(index * 2, index * 2 + 2).toInt(16).toByte() }

/**
 * Requires the https scheme and a host, and forbids user info. Returns the original text with any
 * trailing slashes removed.
 */
fun secureBase(value: String): String {
    val uri = runCatching { URI(value) }.getOrNull() ?: throw IllegalArgumentException("Enter a valid secure address")
    if (uri.scheme != "https" || uri.host == null || uri.userInfo != null) throw IllegalArgumentException("Enter a secure address beginning with https://")
    return value.trimEnd('/')
}

/**
 * Encodes in form style, so a space becomes + rather than %20.
 */
fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")

/**
 * Keeps only https sources and ranks them from low to uhd, with unknown qualities counted as
 * standard. The result is highest first, or lowest first when lowBandwidth is set. Sources of
 * equal rank keep their input order, and that order is reversed in the default case.
 */
fun qualityOrder(sources: List<StreamSource>, lowBandwidth: Boolean = false): List<StreamSource> {
    val rank = mapOf("low" to 0, "standard" to 1, "high" to 2, "uhd" to 3)
    return sources.filter { it.url.startsWith("https://") }
        .sortedBy { rank[it.quality.lowercase()] ?: 1 }
        .let { if (lowBandwidth) it else it.reversed() }
}
