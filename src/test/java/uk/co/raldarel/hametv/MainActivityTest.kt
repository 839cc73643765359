package uk.co.raldarel.hametv

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uk.co.raldarel.hametv.core.ConfigKey
import uk.co.raldarel.hametv.core.OrgJsonCodec
import uk.co.raldarel.hametv.core.PortalClient
import uk.co.raldarel.hametv.core.UrlConnectionTransport

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val rail = "Live TV\nMovies\nShows\nRecordings\nSearch\nSettings"

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun view(activity: MainActivity, index: Int) =
        (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(index) as TextView

    private fun pair(activity: MainActivity, address: String) {
        view(activity, 0).text = address
        view(activity, 1).performClick()
    }

    private fun waitFor(activity: MainActivity, text: String): String {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val shown = view(activity, 2).text.toString()
            if (text in shown) return shown
            Thread.sleep(20)
        }
        throw AssertionError("The screen never showed \"$text\", only \"${view(activity, 2).text}\"")
    }

    @Test
    fun launcherOpensMainActivityWhichPairsAndShowsTheVerifiedRail() {
        val context = RuntimeEnvironment.getApplication()
        for (category in listOf(Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_LEANBACK_LAUNCHER)) {
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(context.packageName)
            assertEquals(MainActivity::class.java.name, context.packageManager.queryIntentActivities(launcher, 0).single().activityInfo.name)
        }
        val activity = launch()
        assertEquals(BuildConfig.DEFAULT_PORTAL, view(activity, 0).text.toString())
        pair(activity, StandIn.origin)
        val prompt = waitFor(activity, "Enter the code")
        assertEquals(200, StandIn.approve(Regex("open (\\S+)").find(prompt)!!.groupValues[1]).status)
        assertEquals(rail, waitFor(activity, "Live TV"))
        assertEquals("${StandIn.origin}/requests", activity.config!!.services["requests"]!!["base_url"])
    }

    @Test
    fun anAddressThatIsNotHttpsIsRefused() {
        val activity = launch()
        pair(activity, "http://portal.example")
        assertEquals("Enter a secure address beginning with https://", view(activity, 2).text.toString())
    }

    @Test
    fun aLaterLaunchRefreshesWithTheKeptTokenAndForgetsItOn401() {
        val key = ConfigKey.generate()
        val client = PortalClient(StandIn.origin, UrlConnectionTransport(), OrgJsonCodec())
        val pairing = client.startPairing(key)
        StandIn.approve(pairing)
        val token = client.poll(pairing.session)["device_token"] as String
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("hametv", 0)
        prefs.edit().putString("portal", StandIn.origin).putString("key", key).putString("token", token).apply()
        assertEquals(rail, waitFor(launch(), "Live TV")) // 200, whose ETag is kept
        val etag = prefs.getString("etag", null)
        val again = launch()
        assertEquals(rail, waitFor(again, "Live TV")) // 304 keeps the config that stands
        assertEquals(etag, prefs.getString("etag", null))
        assertTrue(again.config!!.services.containsKey("requests"))
        prefs.edit().putString("token", "unknown").apply()
        waitFor(launch(), "press Pair") // 401
        assertEquals(null, prefs.getString("token", null))
    }
}
