/*
 * Collects stateless static helpers that forward to platform or library APIs: building a surface
 * transaction, a named sync group or a file-system exception, and setting gesture exclusion
 * rectangles on a time bar.
 */
package kotlin.io.path

import android.graphics.Rect
import android.view.SurfaceControl
import android.window.SurfaceSyncGroup

import androidx.media3.ui.DefaultTimeBar

import java.nio.file.FileSystemException

object `LinkFollowing$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun newSurfaceControlTransaction(): SurfaceControl.Transaction {
        return SurfaceControl.Transaction()
    }

    @JvmStatic
    fun newSurfaceSyncGroup(name: String): SurfaceSyncGroup {
        return SurfaceSyncGroup(name)
    }

    @JvmStatic
    fun newFileSystemException(file: String?): FileSystemException {
        return FileSystemException(file)
    }

    @JvmStatic
    fun noOp() {}

    /**
     * Passes the rectangle list straight to the time bar's own method, with no check or conversion
     * here.
     */
    @JvmStatic
    fun setSystemGestureExclusionRects(defaultTimeBar: DefaultTimeBar, list: List<Rect>) {
        defaultTimeBar.setSystemGestureExclusionRects(list)
    }
}
