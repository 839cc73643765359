/*
 * Enumerates the live TV tabs, each carrying its display title.
 */
package uk.co.raldarel.hametv.core

enum class LiveTab(val title: String) {
    CHANNELS("Channels"),
    GUIDE("TV guide"),
    CATCH_UP("Catch up")
}
