/*
 * Registers Koin factories through which Circuit obtains the presenter and UI for the room feed
 * sheet, both keyed by a TypeQualifier on RoomFeedSheet so that each lookup resolves to exactly
 * this pair. The presenter factory receives the screen, navigator and context as parameters and
 * takes every room-bound service from inroomScope.
 */
package fm.here.ui.features.room.feed

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.base.koin.inroomScope
import fm.here.core.analytics.Analytics
import fm.here.core.config.FeatureFlags
import fm.here.core.data.BoardId
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.room.RoomFeedItemRepository
import fm.here.core.features.room.RoomRepository
import fm.here.media.soundplayer.SoundPlayer
import fm.here.uicore.config.Config
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val RoomFeedModule = module {
  // Koin hands these parameters to the lambda by position, so callers must pass them in the order
  // screen, navigator, context.
  factory<Presenter<*>>(TypeQualifier(RoomFeedSheet::class)) { (screen: RoomFeedSheet, navigator: Navigator, context: CircuitContext) ->
    // Room-bound dependencies live in the in-room scope, not the root scope.
    val scope = inroomScope
    RoomFeedPresenter(
      analytics = scope.get<Analytics>(),
      featureFlags = scope.get<FeatureFlags>(),
      navigator = navigator,
      roomFeedItemRepository = scope.get<RoomFeedItemRepository>(),
      roomId = scope.get<BoardId>(),
      roomRepository = scope.get<RoomRepository>(),
      soundPlayer = scope.get<SoundPlayer>(),
      soundEffects = scope.get<Config>().soundEffects,
      userId = scope.get<UserId>(),
      userProfileRepository = scope.get<UserProfileRepository>(),
    )
  }
  // This lambda destructures two parameters, screen and context, with no navigator, so its callers
  // pass a different list from the presenter factory's.
  factory<Ui<*>>(TypeQualifier(RoomFeedSheet::class)) { (screen: RoomFeedSheet, context: CircuitContext) ->
    with(inroomScope) {
      // The value of the with block, RoomFeedUi, is what this factory returns.
      RoomFeedUi
    }
  }
}
