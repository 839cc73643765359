/*
 * Turns loosely typed item maps into separate movie and show lists, then formats and arranges them
 * for display. parseLibrary hands each raw map to parseLibraryItem, which drops untitled entries,
 * classifies the item with libraryKindOf, and reads every field by trying alternative keys in
 * order. The lenient converters at the end turn strings and numbers into usable values and
 * anything else into zero or empty, so missing data yields blank text rather than errors. The
 * genre and row helpers then work on already-parsed LibraryItem lists.
 */
package uk.co.raldarel.hametv.core

import kotlin.math.floor

/**
 * items returns movies only for MOVIE and shows for every other kind.
 */
data class Library(
    val movies: List<LibraryItem>,
    val shows: List<LibraryItem>,
) {
    fun items(kind: LibraryKind): List<LibraryItem> = if (kind == LibraryKind.MOVIE) movies else shows
}

fun libraryKindOf(item: Map<String, Any?>): LibraryKind {
    // The first non-null of the three keys wins, even if its value is unrecognised; any value type
    // is stringified and lowercased before matching.
    val declared = (item["kind"] ?: item["type"] ?: item["media_type"])
        ?.toString()?.lowercase().orEmpty()
    return when (declared) {
        "movie", "movies", "film", "films" -> LibraryKind.MOVIE
        "show", "shows", "series", "tv" -> LibraryKind.SHOW
        else -> when {
            // With no recognised label, any season or episode key marks a show, e.g.
            // {"title":"X","episode":3} becomes SHOW; otherwise MOVIE is the default.
            item["seasons"] != null || item["season"] != null
                || item["episodes"] != null || item["episode"] != null -> LibraryKind.SHOW
            else -> LibraryKind.MOVIE
        }
    }
}

/**
 * Input order is kept within each list; entries whose parse returns null are skipped.
 */
fun parseLibrary(items: List<Map<String, Any?>>): Library {
    val movies = mutableListOf<LibraryItem>()
    val shows = mutableListOf<LibraryItem>()
    for (raw in items) {
        val (kind, item) = parseLibraryItem(raw) ?: continue
        if (kind == LibraryKind.MOVIE) {
            movies.add(item)
        } else {
            shows.add(item)
        }
    }
    return Library(movies = movies, shows = shows)
}

private fun parseLibraryItem(item: Map<String, Any?>): Pair<LibraryKind, LibraryItem>? {
    val title = text(item["title"] ?: item["name"])
    // A title or name that is missing, non-text or blank after trimming rejects the whole entry.
    if (title.isEmpty()) return null

    val kind = libraryKindOf(item)
    // The value is treated as minutes by runtimeText; "95.5" becomes 95, and zero, negative or
    // unparseable values become 0, which renders as empty.
    val runtime = positiveInt(
        int(item["duration"] ?: item["runtime"] ?: item["duration_minutes"]),
    )
    val year = text(item["year"] ?: item["release_year"])
    val seasons = positiveInt(int(item["seasons"] ?: item["season_count"]))
    val nextUp = nextUpText(item, kind)

    // The id falls back to the title, so id-less items with the same title share an id.
    val id = text(item["id"]).ifEmpty { title }
    val subtitle = when (kind) {
        // Empty parts are dropped so no stray separator remains, e.g. year "2019" and runtime 125
        // give "2019 · 2h 05m".
        LibraryKind.MOVIE -> listOf(year, runtimeText(runtime)).filter(String::isNotEmpty)
        .joinToString(" · ")
        // Shows prefer next-up text, then season count, then year, e.g. 3 seasons with no next-up
        // give "3 seasons".
        LibraryKind.SHOW -> when {
            nextUp.isNotEmpty() -> "$nextUp next"
            seasons > 0 -> if (seasons == 1) "1 season" else "$seasons seasons"
            else -> year
        }
    }

    return kind to LibraryItem(
        id = id,
        title = title,
        subtitle = subtitle,
        synopsis = text(item["synopsis"] ?: item["overview"] ?: item["description"] ?: item["plot"]),
        genres = genresOf(item),
        meta = listOf(year, runtimeText(runtime), text(item["certificate"] ?: item["age_rating"] ?: item["rated"]))
            .filter(String::isNotEmpty)
            .joinToString(" · "),
        rating = ratingText(item["rating"] ?: item["vote_average"]),
        streamUrl = text(item["stream_url"] ?: item["url"]),
        artUrl = text(item["poster"] ?: item["art"] ?: item["icon"] ?: item["cover"] ?: item["thumbnail"]),
        catchUpUrl = text(item["catchup_url"]),
        isNew = item["new"] == true || item["is_new"] == true,
        ultraHd = ultraHd(item),
        progress = progressOf(item),
        nextUp = nextUp,
    )
}

private fun nextUpText(item: Map<String, Any?>, kind: LibraryKind): String {
    if (kind != LibraryKind.SHOW) return ""
    val explicit = text(item["next_up"] ?: item["next_episode"])
    if (explicit.isNotEmpty()) return explicit
    val season = positiveInt(int(item["season"] ?: item["season_number"]))
    val episode = positiveInt(int(item["episode"] ?: item["episode_number"]))
    // Both numbers must be positive, e.g. season 2 and episode 5 give "S2 E5"; explicit next-up
    // text takes priority.
    return if (season > 0 && episode > 0) "S$season E$episode" else ""
}

// Values above 1 are treated as percentages; otherwise falls back to position / duration.
private fun progressOf(item: Map<String, Any?>): Double {
    val fraction = number(item["progress"] ?: item["percentage"])
    if (fraction > 0) {
        // Zero or negative values fall through to the position check; 45 becomes 0.45, 0.3 stays,
        // and 150 clamps to 1.0.
        return (if (fraction > 1) fraction / 100 else fraction).coerceIn(0.0, 1.0)
    }
    val position = number(item["position"] ?: item["position_seconds"])
    val duration = number(item["duration_seconds"] ?: item["total"])
    // E.g. position 600 over duration 2400 gives 0.25; a missing duration gives 0.
    return if (duration > 0) (position / duration).coerceIn(0.0, 1.0) else 0.0
}

private fun ultraHd(item: Map<String, Any?>): Boolean {
    if (item["uhd"] == true || item["is_4k"] == true) return true
    val quality = text(item["quality"]).lowercase()
    if (quality == "4k" || quality == "uhd" || quality == "2160p") return true
    // Explicit flags or a quality label decide first; otherwise a height of 2160 qualifies while
    // 1080 or a missing height does not.
    return number(item["height"] ?: item["resolution_height"]) >= 2000
}

fun genresOf(item: Map<String, Any?>): List<String> {
    val raw = item["genres"] ?: item["genre"] ?: item["categories"] ?: item["category"]
    // A list keeps each element's text; a single string is split on comma, slash or pipe, so
    // "Drama / Crime|Drama" gives Drama and Crime after the case-sensitive distinct.
    val values = (raw as? List<*>)?.map { text(it) } ?: text(raw).split(',', '/', '|')
    return values.map(String::trim).filter(String::isNotEmpty).distinct()
}

fun ratingText(value: Any?): String {
    when (value) {
        is String -> {
            // Text ratings are shown trimmed without numeric checks.
            return value.takeIf { it.isNotBlank() }?.let { "★ ${it.trim()}" } ?: ""
        }
        is Number -> {
            val score = value.toDouble()
            if (score <= 0) return ""
            // Rounds to one decimal, e.g. 7.25 gives "★ 7.3" and 8.0 gives "★ 8"; other value
            // types give empty.
            val rounded = Math.round(score * 10) / 10.0
            val formatted = if (rounded == floor(rounded)) {
                rounded.toInt().toString()
            } else {
                rounded.toString()
            }
            return "★ $formatted"
        }
        else -> return ""
    }
}

fun runtimeText(minutes: Int): String {
    if (minutes <= 0) return ""
    if (minutes < 60) return "${minutes}m"
    val remainder = minutes % 60
    // E.g. 45 gives "45m", 120 gives "2h", 125 gives "2h 05m".
    return if (remainder == 0) "${minutes / 60}h" else "${minutes / 60}h ${remainder.toString().padStart(2, '0')}m"
}

/**
 * The all label always comes first, followed by at most limit - 1 genres in first-seen order; a
 * limit of 1 or less yields only the label.
 */
fun genreChips(items: List<LibraryItem>, allLabel: String, limit: Int = 8): List<String> =
    listOf(allLabel) +
        items.flatMap(LibraryItem::genres).distinct().take((limit - 1).coerceAtLeast(0))

/**
 * Matching ignores case, and choosing the all label in any case returns the list unchanged.
 */
fun filterByGenre(items: List<LibraryItem>, genre: String, allLabel: String): List<LibraryItem> =
    if (genre.equals(allLabel, ignoreCase = true)) {
        items
    } else {
        items.filter { item ->
            item.genres.any {
                it.equals(
                    genre,
                    ignoreCase = true,
                )
            }
        }
    }

fun posterRows(items: List<LibraryItem>, columns: Int): List<List<LibraryItem>> {
    // A non-positive count throws IllegalArgumentException; otherwise the last row may be short,
    // e.g. 10 items in 4 columns give rows of 4, 4 and 2.
    require(columns > 0) { "columns must be positive" }
    return items.chunked(columns)
}

private fun int(value: Any?): Int? =
    when (value) {
        is Number -> value.toInt()
        is String -> value.trim().let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() }
        else -> null
    }

/**
 * Unparseable or missing values become 0.0, which callers treat as absent.
 */
private fun number(value: Any?): Double =
    when (value) {
        is Number -> value.toDouble()
        is String -> value.trim().toDoubleOrNull() ?: 0.0
        else -> 0.0
    }

private fun positiveInt(value: Int?): Int = if (value != null && value > 0) value else 0

private fun text(value: Any?): String =
    when (value) {
        is String -> value.trim()
        is Number -> value.toString()
        else -> ""
    }
