/*
 * Labels which boid selector target, friends or suggested, was clicked, as an analytics string.
 */
package fm.here.analytics.util

import fm.here.core.analytics.Analytics

val Analytics.BoidSelectorClickedTarget.serialName: String
    get() = when (this) {
        Analytics.BoidSelectorClickedTarget.FRIENDS -> "friends"
        Analytics.BoidSelectorClickedTarget.SUGGESTED -> "suggested"
    }
