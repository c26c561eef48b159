/*
 * Koin definition that resolves the core BoardId from the requesting scope and converts it with
 * toWebRtc.
 */
package fm.here.core.features.room.koin

import fm.here.core.data.BoardId as CoreBoardId
import fm.here.core.data.toWebRtc
import fm.here.webrtc.data.RoomId as WebRtcRoomId
import org.koin.core.definition.Definition

internal val ToWebRtcRoomIdDefinition: Definition<WebRtcRoomId> = {
    get<CoreBoardId>().toWebRtc()
}
