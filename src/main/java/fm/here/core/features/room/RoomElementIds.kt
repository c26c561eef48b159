package fm.here.core.features.room

import fm.here.core.data.BoardElementId

/** The id of the user's own camera element in the room. */
typealias RoomCameraElementId = BoardElementId

/** The id of the user's own screen share element in the room. */
typealias ScreenshareRoomElementId = BoardElementId
