/*
 * Registers ChatPickerPresenter with Koin inside authedScope and adds a helper that resolves it.
 * The factory builds a new presenter on each request, takes the repositories from the scope, and
 * receives the Navigator as a runtime parameter.
 */
package fm.here.ui.features.chatpicker

import com.slack.circuit.runtime.Navigator
import fm.here.base.koin.authedScope
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.groups.GroupsRepository
import fm.here.core.features.profile.UserProfileRepository
import org.koin.core.module.Module
import org.koin.core.scope.Scope
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

val ChatPickerModule: Module =
    module {
        authedScope {
            factory { (navigator: Navigator) ->
                ChatPickerPresenter(
                    chatRepository = get<ChatRepository>(),
                    groupsRepository = get<GroupsRepository>(),
                    navigator = navigator,
                    userProfileRepository = get<UserProfileRepository>(),
                )
            }
        }
    }

/**
 * Passes the navigator through parametersOf to match the destructured parameter the factory
 * expects.
 */
fun Scope.getChatPickerPresenter(navigator: Navigator): ChatPickerPresenter = get { parametersOf(navigator) }
