/*
 * Declares encoding any value to text and decoding text into a string-keyed object map.
 */
package uk.co.raldarel.hametv.core

interface JsonCodec {
    fun encode(value: Any): String
    fun decodeObject(text: String): Map<String, Any?>
}
