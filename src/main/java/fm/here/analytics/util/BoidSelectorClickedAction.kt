/*
 * Names the boid selector action for analytics. The value "open sheet" contains a space.
 */
package fm.here.analytics.util

import fm.here.core.analytics.Analytics

val Analytics.BoidSelectorClickedAction.serialName: String
    get() = when (this) {
        Analytics.BoidSelectorClickedAction.OPEN_SHEET -> "open sheet"
        Analytics.BoidSelectorClickedAction.SELECT -> "select"
    }
