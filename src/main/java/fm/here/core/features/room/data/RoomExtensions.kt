/*
 * Converts a room and its join-mode, scroll and layout enums between the API model and the core
 * model, in both directions. Inbound, toCore replaces missing API fields with defaults and
 * resolves the background URL through the UI config. Outbound, toApi gives the core values back
 * and turns each UNKNOWN enum into null.
 */
package fm.here.core.features.room.data

import fm.here.api.features.room.data.Room as ApiRoom
import fm.here.core.config.EnvironmentConfig
import fm.here.core.data.Bp
import fm.here.core.data.toApi
import fm.here.core.data.toCore
import fm.here.core.features.board.data.toBoardBackgroundUrl

/**
 * Each absent field gets a fixed default. A null push gives pushEnabled true, and push.userJoined
 * false gives false. A null title becomes an empty string, and backgroundWidth is wrapped in Bp
 * only when present.
 */
fun ApiRoom.toCore(config: EnvironmentConfig.UiConfig): Room {
    return Room(
        id = id.toCore(),
        title = title.orEmpty(),
        creatorId = creatorId,
        joinMode = joinMode.toCore(),
        backgroundColor = backgroundColor?.toCore(),
        backgroundUrl = backgroundUrl?.toBoardBackgroundUrl(config),
        backgroundScroll = backgroundScroll.toCore(),
        backgroundLayout = backgroundLayout.toCore(),
        backgroundWidth = backgroundWidth?.let { Bp(it) },
        customChatSounds = customChatSounds?.toCore(),
        defaultBackground = defaultBackground,
        defaultViewport = defaultViewport?.toBpRect(),
        borders = borders?.toBpRect(),
        allowAnonymous = allowAnonymous ?: false,
        isViewersModeOn = isViewersModeOn ?: false,
        urlAlias = urlAlias,
        membersCanAddContent = membersCanAddContent ?: true,
        membersCanUseCamera = membersCanUseCamera ?: true,
        membersCanUseMicrophone = membersCanUseMicrophone ?: true,
        templateImageUrl = templateImageUrl?.toCore(),
        pushEnabled = push?.userJoined ?: true,
        elementLastAddedOn = elementLastAddedOn,
        chatSoundsEnabled = chatSoundsEnabled ?: true,
    )
}

/**
 * Defaults filled in by toCore go back as explicit values, not null. For example, a missing
 * allowAnonymous returns as false.
 */
fun Room.toApi(): ApiRoom = ApiRoom(
    id = id.toApi(),
    title = title,
    creatorId = creatorId,
    joinMode = joinMode.toApi(),
    backgroundColor = backgroundColor?.toApi(),
    backgroundUrl = backgroundUrl?.value,
    backgroundScroll = backgroundScroll.toApi(),
    backgroundLayout = backgroundLayout.toApi(),
    backgroundWidth = backgroundWidth?.value,
    customChatSounds = customChatSounds?.toApi(),
    defaultBackground = defaultBackground,
    defaultViewport = defaultViewport?.toFloats(),
    borders = borders?.toFloats(),
    allowAnonymous = allowAnonymous,
    isViewersModeOn = isViewersModeOn,
    urlAlias = urlAlias,
    membersCanAddContent = membersCanAddContent,
    membersCanUseCamera = membersCanUseCamera,
    membersCanUseMicrophone = membersCanUseMicrophone,
    templateImageUrl = templateImageUrl?.toApi(),
    elementLastAddedOn = elementLastAddedOn,
    chatSoundsEnabled = chatSoundsEnabled,
)

/**
 * Null and UNKNOWN both collapse to UNKNOWN, so core code never sees a null join mode.
 */
fun ApiRoom.JoinMode?.toCore(): Room.JoinMode = when (this) {
    null, ApiRoom.JoinMode.UNKNOWN -> Room.JoinMode.UNKNOWN
    ApiRoom.JoinMode.GROUP -> Room.JoinMode.GROUP
    ApiRoom.JoinMode.OPEN -> Room.JoinMode.OPEN
    ApiRoom.JoinMode.WAITLIST -> Room.JoinMode.WAITLIST
}

/**
 * Because UNKNOWN maps to null, an API value of UNKNOWN comes back as null after a round trip.
 */
fun Room.JoinMode.toApi(): ApiRoom.JoinMode? = when (this) {
    Room.JoinMode.UNKNOWN -> null
    Room.JoinMode.GROUP -> ApiRoom.JoinMode.GROUP
    Room.JoinMode.OPEN -> ApiRoom.JoinMode.OPEN
    Room.JoinMode.WAITLIST -> ApiRoom.JoinMode.WAITLIST
}

/**
 * Follows the same rule as join mode: null and UNKNOWN both become UNKNOWN.
 */
fun ApiRoom.BackgroundScroll?.toCore(): Room.BackgroundScroll = when (this) {
    null, ApiRoom.BackgroundScroll.UNKNOWN -> Room.BackgroundScroll.UNKNOWN
    ApiRoom.BackgroundScroll.FIXED -> Room.BackgroundScroll.FIXED
    ApiRoom.BackgroundScroll.SCROLLABLE -> Room.BackgroundScroll.SCROLLABLE
}

/**
 * UNKNOWN goes out as null, matching the join-mode mapping.
 */
fun Room.BackgroundScroll.toApi(): ApiRoom.BackgroundScroll? = when (this) {
    Room.BackgroundScroll.UNKNOWN -> null
    Room.BackgroundScroll.FIXED -> ApiRoom.BackgroundScroll.FIXED
    Room.BackgroundScroll.SCROLLABLE -> ApiRoom.BackgroundScroll.SCROLLABLE
}

/**
 * Null and UNKNOWN collapse to UNKNOWN here as well.
 */
fun ApiRoom.BackgroundLayout?.toCore(): Room.BackgroundLayout = when (this) {
    null, ApiRoom.BackgroundLayout.UNKNOWN -> Room.BackgroundLayout.UNKNOWN
    ApiRoom.BackgroundLayout.CENTERED -> Room.BackgroundLayout.CENTERED
    ApiRoom.BackgroundLayout.TILED -> Room.BackgroundLayout.TILED
}

/**
 * UNKNOWN is sent as null, so the API side never receives its own UNKNOWN constant.
 */
fun Room.BackgroundLayout.toApi(): ApiRoom.BackgroundLayout? = when (this) {
    Room.BackgroundLayout.UNKNOWN -> null
    Room.BackgroundLayout.CENTERED -> ApiRoom.BackgroundLayout.CENTERED
    Room.BackgroundLayout.TILED -> ApiRoom.BackgroundLayout.TILED
}
