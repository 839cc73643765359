/*
 * Holds a parsed movie or show with preformatted text fields that are empty when absent.
 */
package uk.co.raldarel.hametv.core

data class LibraryItem(
    val id: String,
    val title: String,
    val subtitle: String = "",
    val synopsis: String = "",
    val genres: List<String> = emptyList(),
    val meta: String = "",
    val rating: String = "",
    val streamUrl: String = "",
    val artUrl: String = "",
    val catchUpUrl: String = "",
    val isNew: Boolean = false,
    val ultraHd: Boolean = false,
    val progress: Double = 0.0,
    val nextUp: String = "",
) {
    /**
     * True only strictly between 1% and 98%, e.g. 0.5 counts but 0.99 does not.
     */
    val started: Boolean get() = progress > 0.01 && progress < 0.98
}
