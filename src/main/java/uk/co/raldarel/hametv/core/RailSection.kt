/*
 * Rail sections in declaration order, each with its display title.
 */
package uk.co.raldarel.hametv.core

enum class RailSection(val title: String) {
    LIVE_TV("Live TV"),
    MOVIES("Movies"),
    SHOWS("Shows"),
    MUSIC("Music"),
    RECORDINGS("Recordings")
}
