/*
 * Defines a sealed set of signaling events for the publisher, screen publisher and subscriber,
 * plus feed updates and errors, so a when over them can cover every case.
 */
package fm.here.webrtc.rtc.data

import fm.here.webrtc.data.Jsep
import fm.here.webrtc.janus.data.Feed
import fm.here.webrtc.janus.data.SessionId

internal sealed interface JanusRtcEvent {
    data object ScreenPublisherConnected: JanusRtcEvent
    data class ScreenPublisherJsep(val jsep: Jsep): JanusRtcEvent
    data object ScreenPublisherJoined: JanusRtcEvent
    data object PublisherJoined: JanusRtcEvent
    data object SubscriberConnected: JanusRtcEvent
    data class PublisherJsep(val jsep: Jsep): JanusRtcEvent
    /**
     * Only the publisher's connection event carries a SessionId.
     */
    data class PublisherConnected(val sessionId: SessionId): JanusRtcEvent
    data class SubscriberJsep(val jsep: Jsep): JanusRtcEvent
    data object CheckActiveFeeds: JanusRtcEvent
    data class SubscribedFeedsUpdate(val feeds: List<Feed>): JanusRtcEvent
    /**
     * Failures travel as events rather than being thrown.
     */
    data class JanusError(val exception: Exception): JanusRtcEvent
}
