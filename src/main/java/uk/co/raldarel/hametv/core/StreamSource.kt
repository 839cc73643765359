/*
 * Pairs a quality label with the stream URL for that quality.
 */
package uk.co.raldarel.hametv.core

data class StreamSource(val quality: String, val url: String)
