/*
 * Fixed rail shortcuts, each with its display title.
 */
package uk.co.raldarel.hametv.core

enum class RailIcon(val title: String) { SEARCH("Search"), SETTINGS("Settings") }
