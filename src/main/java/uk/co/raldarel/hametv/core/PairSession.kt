/*
 * Holds a pairing session with its code, QR link and expiresIn value.
 */
package uk.co.raldarel.hametv.core

data class PairSession(val session: String, val code: String, val qrUrl: String, val expiresIn: Int)
