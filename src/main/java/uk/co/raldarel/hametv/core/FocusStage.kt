package uk.co.raldarel.hametv.core

/** Focus zones: the content pane and the rail. */
enum class FocusStage { CONTENT, RAIL }
