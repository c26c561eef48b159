/*
 * Registers Koin definitions for the share landing feature: a ShareManager held in the
 * authenticated scope, plus presenter and UI factories looked up by the ShareLandingScreen
 * qualifier. Circuit supplies the screen, navigator and context as factory parameters. Everything
 * else is resolved from the authed scope, so these factories need that scope to exist when they
 * run.
 */
package fm.here.ui.features.share

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.base.koin.authedScope
import fm.here.base.koin.getAuthedScope
import org.koin.core.qualifier.named
import org.koin.dsl.module

val ShareLandingModule =
  module {
    authedScope {
      // scoped yields one ShareManager per authed scope instance, which every get inside that
      // scope reuses.
      scoped {
        ShareManager(
          chatRepository = get(),
          clock = get(),
          config = get(),
          context = get(),
          coroutineScope = get(),
          imageLoaders = get(),
          userId = get<UserId>(),
          userProfileRepository = get(),
          presenceTracker = get(),
        )
      }
    }
    // Presenter and UI are root-scope factories keyed by the screen type;
    // their dependencies are resolved from the authed scope.
    factory<Presenter<ShareLanding.State>>(named<ShareLandingScreen>()) {
      (screen: ShareLandingScreen, navigator: Navigator, context: CircuitContext) ->
      with(getAuthedScope()) {
        ShareLandingPresenter(
          analytics = get(),
          chatListPresenter = get(),
          chatManager = get(),
          chatRepository = get(),
          connectivityManager = get(),
          navigator = navigator,
          onlineStatusRepository = get(),
          screen = screen,
        )
      }
    }
    factory<Ui<ShareLanding.State>>(named<ShareLandingScreen>()) {
      (screen: ShareLandingScreen, context: CircuitContext) ->
      with(getAuthedScope()) { ShareLandingUi() }
    }
  }
