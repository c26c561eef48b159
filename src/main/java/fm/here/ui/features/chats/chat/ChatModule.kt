/*
 * Registers Koin factories that give Circuit the chat screen's presenter and UI, both keyed by the
 * ChatScreen type qualifier and told apart by their Presenter or Ui type. Each factory takes its
 * arguments as destructured Koin parameters and calls getAuthedScope before building anything. The
 * presenter's dependencies all come from that one scope and share the caller's navigator.
 */
package fm.here.ui.features.chats.chat

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.base.koin.authedScope
import fm.here.base.koin.getAuthedScope
import fm.here.core.analytics.Analytics
import fm.here.ui.features.roompicker.RoomPickerPresenter
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val ChatModule = module(createdAtStart = false) {
    // Parameters are read by position, so callers must pass screen, navigator and context in that
    // order; the context is ignored.
    factory<Presenter<*>>(TypeQualifier(ChatScreen::class)) { (screen: ChatScreen, navigator: Navigator, _: CircuitContext) ->
        val scope = getAuthedScope()
        // Message and pending-message presenters are passed as lambdas, so each call builds a
        // fresh one for the given chat or params, while the room picker is built once per
        // ChatPresenter with CHAT_SCREEN as its invite source.
        ChatPresenter(
            analytics = scope.get(),
            chatManager = scope.get(),
            chatMessagesPresenter = { ChatMessagesPresenter(
                chatId = it,
                analytics = scope.get(),
                chatRepository = scope.get(),
                config = scope.get(),
                navigator = navigator,
                roomPresenceRepository = scope.get(),
                roomRepository = scope.get(),
                userId = scope.get<UserId>(),
                userProfileRepository = scope.get()
            ) },
            chatRepository = scope.get(),
            deeplinks = scope.get(),
            friendsRepository = scope.get(),
            navigator = navigator,
            onlineStatusRepository = scope.get(),
            pendingMessagesPresenter = { params ->
                scope.get<PendingMessagesPresenter>(parameters = { parametersOf(params, navigator) })
            },
            roomPickerPresenter = RoomPickerPresenter(
                analytics = scope.get(),
                inviteSource = Analytics.InviteSource.CHAT_SCREEN,
                chatRepository = scope.get(),
                lobbyRepository = scope.get(),
                navigator = navigator,
                roomMemberRepository = scope.get(),
                roomPresenceRepository = scope.get()
            ),
            screen = screen,
            userId = scope.get<UserId>(),
            userProfileRepository = scope.get()
        )
    }

    // This factory expects two parameters, screen then context, unlike the presenter's three.
    factory<Ui<*>>(TypeQualifier(ChatScreen::class)) { (_: ChatScreen, _: CircuitContext) ->
        // The authed scope is resolved even though the UI needs nothing from it
        getAuthedScope()
        // ChatUi is returned as is, with no constructor call, so every resolution yields the same
        // value.
        ChatUi
    }
}
