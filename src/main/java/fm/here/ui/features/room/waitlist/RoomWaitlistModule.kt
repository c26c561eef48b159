/*
 * Registers Koin factories for the waitlist sheet's presenter and UI, each keyed by a
 * TypeQualifier of RoomWaitlistSheet. Callers pass in the parameters that each factory
 * destructures.
 */
package fm.here.ui.features.room.waitlist

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.inroomScope
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val RoomWaitlistModule = module {

  // The parameters are destructured by position, so callers must pass them in the order screen,
  // navigator, context.
  factory<Presenter<*>>(
    qualifier = TypeQualifier(RoomWaitlistSheet::class)
  ) { (screen: RoomWaitlistSheet, navigator: Navigator, context: CircuitContext) ->
    val scope = inroomScope
    // Every dependency except navigator is looked up by type from inroomScope, including roomId
    // and userId.
    RoomWaitlistPresenter(
      analytics = scope.get(),
      friendsRepository = scope.get(),
      navigator = navigator,
      roomId = scope.get(),
      roomMemberRepository = scope.get(),
      roomWaitlistRepository = scope.get(),
      userId = scope.get(),
      userProfileRepository = scope.get()
    )
  }

  // Returns the shared RoomWaitlistUi object, so every lookup gets the same instance.
  factory<Ui<*>>(
    qualifier = TypeQualifier(RoomWaitlistSheet::class)
  ) { (screen: RoomWaitlistSheet, context: CircuitContext) ->
    val scope = inroomScope
    RoomWaitlistUi
  }
}
