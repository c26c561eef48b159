/*
 * Registers a Koin factory for the notification overlay presenter that takes a Navigator, plus an
 * authed-scope factory for its Authed part. The presenter receives a lambda that resolves Authed
 * from the authed scope with the same Navigator.
 */
package fm.here.ui.features.notifications

import com.slack.circuit.runtime.Navigator
import fm.here.base.data.UserId
import fm.here.base.koin.authedScope
import fm.here.base.koin.getAuthedScope
import fm.here.core.analytics.Analytics
import fm.here.core.features.auth.AuthManager
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.ui.ImagePreloader
import org.koin.core.module.Module
import org.koin.dsl.module
import org.koin.core.parameter.parametersOf

public val NotificationOverlayModule: Module = module {
  // Because resolution sits inside the lambda, the authed scope is looked up each time getAuthed
  // runs, not when the presenter is built.
  factory { (navigator: Navigator) ->
    NotificationOverlayPresenter(
      authManager = get(),
      getAuthed = {
        getAuthedScope().get<NotificationOverlayPresenter.Authed> { parametersOf(navigator) }
      },
    )
  }
  authedScope {
    // Each resolution creates a new Authed; the Navigator comes from parameters, and the other
    // dependencies, including UserId, come from the scope.
    factory { (navigator: Navigator) ->
      NotificationOverlayPresenter.Authed(
        analytics = get(),
        chatRepository = get(),
        friendsRepository = get(),
        imagePreloader = get(),
        navigator = navigator,
        userId = get<UserId>(),
        userProfileRepository = get(),
      )
    }
  }
}
