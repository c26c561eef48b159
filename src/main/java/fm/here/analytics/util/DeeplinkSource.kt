/*
 * Builds a label from the deeplink kind plus its detail: "fcm:" followed by the push type, or
 * "url" with ":utmSource" appended when that source is present.
 */
package fm.here.analytics.util

import fm.here.core.analytics.Analytics

val Analytics.DeeplinkSource.serialName: String
    get() = when (this) {
        is Analytics.DeeplinkSource.FcmDeeplinkSource -> "fcm:$pushType"
        is Analytics.DeeplinkSource.UrlDeeplinkSource ->
            if (utmSource != null) "url:$utmSource" else "url"
    }
