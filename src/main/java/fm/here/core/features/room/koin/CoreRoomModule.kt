/*
 * Registers the room classes with Koin in two scopes. Each scoped definition gives one instance
 * per scope, built on first get(), except RoomPresenceManager, which is built as soon as the
 * in-room scope opens. Constructor arguments are resolved by type through get(), so every type
 * asked for must be available when the instance is built.
 */
package fm.here.core.features.room.koin

import fm.here.base.data.UserId
import fm.here.base.koin.authedScope
import fm.here.base.koin.inroomScope
import fm.here.core.data.BoardId
import fm.here.core.features.room.RoomDecorRepository
import fm.here.core.features.room.RoomEventRepository
import fm.here.core.features.room.RoomFeedItemRepository
import fm.here.core.features.room.RoomManager
import fm.here.core.features.room.RoomMemberRepository
import fm.here.core.features.room.RoomPresenceManager
import fm.here.core.features.room.RoomPresenceRepository
import fm.here.core.features.room.RoomRepository
import fm.here.core.features.room.RoomScreenshareElementManager
import fm.here.core.features.room.RoomWaitlistRepository
import fm.here.core.features.room.SessionLogManager
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Rooms: the repositories that live as long as the signed-in session (authed scope), and the ones
 * bound to the room the user is in (inroom scope, which holds that room's [BoardId]).
 */
public val CoreRoomModule: Module = module {
    authedScope {
        scoped {
            // RoomRepository takes the user id as its raw token, while RoomWaitlistRepository
            // below gets the UserId itself.
            RoomRepository(
                coroutineScope = get(),
                environmentConfig = get(),
                roomService = get(),
                userId = get<UserId>().token,
            )
        }
        // The board element repository is passed as a lambda, so it is looked up only when
        // RoomManager calls it, not when RoomManager is built.
        scoped { RoomManager(getBoardElementRepository = { get() }, coroutineScope = get()) }
        scoped { RoomMemberRepository(coroutineScope = get(), roomMemberService = get()) }
        scoped { RoomPresenceRepository(coroutineScope = get(), roomPresenceService = get()) }
        scoped { RoomDecorRepository(coroutineScope = get(), roomDecorService = get()) }
        scoped {
            RoomWaitlistRepository(
                authManager = get(),
                coroutineScope = get(),
                roomWaitlistService = get(),
                userId = get(),
            )
        }
    }

    inroomScope {
        scoped(definition = ToApiBoardIdDefinition)
        scoped(definition = ToWebRtcRoomIdDefinition)
        scoped {
            RoomFeedItemRepository(
                coroutineScope = get(),
                roomFeedItemService = get(),
                roomId = get(),
                userId = get(),
            )
        }
        // Built eagerly when the in-room scope opens; the other definitions wait until something
        // asks for them.
        scoped(createdAtStart = true) {
            RoomPresenceManager(
                coroutineScope = get(),
                roomId = get(),
                roomPresenceRepository = get(),
                roomPresenceService = get(),
                userId = get(),
                userProfileRepository = get(),
            )
        }
        scoped {
            // The BoardId and UserId are unwrapped to tokens. The BoardId token becomes roomId,
            // which ScreenshareSizeCollector wraps back into a BoardId when it creates the screen
            // share element.
            RoomScreenshareElementManager(
                boardElementRepository = get(),
                coroutineScope = get(),
                roomId = get<BoardId>().token,
                streamController = get(),
                userId = get<UserId>().token,
            )
        }
        scoped { SessionLogManager(clock = get(), sessionLogger = get(), sessionLogService = get()) }
        scoped { RoomEventRepository(coroutineScope = get(), dataChannelService = get(), userId = get()) }
    }
}
