package uk.co.raldarel.hametv

import android.content.Intent
import androidx.core.graphics.`ColorKt$$ExternalSyntheticApiModelOutline0` as ColorOutline
import kotlin.io.path.`LinkFollowing$$ExternalSyntheticApiModelOutline0` as LinkOutline
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The android-typed calls of LinkFollowing$$… can't run here: kotlin.* classes load outside Robolectric's sandbox. */
@RunWith(RobolectricTestRunner::class)
class ApiModelOutlineTest {
    @Test
    fun apiLevelHelpersBuildThePlatformObjects() {
        val context = RuntimeEnvironment.getApplication()
        val intent = Intent("uk.co.raldarel.hametv.REFRESH")
        assertEquals(intent.action, ColorOutline.newJobWorkItem(intent).intent.action)
        assertEquals("guide", ColorOutline.newShortcutInfoBuilder(context, "guide").setShortLabel("TV guide").build().id)
        val session = ColorOutline.newMediaSession(context, "player", null)
        assertEquals(context.packageName, session.controller.packageName)
        session.release()
        ColorOutline.noOp()
        assertEquals("/tmp/recording", LinkOutline.newFileSystemException("/tmp/recording").file)
    }
}
