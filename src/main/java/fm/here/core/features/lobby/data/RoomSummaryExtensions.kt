/*
 * Converts room summaries between the API model and the core model in both directions. Reading
 * from the API fills gaps with defaults and builds the background URL with the UI config, while
 * writing back sends plain values.
 */
package fm.here.core.features.lobby.data

import fm.here.api.features.lobby.data.RoomSummary as ApiRoomSummary
import fm.here.core.config.EnvironmentConfig
import fm.here.core.data.toApi
import fm.here.core.data.toCore
import fm.here.core.features.board.data.toBoardBackgroundUrl

/**
 * A missing title becomes an empty string and a missing push flag counts as on, so an API summary
 * with null pushEnabled maps to true.
 */
internal fun ApiRoomSummary.toCore(config: EnvironmentConfig.UiConfig): RoomSummary = RoomSummary(
    roomId = roomId.toCore(),
    title = title.orEmpty(),
    role = role.toCore(),
    lastAccess = lastAccess,
    creatorId = creatorId,
    backgroundColor = backgroundColor?.toCore(),
    backgroundUrl = backgroundUrl?.toBoardBackgroundUrl(config),
    groupId = groupId?.toCore(),
    templateImageUrl = templateImageUrl?.toCore(),
    pushEnabled = pushEnabled ?: true,
    urlAlias = urlAlias,
)

/**
 * The background URL is sent as its stored value and is not derived again from config.
 */
internal fun RoomSummary.toApi() = ApiRoomSummary(
    roomId = roomId.toApi(),
    title = title,
    urlAlias = urlAlias,
    role = role.toApi(),
    lastAccess = lastAccess,
    creatorId = creatorId,
    backgroundColor = backgroundColor?.toApi(),
    backgroundUrl = backgroundUrl?.value,
    groupId = groupId?.toApi(),
    templateImageUrl = templateImageUrl?.toApi(),
    pushEnabled = pushEnabled,
)
