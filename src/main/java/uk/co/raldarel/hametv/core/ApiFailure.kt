/*
 * Exception that carries a numeric status alongside its message.
 */
package uk.co.raldarel.hametv.core

class ApiFailure(val status: Int, message: String) : Exception(message)
