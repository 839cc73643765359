/*
 * Walks through the sources in qualityOrder, moving to the next one after stallLimit stalls in a
 * row. A call to stable() clears the stall count, so stalls that are spread out never force a
 * switch.
 */
package uk.co.raldarel.hametv.core

class AutoQuality(
    sources: List<StreamSource>,
    lowBandwidth: Boolean = false,
    private val stallLimit: Int = 2,
) {
    private val ordered = qualityOrder(sources, lowBandwidth)
    private var index = 0
    private var stalls = 0

    val current: StreamSource? get() = ordered.getOrNull(index)

    fun onStall(): StreamSource? {
        stalls += 1
        // Once the last source is reached, the index stays there and further stalls are still
        // counted.
        if (stalls >= stallLimit && index + 1 < ordered.size) {
            index += 1
            stalls = 0
        }
        return current
    }

    fun stable() { stalls = 0 }
}
