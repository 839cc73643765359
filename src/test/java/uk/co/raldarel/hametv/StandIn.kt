package uk.co.raldarel.hametv

import java.net.ServerSocket
import uk.co.raldarel.hametv.core.PairSession
import uk.co.raldarel.hametv.core.UrlConnectionTransport

/** Starts the stand-in portal (stubs/) once for the whole run; the origin is shared across class loaders. */
object StandIn {
    val origin: String
        get() = System.getProperty("hametv.standIn") ?: synchronized(System::class.java) {
            System.getProperty("hametv.standIn") ?: start().also { System.setProperty("hametv.standIn", it) }
        }

    private fun start(): String {
        val port = ServerSocket(0).use { it.localPort }
        val java = System.getProperty("java.home") + "/bin/java"
        val process = ProcessBuilder(java, "stubs/StandInPortal.java", port.toString())
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        Runtime.getRuntime().addShutdownHook(Thread(process::destroy))
        checkNotNull(process.inputStream.bufferedReader().readLine()) { "The stand-in portal did not start" }
        return "https://localhost:$port"
    }

    /** Opens the QR address as a phone would, which approves the pairing. */
    fun approve(qrUrl: String) = UrlConnectionTransport().request("GET", qrUrl, emptyMap())

    fun approve(pairing: PairSession) = approve(pairing.qrUrl)
}
