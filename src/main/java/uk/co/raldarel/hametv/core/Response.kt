/*
 * Holds an HTTP result: status, single-valued headers and text body.
 */
package uk.co.raldarel.hametv.core

data class Response(val status: Int, val headers: Map<String, String>, val body: String)
