package uk.co.raldarel.hametv.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LibraryTest {
    private fun item(vararg fields: Pair<String, Any?>) = parseLibrary(listOf(mapOf(*fields))).let { it.movies + it.shows }.single()

    @Test
    fun libraryParsesSortsAndPagesTheCatalogue() {
        val library = parseLibrary(listOf(
            mapOf("id" to 1, "title" to "The Long Harbour", "year" to 2021, "runtime" to 125, "certificate" to "12A", "rating" to 7.46,
                "genres" to "Drama / Thriller", "poster" to "https://art.example/1.jpg", "uhd" to true, "progress" to 45),
            mapOf("name" to "Harbour Lights", "type" to "series", "seasons" to 3, "genre" to listOf("Drama", "Comedy"), "is_new" to true),
            mapOf("title" to "A Winter in Leith", "kind" to "film", "genres" to "Comedy"),
            mapOf("overview" to "no title"),
        ))
        val movie = library.items(LibraryKind.MOVIE).first()
        assertEquals(LibraryItem("1", "The Long Harbour", subtitle = "2021 · 2h 05m", genres = listOf("Drama", "Thriller"), meta = "2021 · 2h 05m · 12A",
            rating = "★ 7.5", artUrl = "https://art.example/1.jpg", ultraHd = true, progress = 0.45), movie)
        assertTrue(movie.started)
        val show = library.items(LibraryKind.SHOW).single()
        assertEquals(listOf("Harbour Lights", "3 seasons", true), listOf(show.title, show.subtitle, show.isNew))
        assertEquals(listOf("All", "Drama", "Thriller"), genreChips(library.movies + library.shows, "All", limit = 3))
        assertEquals(listOf("A Winter in Leith"), filterByGenre(library.movies, "comedy", "All").map { it.title })
        assertEquals(listOf(2, 1), posterRows(library.movies + library.shows, 2).map { it.size })
    }

    @Test
    fun libraryKindOfTakesTheFirstDeclaredKindThenEpisodeKeys() {
        assertEquals(LibraryKind.SHOW, libraryKindOf(mapOf("kind" to "TV", "type" to "movie")))
        assertEquals(LibraryKind.MOVIE, libraryKindOf(mapOf("type" to "Films", "seasons" to 2)))
        assertEquals(LibraryKind.SHOW, libraryKindOf(mapOf("media_type" to "clip", "episode" to 4)))
        assertEquals(LibraryKind.MOVIE, libraryKindOf(mapOf("kind" to "clip")))
    }

    @Test
    fun subtitlesFollowTheirPrecedence() {
        assertEquals("1999", item("title" to "M", "year" to "1999", "runtime" to 0).subtitle)
        assertEquals("45m", item("title" to "M", "duration" to "45.9").subtitle)
        assertEquals("S2 E5 next", item("title" to "S", "kind" to "show", "season" to 2, "episode" to 5, "seasons" to 3).subtitle)
        assertEquals("Pilot next", item("title" to "S", "kind" to "show", "next_up" to "Pilot", "seasons" to 3).subtitle)
        assertEquals("1 season", item("title" to "S", "kind" to "show", "seasons" to 1, "year" to 2020).subtitle)
        assertEquals("2020", item("title" to "S", "kind" to "show", "year" to 2020).subtitle)
    }

    @Test
    fun progressIsAPercentageAFractionOrPositionOverDuration() {
        assertEquals(0.3, item("title" to "M", "progress" to 0.3).progress, 1e-9)
        assertEquals(1.0, item("title" to "M", "percentage" to 1).progress, 1e-9)
        assertEquals(1.0, item("title" to "M", "progress" to 250).progress, 1e-9)
        assertEquals(0.25, item("title" to "M", "position" to 600, "duration_seconds" to "2400").progress, 1e-9)
        assertEquals(0.0, item("title" to "M", "position" to 600).progress, 1e-9)
        assertFalse(item("title" to "M", "progress" to 99).started)
        assertFalse(item("title" to "M", "progress" to 0.01).started)
    }

    @Test
    fun ultraHdComesFromFlagsQualityOrHeight() {
        assertTrue(item("title" to "M", "is_4k" to true).ultraHd)
        assertTrue(item("title" to "M", "quality" to "2160P").ultraHd)
        assertTrue(item("title" to "M", "resolution_height" to 2160).ultraHd)
        assertFalse(item("title" to "M", "height" to 1080, "quality" to "hd").ultraHd)
    }

    @Test
    fun genresSplitAndDropEmptiesAndRepeats() {
        assertEquals(listOf("Drama", "Comedy", "Crime"), genresOf(mapOf("genres" to "Drama, Comedy|Crime / Drama,")))
        assertEquals(listOf("Drama", "7"), genresOf(mapOf("category" to listOf("Drama", true, 7, " "))))
        assertEquals(emptyList<String>(), genresOf(mapOf("genres" to false)))
    }

    @Test
    fun ratingAndRuntimeTextRound() {
        assertEquals(listOf("★ 8", "★ 7.5", "", "★ PG", "", ""), listOf(ratingText(8.0), ratingText(7.46), ratingText(0), ratingText(" PG "), ratingText(" "), ratingText(true)))
        assertEquals(listOf("", "59m", "1h", "1h 35m", "2h 05m"), listOf(-1, 59, 60, 95, 125).map(::runtimeText))
    }

    @Test
    fun genreChipsCountTheAllChipAndFilterByGenreKnowsIt() {
        val items = listOf(LibraryItem("1", "A", genres = listOf("Drama", "Crime")), LibraryItem("2", "B", genres = listOf("Comedy", "Drama")))
        assertEquals(listOf("All", "Drama", "Crime", "Comedy"), genreChips(items, "All"))
        assertEquals(listOf("All"), genreChips(items, "All", limit = 0))
        assertEquals(items, filterByGenre(items, "all", "All"))
        assertEquals(listOf("B"), filterByGenre(items, "COMEDY", "All").map { it.title })
    }
}
