/*
 * Top-level factory functions that build a RoomBouncerScreen variant from either kind of room
 * identifier, while exposing only the Destination type to callers.
 */
@file:JvmName("RoomBouncerScreenKt")

package fm.here.ui.features.room

import fm.here.core.analytics.Analytics
import fm.here.core.data.BoardId
import fm.here.core.data.RoomIdOrAlias
import fm.here.uicore.navigation.Destination

public fun RoomBouncerScreen(roomId: BoardId, source: Analytics.RoomEnteredSource): Destination = RoomBouncerScreen.WithRoomId(roomId, source)

public fun RoomBouncerScreen(roomIdOrAlias: RoomIdOrAlias, source: Analytics.RoomEnteredSource): Destination = RoomBouncerScreen.WithRoomIdOrAlias(roomIdOrAlias, source)
