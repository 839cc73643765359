/*
 * Orders programmes newest first by comparing their start values in reverse.
 */
package uk.co.raldarel.hametv

import uk.co.raldarel.hametv.core.EpgProgramme

private class StartDescendingComparator : Comparator<EpgProgramme> {
    override fun compare(a: EpgProgramme, b: EpgProgramme): Int = compareValues(b.start, a.start)
}
