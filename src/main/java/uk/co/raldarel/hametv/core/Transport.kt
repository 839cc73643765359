/*
 * The single HTTP abstraction that every client here sends requests through.
 */
package uk.co.raldarel.hametv.core

interface Transport { fun request(method: String, url: String, headers: Map<String, String>, body: String? = null): Response }
