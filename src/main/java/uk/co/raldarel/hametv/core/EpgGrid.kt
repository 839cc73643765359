package uk.co.raldarel.hametv.core

/**
 * A [windowMinutes] wide slice of the guide starting at [windowStart],
 * rendered at [slotMinutes] granularity (30-minute blocks by default).
 */
data class EpgGrid(
    val windowStart: Long,
    val windowMinutes: Int,
    val slotMinutes: Int,
    val rows: List<EpgRow>,
) {
    /** Start epochs of each column, e.g. 21:00, 21:30, ... for a 150-minute window. */
    val slots: List<Long> get() = List(windowMinutes / slotMinutes) { i -> windowStart + i * slotMinutes * 60L }

    /** Minutes into the window for [now], or null when [now] is outside it. */
    fun nowMinute(now: Long): Int? {
        // Division truncates toward zero, so a [now] up to 59 seconds before the window still
        // gives 0; the explicit now < windowStart check catches that.
        val m = ((now - windowStart) / 60).toInt()
        return if (now < windowStart || m >= windowMinutes) null else m
    }

    /** The cell airing at [now] on [row], or null when nothing is known. */
    fun cellAt(row: Int, now: Long): EpgCell? = rows.getOrNull(row)?.cells?.firstOrNull {
        // Matches on real programme times, so filler cells are never returned.
        it.programme != null && it.programme.start <= now && now < it.programme.end
    }

    companion object {
        /**
         * The slot-aligned window containing [now], shifted by [pageOffset]
         * windows (0 = current, 1 = next window, ...).
         */
        fun windowStartFor(
            now: Long,
            slotMinutes: Int = 30,
            pageOffset: Int = 0,
            windowMinutes: Int = 150,
        ): Long {
            val slotSec = slotMinutes * 60L
            // floorDiv rounds down even for negative epochs; e.g. 21:47 with 30-minute slots
            // floors to 21:30.
            return Math.floorDiv(now, slotSec) * slotSec + pageOffset * windowMinutes * 60L
        }

        fun build(
            channels: List<EpgChannel>,
            programmes: List<EpgProgramme>,
            windowStart: Long,
            windowMinutes: Int = 150,
            slotMinutes: Int = 30,
        ): EpgGrid {
            // The divisibility check means the slots cover the window with no partial column.
            require(windowMinutes > 0 && slotMinutes > 0 && windowMinutes % slotMinutes == 0)
            val windowEnd = windowStart + windowMinutes * 60L

            // Channel meta: declared order first, then any id the programme
            // list mentions that the channel list missed.
            val ids = LinkedHashMap<String, EpgChannel>()
            for (c in channels) ids.putIfAbsent(c.id, c)
            // Ids seen only in programmes get a channel named after the id.
            for (p in programmes) ids.putIfAbsent(p.channelId, EpgChannel(p.channelId, p.channelId))

            val progByChan = programmes
                .filter { it.end > it.start }
                .groupBy { it.channelId }

            val rows = ids.values.map { chan ->
                val cells = mutableListOf<EpgCell>()
                var cursor = 0 // minutes into the window
                val ps = (progByChan[chan.id] ?: emptyList())
                    .filter { it.end > windowStart && it.start < windowEnd }
                    .sortedBy { it.start }
                for (p in ps) {
                    val s = ((maxOf(p.start, windowStart) - windowStart) / 60).toInt()
                    // Round end UP so a programme ending mid-minute still shows.
                    val e = (((minOf(p.end, windowEnd) - windowStart) + 59) / 60).toInt()
                        .coerceAtMost(windowMinutes)
                    // Programmes are sorted by start, so cursor marks the end of the last cell; an
                    // overlapping programme is trimmed to begin there, which keeps cells disjoint.
                    val from = maxOf(s, cursor)
                    if (e <= from) continue // fully covered by an earlier overlapping cell
                    if (from > cursor) cells += EpgCell(null, cursor, from - cursor)
                    cells += EpgCell(p, from, e - from, continuesFromEarlier = p.start < windowStart)
                    cursor = e
                }
                // This trailing filler makes each row's cell lengths sum to exactly windowMinutes.
                if (cursor < windowMinutes) cells += EpgCell(null, cursor, windowMinutes - cursor)
                EpgRow(chan, cells)
            }
            return EpgGrid(windowStart, windowMinutes, slotMinutes, rows)
        }
    }
}
