/*
 * Holds one guide entry for a channel, with its time span plus catch-up and recording flags.
 */
package uk.co.raldarel.hametv.core

data class EpgProgramme(
    val channelId: String,
    val title: String,
    val start: Long,
    val end: Long,
    val id: String = "",
    val catchUp: Boolean = false,
    val catchUpUrl: String = "",
    val recordable: Boolean = false,
    val recording: Boolean = false,
)
