/*
 * Three possible back outcomes: focus the rail, go to live TV, or leave.
 */
package uk.co.raldarel.hametv.core

enum class BackAction {
    FOCUS_RAIL,
    GO_LIVE_TV,
    LEAVE_APP,
}
