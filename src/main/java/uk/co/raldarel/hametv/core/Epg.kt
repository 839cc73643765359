package uk.co.raldarel.hametv.core

/**
 * Parse the server's datetime: epoch seconds (9 to 11 digits) or ISO-8601.
 * The regex validates shape; the destructured groups are range-checked.
 */
fun parseEpgTime(value: Any?): Long? {
    if (value is Number) {
        val n = value.toLong()
        return if (n > 0) n else null
    }
    if (value !is String) return null
    val s = value.trim()
    // A run of 12 or more digits, such as epoch milliseconds, fails both this and the ISO regex,
    // so the result is null.
    if (s.matches(Regex("\\d{9,11}"))) return s.toLong()
    val m = Regex(
        """(\d{4})-(\d{2})-(\d{2})[T ](\d{2}):(\d{2})(?::(\d{2})(?:\.\d+)?)?\s*(Z|[+-]\d{2}:?\d{2})?""",
    ).matchEntire(s) ?: return null
    val (y, mo, d, h, mi, se, offset) = m.destructured
    val sec = se.ifEmpty { "0" }.toInt()
    // Valid calendar fields; daysFromCivil happily maps month 13 to a
    // different day otherwise.
    val mon = mo.toInt()
    val day = d.toInt()
    // Second 60 is accepted and lands on the next minute's :00.
    if (mon !in 1..12 || day !in 1..31 ||
        h.toInt() > 23 || mi.toInt() > 59 || sec > 60) return null
    var offsetMin = 0
    if (offset.isNotEmpty() && offset != "Z") {
        val sign = if (offset[0] == '-') -1 else 1
        val hhmm = offset.substring(1).replace(":", "")
        // The regex guarantees two digits after the sign and after the optional colon, so "+05:30"
        // and "+0530" both give 330.
        offsetMin = sign * (hhmm.substring(0, 2).toInt() * 60 + hhmm.substring(2, 4).toInt())
    }
    val days = daysFromCivil(y.toInt(), mon, day)
    val utcSeconds = days * 86400L + h.toInt() * 3600L + mi.toInt() * 60L + sec
    // A zone ahead of UTC shows a later clock time, so the offset is subtracted: 12:00+01:00
    // becomes 11:00Z.
    return utcSeconds - offsetMin * 60L
}

/** Howard Hinnant's days_from_civil — epoch days for a Gregorian date. */
fun daysFromCivil(year: Int, month: Int, day: Int): Long {
    // Years start in March here, so January and February count in the previous year and leap day
    // falls last.
    val y = if (month <= 2) year - 1 else year
    val era = Math.floorDiv(y, 400)
    val yoe = y - era * 400
    val doy = (153 * ((month + 9) % 12) + 2) / 5 + day - 1
    val doe = yoe * 365 + yoe / 4 - yoe / 100 + doy
    // 719468 is the day count from 0000-03-01 to 1970-01-01; e.g. 1970-01-01 gives era 4 and doe
    // 135080, and 584388 + 135080 - 719468 = 0.
    return era * 146097L + doe - 719468L
}

/**
 * Map the raw EPG items into typed programmes: `channel` stands in for a
 * missing `channel_id`, `stop` for a missing `end`, and a missing title
 * becomes "Programme". Entries without a channel id, a start, or a
 * parseable end are dropped.
 */
fun parseEpgProgrammes(items: List<Map<String, Any?>>): List<EpgProgramme> = items.mapNotNull { raw ->
    val channelId = (raw["channel_id"] ?: raw["channel"])?.toString()?.takeIf { it.isNotBlank() }
        ?: return@mapNotNull null
    val start = parseEpgTime(raw["start"]) ?: return@mapNotNull null
    val end = parseEpgTime(raw["end"] ?: raw["stop"]) ?: return@mapNotNull null
    if (end <= start) return@mapNotNull null
    // Only https catch-up URLs are kept; anything else becomes empty.
    val catchupUrl = (raw["catchup_url"] as? String).orEmpty().takeIf { it.startsWith("https://") }.orEmpty()
    EpgProgramme(
        channelId = channelId,
        title = (raw["title"] as? String)?.takeIf { it.isNotBlank() } ?: "Programme",
        start = start,
        end = end,
        id = raw["id"]?.toString().orEmpty(),
        catchUp = raw["catchup"] == true || catchupUrl.isNotEmpty(),
        catchUpUrl = catchupUrl,
        recordable = raw["recordable"] == true,
        recording = raw["recording"] == true || (raw["recording_id"]?.toString().orEmpty()).isNotBlank(),
    )
}

fun parseEpgChannels(items: List<Map<String, Any?>>): List<EpgChannel> = items.mapNotNull { raw ->
    val id = (raw["id"] ?: raw["channel_id"])?.toString()?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
    EpgChannel(id, (raw["name"] as? String)?.takeIf { it.isNotBlank() } ?: id, raw["number"]?.toString().orEmpty())
}
