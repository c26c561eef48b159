/*
 * Holds one ICE candidate entry of an RTC stats report as an RtcStats: its id and timestamp sit
 * beside a nested record of candidate fields, and only that nested record is marked serializable.
 */
package fm.here.webrtc.rtc.stats.data

import kotlinx.serialization.Serializable

data class RtcIceCandidateStats(
  val id: String,
  val timestampUs: Double,
  val data: RtcIceCandidateStatsData
) : RtcStats {
  @Serializable
  data class RtcIceCandidateStatsData(
    val address: String?,
    val candidateType: String?,
    val ip: String?,
    val isRemote: Boolean?,
    val networkAdapterType: String?,
    val networkType: String?,
    val port: Int?,
    val priority: Int?,
    val protocol: String?,
    val transportId: String?,
    val url: String?,
    val vpn: Boolean?
  )
}
