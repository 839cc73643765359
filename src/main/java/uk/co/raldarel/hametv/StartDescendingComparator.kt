package uk.co.raldarel.hametv

import uk.co.raldarel.hametv.core.EpgProgramme

private class StartDescendingComparator<T> : Comparator<T> {
    /**
     * Orders EpgProgramme items by start, latest first, by swapping the arguments.
     */
    override fun compare(a: T, b: T): Int = compareValues((b as EpgProgramme).start, (a as EpgProgramme).start)
}
