/*
 * Holds the fixed rail, icon and live-tab lists, finds entries by title ignoring case, and chooses
 * the back action.
 */
package uk.co.raldarel.hametv.core

object Navigation {
    val rail = listOf(
        RailSection.LIVE_TV,
        RailSection.MOVIES,
        RailSection.SHOWS,
        RailSection.RECORDINGS
    )
    val icons = listOf(RailIcon.SEARCH, RailIcon.SETTINGS)
    val liveTabs = listOf(LiveTab.CHANNELS, LiveTab.GUIDE, LiveTab.CATCH_UP)
    /**
     * Returns null when no rail section's title matches, with case ignored.
     */
    fun section(title: String) = rail.firstOrNull {
        it.title.equals(
            title,
            ignoreCase = true
        )
    }

    fun liveTab(title: String) =
        liveTabs.firstOrNull { it.title.equals(title, ignoreCase = true) }

    /**
     * Content focus goes back to the rail first; otherwise only Live TV leaves the app.
     */
    fun back(stage: FocusStage, section: RailSection) = when {
        stage == FocusStage.CONTENT -> BackAction.FOCUS_RAIL
        section == RailSection.LIVE_TV -> BackAction.LEAVE_APP
        else -> BackAction.GO_LIVE_TV
    }
}
