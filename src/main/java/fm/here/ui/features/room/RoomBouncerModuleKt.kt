/*
 * Registers the Koin factories that Circuit looks up under the RoomBouncerScreen type qualifier.
 * One builds a RoomBouncerPresenter from the screen and navigator passed in as parameters, and
 * resolves every other dependency from authedScope. The other returns the single RoomBouncerUi
 * object.
 */
@file:JvmName("RoomBouncerModuleKt")

package fm.here.ui.features.room

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.authedScope
import org.koin.core.module.Module
import org.koin.dsl.module
import org.koin.core.qualifier.TypeQualifier

val RoomBouncerModule: Module =
  module {
    // Parameters are destructured by position, so the caller must supply screen, navigator and
    // context in exactly that order. Each get() here resolves inside authedScope because of the
    // surrounding with block.
    factory<Presenter<*>>(TypeQualifier(RoomBouncerScreen::class)) { (screen: RoomBouncerScreen, navigator: Navigator, context: CircuitContext) ->
      with(authedScope) {
        RoomBouncerPresenter(
          analytics = get(),
          clock = get(),
          lobbyRepository = get(),
          navigator = navigator,
          resources = get(),
          roomMemberRepository = get(),
          roomRepository = get(),
          roomWaitlistRepository = get(),
          screen = screen,
          userId = get(),
        )
      }
    }
    factory<Ui<*>>(TypeQualifier(RoomBouncerScreen::class)) { (screen: RoomBouncerScreen, context: CircuitContext) ->
      with(authedScope) {
        RoomBouncerUi
      }
    }
  }
