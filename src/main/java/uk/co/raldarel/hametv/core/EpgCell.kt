/*
 * Positions an optional programme by its start minute and its width in minutes.
 */
package uk.co.raldarel.hametv.core

data class EpgCell(
    val programme: EpgProgramme?,
    val startMinute: Int,
    val widthMinutes: Int,
    val continuesFromEarlier: Boolean = false,
)
