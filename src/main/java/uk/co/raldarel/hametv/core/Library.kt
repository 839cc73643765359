package uk.co.raldarel.hametv.core

data class Library(
    val movies: List<LibraryItem>,
    val shows: List<LibraryItem>,
) {
    /**
     * Any kind other than MOVIE returns shows, so a new kind would land there.
     */
    fun items(kind: LibraryKind): List<LibraryItem> = if (kind == LibraryKind.MOVIE) movies else shows
}
