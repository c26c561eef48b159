/*
 * Holds one transport stats entry as an RtcStats, where an id and a timestamp wrap a nested record
 * of nullable byte and packet counters and DTLS, ICE and SRTP details.
 */
package fm.here.webrtc.rtc.stats.data

import kotlinx.serialization.Serializable

data class RtcTransportStats(
    val id: String,
    val timestampUs: Double,
    val data: RtcTransportStatsData
) : RtcStats {
    /**
     * Only this nested record carries the kotlinx.serialization annotation, not the outer class;
     * every field is nullable, so any of them can be absent.
     */
    @Serializable
    data class RtcTransportStatsData(
        val bytesReceived: Long?,
        val bytesSent: Long?,
        val dtlsCipher: String?,
        val dtlsRole: String?,
        val dtlsState: String?,
        val iceLocalUsernameFragment: String?,
        val iceRole: String?,
        val iceState: String?,
        val localCertificateId: String?,
        val packetsReceived: Int?,
        val packetsSent: Int?,
        val remoteCertificateId: String?,
        val selectedCandidatePairChanges: Int?,
        val selectedCandidatePairId: String?,
        val srtpCipher: String?,
        val tlsVersion: String?,
    )
}
