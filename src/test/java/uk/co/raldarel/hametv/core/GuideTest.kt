package uk.co.raldarel.hametv.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class GuideTest {
    private val at2130 = parseEpgTime("2026-12-16T21:30:00Z")!!

    private fun programme(start: Int, end: Int, title: String = "P", channel: String = "one") =
        EpgProgramme(channel, title, at2130 + start * 60L, at2130 + end * 60L)

    @Test
    fun guideBuildsTheWindowAroundNowFromTheRawLists() {
        val channels = parseEpgChannels(listOf(mapOf("id" to "bbc1", "name" to "BBC One", "number" to 1), mapOf("channel_id" to "itv"), mapOf("name" to "none")))
        assertEquals(listOf(EpgChannel("bbc1", "BBC One", "1"), EpgChannel("itv", "itv")), channels)
        val programmes = parseEpgProgrammes(listOf(
            mapOf("channel_id" to "bbc1", "title" to "News", "start" to "2026-12-16T21:00:00Z", "end" to "2026-12-16T22:00:00Z"),
            mapOf("channel_id" to "bbc1", "title" to "Drama", "start" to "2026-12-16 23:00:00+01:00", "stop" to 1797463800),
            mapOf("channel" to "extra", "title" to "Late", "start" to 1797457800, "end" to "1797461400"),
        ))
        val now = parseEpgTime("2026-12-16T21:47:10Z")!!
        val grid = EpgGrid.build(channels, programmes, EpgGrid.windowStartFor(now))
        assertEquals(at2130, grid.windowStart)
        assertEquals(listOf(0, 30, 60, 90, 120).map { at2130 + it * 60L }, grid.slots)
        assertEquals(listOf("bbc1", "itv", "extra"), grid.rows.map { it.channel.id })
        assertEquals(listOf("News" to 30, "Drama" to 90, null to 30), grid.rows[0].cells.map { it.programme?.title to it.widthMinutes })
        assertEquals(17, grid.nowMinute(now))
        assertEquals("News", grid.cellAt(0, now)?.programme?.title)
        assertNull(grid.cellAt(1, now))
        assertEquals(at2130 + 150 * 60L, EpgGrid.windowStartFor(now, pageOffset = 1))
    }

    @Test
    fun parseEpgTimeReadsEpochSecondsAndIsoWithOffsets() {
        assertEquals(1797456600L, parseEpgTime(1797456600))
        assertEquals(1797456600L, parseEpgTime(" 1797456600 "))
        assertEquals(1797456600L, parseEpgTime("2026-12-16T21:30Z"))
        assertEquals(1797456600L, parseEpgTime("2026-12-16T21:30:00"))
        assertEquals(1797456600L, parseEpgTime("2026-12-17T03:00:00.250+05:30"))
        assertEquals(1797456600L, parseEpgTime("2026-12-17 03:00:00 +0530"))
        assertEquals(1797456600L, parseEpgTime("2026-12-16T20:30:00-01:00"))
        assertEquals(1797456600L, parseEpgTime("2026-12-16T21:29:60Z"))
        assertEquals(951782400L, parseEpgTime("2000-02-29T00:00:00Z"))
        for (bad in listOf("2026-13-01T00:00Z", "2026-12-32T00:00Z", "2026-12-16T24:00Z", "2026-12-16T21:60Z", "2026-12-16T21:30:61Z",
                "1797456600000", "tonight", 0, -5, null)) {
            assertNull(bad.toString(), parseEpgTime(bad))
        }
    }

    @Test
    fun parseEpgProgrammesFillsInAndDrops() {
        val kept = parseEpgProgrammes(listOf(
            mapOf("channel" to 7, "start" to 100000000, "stop" to 100003600, "catchup_url" to "http://insecure", "recording_id" to 9),
            mapOf("channel_id" to "a", "title" to " ", "start" to 100000000, "end" to 100003600, "catchup_url" to "https://c.example/1", "recordable" to true, "id" to 5),
            mapOf("channel_id" to "a", "start" to 100000000, "end" to 100003600, "catchup" to true),
            mapOf("start" to 100000000, "end" to 100003600),
            mapOf("channel_id" to "a", "end" to 100003600),
            mapOf("channel_id" to "a", "start" to 100000000, "end" to "later"),
            mapOf("channel_id" to "a", "start" to 100003600, "end" to 100000000),
        ))
        assertEquals(listOf(
            EpgProgramme("7", "Programme", 100000000, 100003600, recording = true),
            EpgProgramme("a", "Programme", 100000000, 100003600, id = "5", catchUp = true, catchUpUrl = "https://c.example/1", recordable = true),
            EpgProgramme("a", "Programme", 100000000, 100003600, catchUp = true),
        ), kept)
    }

    @Test
    fun buildFillsGapsTrimsOverlapsAndMarksEarlierStarts() {
        val grid = EpgGrid.build(emptyList(), listOf(programme(-20, 10, "Early"), programme(20, 50, "A"), programme(40, 70, "B"),
            programme(45, 60, "Inside"), programme(100, 200, "Late"), programme(80, 80, "Empty")), at2130)
        assertEquals(listOf(
            EpgCell(programme(-20, 10, "Early"), 0, 10, continuesFromEarlier = true), EpgCell(null, 10, 10),
            EpgCell(programme(20, 50, "A"), 20, 30), EpgCell(programme(40, 70, "B"), 50, 20), EpgCell(null, 70, 30),
            EpgCell(programme(100, 200, "Late"), 100, 50),
        ), grid.rows.single().cells)
        assertEquals(listOf(150), EpgGrid.build(listOf(EpgChannel("one", "One")), emptyList(), at2130).rows.map { row -> row.cells.sumOf { it.widthMinutes } })
        assertNull(grid.nowMinute(at2130 - 30))
        assertNull(grid.nowMinute(at2130 + 150 * 60L))
        assertThrows(IllegalArgumentException::class.java) { EpgGrid.build(emptyList(), emptyList(), at2130, windowMinutes = 100) }
    }
}
