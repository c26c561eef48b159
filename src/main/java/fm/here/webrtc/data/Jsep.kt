/*
 * Serializable pair of a session description's type label and its SDP text.
 */
package fm.here.webrtc.data

import kotlinx.serialization.Serializable

@Serializable
data class Jsep(val type: String, val sdp: String)
