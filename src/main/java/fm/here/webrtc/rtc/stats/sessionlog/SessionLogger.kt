package fm.here.webrtc.rtc.stats.sessionlog

import fm.here.base.data.UserId
import kotlinx.coroutines.flow.Flow

/**
 * Every stat is exposed as a Flow, so callers collect successive values instead of reading a
 * single snapshot.
 */
interface SessionLogger {

    // stats for the rtc state
    fun roundTripStats(): Flow<Map<String, Double>>

    // stats for the different publishers (camera / mic / screenshare / screenshare audio)
    fun cameraPublisherStats(): Flow<SessionPublisherStats>
    fun micPublisherStats(): Flow<SessionPublisherStats>
    fun screensharePublisherStats(): Flow<SessionPublisherStats>
    fun screenshareAudioPublisherStats(): Flow<SessionPublisherStats>

    // stats for the inbound streams, per remote user
    fun inboundStreamStats(): Flow<Map<UserId, SessionRemoteStreamStats>>
}
