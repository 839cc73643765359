package uk.co.raldarel.hametv.core

/** A channel plus its programme cells. */
data class EpgRow(val channel: EpgChannel, val cells: List<EpgCell>)
