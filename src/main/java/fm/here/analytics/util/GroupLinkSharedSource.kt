/*
 * Both group sources report using "hub" wording, so GROUP_SETTINGS becomes "hub settings" in
 * analytics.
 */
package fm.here.analytics.util

import fm.here.core.analytics.Analytics

val Analytics.GroupLinkSharedSource.serialName
    get() =
        when (this) {
            Analytics.GroupLinkSharedSource.GROUP_CHAT -> "hub chat"
            Analytics.GroupLinkSharedSource.GROUP_SETTINGS -> "hub settings"
        }
