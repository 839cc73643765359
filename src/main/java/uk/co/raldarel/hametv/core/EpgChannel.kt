package uk.co.raldarel.hametv.core

/** A channel in the guide. */
data class EpgChannel(val id: String, val name: String, val number: String = "")
