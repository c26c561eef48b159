/*
 * Converts board ids to and from the API type and the WebRTC room id, always by copying the token.
 */
package fm.here.core.data

import fm.here.webrtc.data.RoomId

fun RoomId.toCore(): BoardId = BoardId(this.token)
fun BoardId.toApi() = fm.here.api.data.BoardId(token)
fun BoardId.toWebRtc() = fm.here.webrtc.data.RoomId(token)

fun fm.here.api.data.BoardId.toCore(): BoardId = BoardId(this.token)
