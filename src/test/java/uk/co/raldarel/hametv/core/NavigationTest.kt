/*
 * Checks by example the rail, icon and live-tab lists and their name lookups, what Back does from
 * each focus stage, how stream sources are ranked and stepped down after stalls, and how
 * favourites toggle and lead the group list.
 */
package uk.co.raldarel.hametv.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class NavigationTest {
    @Test
    fun navigationFindsSectionsTabsAndGoesBack() {
        assertEquals(listOf("Live TV", "Movies", "Shows", "Recordings"), Navigation.rail.map { it.title })
        assertEquals(listOf("Search", "Settings"), Navigation.icons.map { it.title })
        assertEquals(listOf("Channels", "TV guide", "Catch up"), Navigation.liveTabs.map { it.title })
        // Lookups ignore case, and an icon title is not a section.
        assertEquals(RailSection.MOVIES, Navigation.section("movies"))
        assertNull(Navigation.section("Music"))
        assertNull(Navigation.section("Search"))
        assertEquals(LiveTab.GUIDE, Navigation.liveTab("tv GUIDE"))
        assertNull(Navigation.liveTab("Radio"))
        // From the rail, Back leaves the app only on Live TV; elsewhere it returns to Live TV.
        assertEquals(BackAction.FOCUS_RAIL, Navigation.back(FocusStage.CONTENT, RailSection.LIVE_TV))
        assertEquals(BackAction.LEAVE_APP, Navigation.back(FocusStage.RAIL, RailSection.LIVE_TV))
        assertEquals(BackAction.GO_LIVE_TV, Navigation.back(FocusStage.RAIL, RailSection.SHOWS))
    }

    @Test
    fun streamQualityStartsHighestAndStepsDownAfterStalls() {
        val sources = listOf(StreamSource("low", "https://s/low"), StreamSource("UHD", "https://s/uhd"), StreamSource("odd", "https://s/odd"),
            StreamSource("high", "http://s/high"), StreamSource("high", "https://s/high"))
        // The two "high" sources become one entry, and an unknown quality ranks above low.
        assertEquals(listOf("UHD", "high", "odd", "low"), qualityOrder(sources).map { it.quality })
        assertEquals(listOf("low", "odd", "high", "UHD"), qualityOrder(sources, lowBandwidth = true).map { it.quality })
        val auto = AutoQuality(sources.take(2))
        assertEquals("UHD", auto.current?.quality)
        // After stable(), one stall keeps UHD; a second in a row drops to low, the floor.
        auto.onStall(); auto.stable()
        assertEquals("UHD", auto.onStall()?.quality)
        assertEquals("low", auto.onStall()?.quality)
        auto.onStall()
        assertEquals("low", auto.onStall()?.quality)
        assertNull(AutoQuality(emptyList()).onStall())
    }

    @Test
    fun favouritesToggleAndLeadTheGroups() {
        assertEquals(listOf("bbc1", "itv"), toggleFavourite(listOf("bbc1"), "itv"))
        assertEquals(emptyList<String>(), toggleFavourite(listOf("itv"), "itv"))
        // A blank id leaves the list unchanged.
        assertEquals(listOf("itv"), toggleFavourite(listOf("itv"), " "))
        assertEquals(listOf("Favourites", "All", "News", "Sport"), orderedGroups(listOf("News", "favourites", "", "ALL", "Sport"), "Favourites", "All"))
        // Group names match the given labels regardless of case, but other names differing only in
        // case stay separate; empty names are dropped.
        assertEquals(listOf("Favourites", "news", "News"), orderedGroups(listOf("news", "FAVOURITES", "News"), "Favourites"))
    }
}
