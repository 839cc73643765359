/*
 * Holds stateless static factories, each passing its arguments straight to one platform
 * constructor and returning the new object, plus a noOp that does nothing.
 */
package androidx.core.graphics

import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.media.session.MediaSession
import android.os.Bundle

object `ColorKt$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun newJobWorkItem(intent: Intent): JobWorkItem {
        return JobWorkItem(intent)
    }

    @JvmStatic
    fun newShortcutInfoBuilder(context: Context, id: String): ShortcutInfo.Builder {
        return ShortcutInfo.Builder(context, id)
    }

    /**
     * The nullable Bundle is passed through unchanged, so a null value reaches the MediaSession
     * constructor as is.
     */
    @JvmStatic
    fun newMediaSession(context: Context, tag: String, bundle: Bundle?): MediaSession {
        return MediaSession(context, tag, bundle)
    }

    @JvmStatic
    fun noOp() {}
}
