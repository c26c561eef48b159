/*
 * Registers Koin factory definitions for the chat screen's presenters, all inside the block passed
 * to authedScope. Two factories take caller-supplied parameters (a destination or chat id plus a
 * Circuit Navigator) and fill the remaining constructor arguments from the container with get.
 * Each definition is a factory, so every resolution builds a new presenter.
 */
package fm.here.ui.features.chats.chat

import com.slack.circuit.runtime.Navigator
import fm.here.base.data.UserId
import fm.here.base.koin.authedScope
import fm.here.core.analytics.Analytics
import fm.here.core.config.FeatureFlags
import fm.here.core.features.chat.ChatManager
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.emoji.EmojiRepository
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.room.RoomPresenceRepository
import fm.here.core.features.room.RoomRepository
import fm.here.media.mediaplayer.AudioPlayer
import fm.here.media.recorder.AudioRecorder
import fm.here.media.soundplayer.SoundPlayer
import fm.here.uicore.config.Config
import org.koin.dsl.module

val UiChatModule = module {
    authedScope {
        // Koin destructures parameters by position, so callers must pass the MessageDestination
        // first and the Navigator second.
        factory { (arguments: MessageDestination, navigator: Navigator) ->
            PendingMessagesPresenter(
                get<Analytics>(),
                get<ChatManager>(),
                get<ChatRepository>(),
                get<EmojiRepository>(),
                get<FeatureFlags>(),
                arguments,
                navigator,
                get<OnlineStatusRepository>(),
                // Voice note presenters are resolved lazily, one per request
                { get<PendingVoiceNotePresenter>() },
                get<UserProfileRepository>(),
            )
        }
        // The same positional rule applies here: ChatId first, then Navigator. UserId also comes
        // from the container, so a UserId definition must be resolvable here.
        factory { (chatId: ChatId, navigator: Navigator) ->
            ChatMessagesPresenter(
                get<Analytics>(),
                chatId,
                get<ChatRepository>(),
                get<Config>(),
                navigator,
                get<RoomPresenceRepository>(),
                get<RoomRepository>(),
                get<UserId>(),
                get<UserProfileRepository>(),
            )
        }
        // It takes no parameters, which lets the lambda above resolve it with a plain get.
        factory {
            PendingVoiceNotePresenter(
                get<AudioPlayer>(),
                get<AudioRecorder>(),
                get<Config>(),
                get<SoundPlayer>(),
                get<UserProfileRepository>(),
            )
        }
    }
}
