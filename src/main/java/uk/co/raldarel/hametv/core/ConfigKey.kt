/*
 * Generates random 32-byte keys as 43-character base64url strings and checks that a string decodes
 * to exactly that.
 */
package uk.co.raldarel.hametv.core

import java.security.SecureRandom

object ConfigKey {
    fun generate(random: SecureRandom = SecureRandom()): String = ByteArray(32).also(random::nextBytes).let(::base64UrlEncode)
    fun isValid(key: String): Boolean = key.length == 43 && runCatching { base64UrlDecode(key).size == 32 }.getOrDefault(false)
}
