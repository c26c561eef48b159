/*
 * Gathers the API module and the core feature modules into one Koin module, so the whole core
 * layer loads through one value. Each listed module adds its own definitions, and CoreModule adds
 * none of its own.
 */
package fm.here.core.koin

import fm.here.api.koin.ApiModule
import fm.here.core.connectivity.CoreConnectivityModule
import fm.here.core.features.auth.koin.CoreAuthModule
import fm.here.core.features.board.CoreBoardModule
import fm.here.core.features.chat.koin.CoreChatModule
import fm.here.core.features.contacts.koin.CoreContactsModule
import fm.here.core.features.discord.koin.CoreDiscordModule
import fm.here.core.features.emoji.koin.CoreEmojiModule
import fm.here.core.features.friends.koin.CoreFriendsModule
import fm.here.core.features.gallery.koin.CoreGalleryModule
import fm.here.core.features.giphy.koin.CoreGiphyModule
import fm.here.core.features.groups.koin.CoreGroupsModule
import fm.here.core.features.lobby.koin.CoreLobbyModule
import fm.here.core.features.presence.koin.CorePresenceModule
import fm.here.core.features.profile.koin.CoreProfileModule
import fm.here.core.features.room.koin.CoreRoomModule
import fm.here.core.features.templates.koin.CoreTemplatesModule
import fm.here.core.features.vibes.CoreVibeModule
import fm.here.core.features.youtube.koin.CoreYouTubeSearchModule
import fm.here.core.notification.CoreNotificationModule
import fm.here.core.phonenumber.CorePhoneNumberModule
import org.koin.core.module.Module
import org.koin.dsl.module

public val CoreModule: Module = module {
    // Definitions are resolved lazily when requested, so a module may depend on one listed after
    // it. Order matters only where two modules declare the same type. A module left out of this
    // list is not loaded through CoreModule, and any get() for its types would fail at runtime.
    includes(
        ApiModule,
        CoreAuthModule,
        CoreBoardModule,
        CoreChatModule,
        CoreConnectivityModule,
        CoreContactsModule,
        CoreDiscordModule,
        CoreEmojiModule,
        CoreFriendsModule,
        CoreGalleryModule,
        CoreGiphyModule,
        CoreGroupsModule,
        CoreLobbyModule,
        CoreNotificationModule,
        CorePhoneNumberModule,
        CorePresenceModule,
        CoreProfileModule,
        CoreRoomModule,
        CoreTemplatesModule,
        CoreVibeModule,
        CoreYouTubeSearchModule,
    )
}
