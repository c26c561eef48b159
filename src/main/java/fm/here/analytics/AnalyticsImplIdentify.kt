/*
 * Sends each user traits value to Segment as an identify call under its userId, then logs it.
 */
package fm.here.analytics

import fm.here.analytics.data.SegmentUserTraits
import kotlinx.coroutines.flow.FlowCollector

internal class AnalyticsImplIdentify(private val analyticsImpl: AnalyticsImpl) : FlowCollector<SegmentUserTraits> {
    override suspend fun emit(value: SegmentUserTraits) {
        // segment must already be set before traits arrive, or the !! throws.
        analyticsImpl.segment!!.identify(value.userId, value, SegmentUserTraits.serializer())

        AnalyticsImpl.log.i("Segment identify is set: $value")
    }
}
