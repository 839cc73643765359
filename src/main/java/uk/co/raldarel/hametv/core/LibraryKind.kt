/*
 * Names the two library categories, each carrying a display title.
 */
package uk.co.raldarel.hametv.core

enum class LibraryKind(val title: String) { MOVIE("Movies"), SHOW("Shows") }
