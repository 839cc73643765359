package uk.co.raldarel.hametv

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's example, left out of the test run: starts MainActivity under Robolectric, types the
 * portal address (-Dportal) and presses Pair, then prints the screen's text each time it changes
 * until the rail shows or five minutes pass. Approve the pairing from another shell.
 */
@RunWith(RobolectricTestRunner::class)
class TryTheApp {
    @Test
    fun pairWithThePortal() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        (screen.getChildAt(0) as TextView).text = System.getProperty("portal", "https://localhost:8443")
        screen.getChildAt(1).performClick()
        var shown = ""
        val deadline = System.currentTimeMillis() + 5 * 60_000
        while (System.currentTimeMillis() < deadline && "Settings" !in shown) {
            shadowOf(Looper.getMainLooper()).idle()
            val text = (0 until screen.childCount).joinToString("\n") { (screen.getChildAt(it) as TextView).text }
            if (text != shown) println("---\n$text").also { shown = text }
            Thread.sleep(100)
        }
    }
}
