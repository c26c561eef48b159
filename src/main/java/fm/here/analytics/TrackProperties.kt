/*
 * Sends one Segment track event named after the serializer's serial name, with the serialized
 * properties merged with extraProperties.
 */
package fm.here.analytics

import com.segment.analytics.kotlin.core.Analytics
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

internal fun AnalyticsImpl.trackProperties(
    segment: Analytics,
    serializer: KSerializer<*>,
    properties: Any?,
) = try {
    // On key clashes extraProperties wins; an encoding that is not a JSON object throws inside
    // jsonObject and is caught below.
    segment.track(
        serializer.descriptor.serialName,
        JsonObject(json.encodeToJsonElement(serializer as KSerializer<Any?>, properties).jsonObject + extraProperties),
    )
} catch (throwable: Throwable) {
    AnalyticsImpl.log.e("Failed to segment.track: ${throwable.message}")
}
