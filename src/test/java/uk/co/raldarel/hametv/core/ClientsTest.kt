package uk.co.raldarel.hametv.core

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import uk.co.raldarel.hametv.StandIn

class ClientsTest {
    private val json = OrgJsonCodec()
    private val key = "AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8"
    private val config = mapOf("low_bandwidth" to false, "services" to mapOf("requests" to mapOf("base_url" to "https://r.example", "token" to "t")))
    private val signature = "6acacd531d2f1f53cb4f800bc5e7898f7a0cefec02253ac3496848a6f9707778"

    /** Answers every request with one response and records the last request's url and headers. */
    private class Answering(val status: Int, val body: String = "", val headers: Map<String, String> = emptyMap()) : Transport {
        var url = ""
        var sent: Map<String, String> = emptyMap()
        override fun request(method: String, url: String, headers: Map<String, String>, body: String?): Response {
            this.url = url; sent = headers
            return Response(status, this.headers, this.body)
        }
    }

    private fun client(status: Int, body: String = "", headers: Map<String, String> = emptyMap()) =
        PortalClient("https://portal.example", Answering(status, body, headers), json)

    private fun failure(status: Int, call: () -> Unit) = assertEquals(status, assertThrows(ApiFailure::class.java, call).status)

    @Test
    fun portalRoutesApiAndStreamLinks() {
        val portal = Portal("https://portal.example/")
        assertEquals("https://portal.example", portal.origin)
        assertEquals("https://portal.example/tv", portal.tv)
        assertEquals("https://portal.example/tv/channels", portal.api("/channels"))
        assertEquals("https://portal.example/live/1.m3u8", portal.stream("/live/1.m3u8"))
        assertEquals("https://cdn.example/a", portal.stream("https://cdn.example/a"))
        assertEquals("", portal.stream("//cdn.example/a"))
        assertEquals("", portal.stream("http://cdn.example/a"))
        assertEquals("", portal.stream("live/1.m3u8"))
    }

    @Test
    fun secureBaseRefusesAllButHttpsWithAHostAndNoCredentials() {
        for (address in listOf("http://portal.example", "https:///path", "https://user:pass@portal.example")) {
            assertEquals("Enter a secure address beginning with https://", assertThrows(IllegalArgumentException::class.java) { secureBase(address) }.message)
        }
        assertEquals("Enter a valid secure address", assertThrows(IllegalArgumentException::class.java) { secureBase("https://bad host") }.message)
    }

    @Test
    fun extraServiceSearchesAndRequestsOnTheStandInPortal() {
        val portal = PortalClient(StandIn.origin, UrlConnectionTransport(), json)
        val configKey = ConfigKey.generate()
        val pairing = portal.startPairing(configKey)
        StandIn.approve(pairing)
        val (_, _, config) = portal.refresh(portal.poll(pairing.session)["device_token"] as String)
        assertTrue(verifyConfigSignature(config, config["signature"] as String, configKey))
        val service = ((config["services"] as Map<*, *>)["requests"] as Map<*, *>).mapKeys { it.key as String }.mapValues { it.value as String }
        assertEquals("${StandIn.origin}/requests", extraServiceBase(config, "requests"))
        val services = ServiceClient(service, UrlConnectionTransport(), json)
        val results = services.search("HARBOUR")["results"] as List<*>
        assertEquals(listOf("The Long Harbour", "Harbour Lights"), results.map { (it as Map<*, *>)["title"] })
        assertEquals(201, services.requestItem(mapOf("id" to "tt0001")).status)
        failure(401) { ServiceClient(service + ("token" to "wrong"), UrlConnectionTransport(), json).search("x") }
    }

    @Test
    fun extraServiceBaseTakesOnlyHttpsAndTrimsTheSlash() {
        val services = mapOf("services" to mapOf("a" to mapOf("base_url" to "https://svc.example/x/"), "b" to mapOf("base_url" to "http://svc.example")))
        assertEquals("https://svc.example/x", extraServiceBase(services, "a"))
        assertNull(extraServiceBase(services, "b"))
        assertNull(extraServiceBase(services, "c"))
    }

    @Test
    fun startPairingAcceptsOnlyAWellFormedAnswer() {
        val good = """{"session":"s1","code":"AB12-CD34","qr_url":"/pair?code=AB12-CD34"}"""
        assertEquals(PairSession("s1", "AB12-CD34", "https://portal.example/pair?code=AB12-CD34", 600), client(201, good).startPairing(key))
        assertThrows(IllegalArgumentException::class.java) { client(201, good).startPairing("short") }
        failure(429) { client(429).startPairing(key) }
        failure(500) { client(500).startPairing(key) }
        for (bad in listOf(good.replace("\"AB12-CD34\"", "\"ab12\""), good.replace("\"/pair", "\"//evil.example/pair"),
                good.replace("\"/pair", "\"https://evil.example/pair"), good.replace("\"session\":\"s1\",", ""))) {
            failure(502) { client(201, bad).startPairing(key) }
        }
    }

    @Test
    fun pollAcceptsOnlyKnownStatuses() {
        assertEquals("pending", client(200, """{"status":"pending"}""").poll("s")["status"])
        failure(502) { client(200, """{"status":"lost"}""").poll("s") }
        failure(404) { client(404).poll("s") }
    }

    @Test
    fun refreshSendsTheTokenAndETagAndReadsTheAnswer() {
        val transport = Answering(200, """{"low_bandwidth":true}""", mapOf("etag" to "\"e2\""))
        assertEquals(Triple(200, "\"e2\"", mapOf("low_bandwidth" to true)), PortalClient("https://portal.example", transport, json).refresh("t", "\"e1\""))
        assertEquals("Bearer t", transport.sent["Authorization"])
        assertEquals("\"e1\"", transport.sent["If-None-Match"])
        assertEquals(Triple(304, null, emptyMap<String, Any?>()), client(304).refresh("t", "\"e1\""))
        assertEquals(401, client(401).refresh("t").first)
        failure(500) { client(500).refresh("t") }
    }

    @Test
    fun verifyConfigSignatureHoldsOnlyForTheSignedConfigAndKey() {
        assertTrue(verifyConfigSignature(config + ("signature" to signature), signature, key))
        assertFalse(verifyConfigSignature(config + ("low_bandwidth" to true), signature, key))
        assertFalse(verifyConfigSignature(config, signature, ConfigKey.generate()))
        assertFalse(verifyConfigSignature(config, signature.uppercase(), key))
        assertFalse(verifyConfigSignature(config, signature.drop(2), key))
        assertFalse(verifyConfigSignature(config + ("ratio" to 1.5), signature, key))
    }

    @Test
    fun serviceClientSendsItsTokenAndFailsOnAnErrorStatus() {
        val transport = Answering(200, """{"results":[]}""")
        ServiceClient(mapOf("base_url" to "https://svc.example/", "token" to "R"), transport, json).search("a b")
        assertEquals("https://svc.example/api/search?query=a+b", transport.url)
        assertEquals("Bearer R", transport.sent["Authorization"])
        ServiceClient(mapOf("base_url" to "https://svc.example"), transport, json).search("a")
        assertFalse("Authorization" in transport.sent)
        failure(503) { ServiceClient(mapOf("base_url" to "https://svc.example"), Answering(503), json).search("a") }
    }

    @Test
    fun codecKeepsNestingNullAndWholeNumbers() {
        val decoded = json.decodeObject("""{"a":{"b":[1,2.5,null,"x"]},"big":12345678901,"n":null}""")
        assertEquals(mapOf("a" to mapOf("b" to listOf(1, 2.5, null, "x")), "big" to 12345678901L, "n" to null), decoded)
        val value = mapOf("k" to listOf(1, null, mapOf("s" to "q\"")), "b" to true)
        assertEquals(value, json.decodeObject(json.encode(value)))
    }

    @Test
    fun urlConnectionTransportReturnsTheErrorBody() {
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes()
            exchange.sendResponseHeaders(404, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val response = UrlConnectionTransport().request("POST", "http://localhost:${server.address.port}/x", emptyMap(), "{\"a\":1}")
            assertEquals(404, response.status)
            assertEquals("{\"a\":1}", response.body)
        } finally {
            server.stop(0)
        }
    }
}
