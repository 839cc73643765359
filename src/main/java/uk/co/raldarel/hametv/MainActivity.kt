package uk.co.raldarel.hametv

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import uk.co.raldarel.hametv.core.ApiFailure
import uk.co.raldarel.hametv.core.ConfigKey
import uk.co.raldarel.hametv.core.DeviceConfig
import uk.co.raldarel.hametv.core.Navigation
import uk.co.raldarel.hametv.core.OrgJsonCodec
import uk.co.raldarel.hametv.core.Portal
import uk.co.raldarel.hametv.core.PortalClient
import uk.co.raldarel.hametv.core.UrlConnectionTransport
import uk.co.raldarel.hametv.core.verifyConfigSignature

/**
 * Pairs the TV with its portal, fetches and verifies the device config, then shows the rail.
 * The views are made in code: an address field, a Pair button and a status line.
 */
class MainActivity : Activity() {
    private val json = OrgJsonCodec()
    private val prefs by lazy { getSharedPreferences("hametv", MODE_PRIVATE) }
    private lateinit var address: EditText
    private lateinit var status: TextView
    var config: DeviceConfig? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        address = EditText(this).apply { setText(prefs.getString("portal", BuildConfig.DEFAULT_PORTAL)) }
        status = TextView(this)
        val pair = Button(this).apply { text = "Pair"; setOnClickListener { pair() } }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(address); addView(pair); addView(status)
        })
        val token = prefs.getString("token", null)
        val portal = prefs.getString("portal", null)
        if (token != null && portal != null) work(portal) { client -> refresh(client, token, prefs.getString("etag", null)) }
        else status.text = "Enter your portal's address and press Pair"
    }

    private fun pair() {
        val portal = try { Portal(address.text.toString()) } catch (refused: IllegalArgumentException) { status.text = refused.message; return }
        val key = ConfigKey.generate()
        prefs.edit().clear().putString("portal", portal.origin).putString("key", key).apply()
        work(portal.origin) { client ->
            var token: String? = null
            while (token == null) {
                val pairing = client.startPairing(key)
                show("Enter the code ${pairing.code} on your portal, or open ${pairing.qrUrl}")
                var answer: Map<String, Any?>
                do {
                    Thread.sleep(POLL_MILLIS)
                    answer = client.poll(pairing.session)
                } while (answer["status"] == "pending")
                if (answer["status"] == "expired") show("The code expired; pairing starts again")
                token = answer["device_token"] as? String
            }
            refresh(client, token, null)
        }
    }

    /** Verifies and keeps a 200's config, keeps the standing one on 304, forgets the token on 401. */
    private fun refresh(client: PortalClient, token: String, etag: String?) {
        val (code, newEtag, body) = client.refresh(token, etag)
        val standing = when (code) {
            401 -> {
                prefs.edit().remove("token").remove("etag").remove("config").apply()
                show("This TV is no longer paired: press Pair")
                return
            }
            200 -> {
                val signature = body["signature"] as? String
                if (signature == null || !verifyConfigSignature(body, signature, prefs.getString("key", null).orEmpty())) {
                    show("The portal's config could not be verified")
                    return
                }
                prefs.edit().putString("token", token).putString("etag", newEtag).putString("config", json.encode(body)).apply()
                body
            }
            else -> json.decodeObject(prefs.getString("config", null) ?: "{}")
        }
        config = deviceConfig(standing, token)
        show((Navigation.rail.map { it.title } + Navigation.icons.map { it.title }).joinToString("\n"))
    }

    private fun deviceConfig(body: Map<String, Any?>, token: String) = DeviceConfig(
        lowBandwidth = body["low_bandwidth"] == true,
        deviceToken = token,
        signature = body["signature"] as? String ?: "",
        services = (body["services"] as? Map<*, *>).orEmpty().entries.associate { (name, service) ->
            name.toString() to (service as? Map<*, *>).orEmpty().entries.associate { (key, value) -> key.toString() to value.toString() }
        },
    )

    private fun work(portal: String, job: (PortalClient) -> Unit) = Thread {
        try {
            job(PortalClient(portal, UrlConnectionTransport(), json))
        } catch (failure: ApiFailure) {
            show(failure.message.orEmpty())
        } catch (failure: Exception) {
            show("Could not reach the portal: ${failure.message}")
        }
    }.start()

    private fun show(text: String) = runOnUiThread { status.text = text }

    private companion object {
        const val POLL_MILLIS = 2000L
    }
}
