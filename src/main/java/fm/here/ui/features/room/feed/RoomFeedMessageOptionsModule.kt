/*
 * Binds the room feed message options sheet to a Koin-built presenter and UI, each keyed by the
 * sheet's type; callers pass the screen, navigator and Circuit context as factory parameters.
 */
package fm.here.ui.features.room.feed

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.inroomScope
import fm.here.ui.features.chats.chat.ChatMessageOptionsUi
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val RoomFeedMessageOptionsModule = module {
  inroomScope {
    // Presenter and UI factories live in the root module, keyed by the sheet type;
    // their dependencies come from the in-room scope.
    this@module.factory<Presenter<*>>(TypeQualifier(RoomFeedMessageOptionsSheet::class)) {
        (screen: RoomFeedMessageOptionsSheet, navigator: Navigator, context: CircuitContext) ->
      with(inroomScope) {
        // Everything except navigator and screen is resolved with get() inside the in-room scope;
        // the Circuit context parameter goes unused here.
        RoomFeedMessageOptionsPresenter(
          emojiRepository = get(),
          featureFlags = get(),
          mediaDownloader = get(),
          roomFeedItemRepository = get(),
          roomRepository = get(),
          userId = get(),
          userProfileRepository = get(),
          navigator = navigator,
          screen = screen,
        )
      }
    }

    this@module.factory<Ui<*>>(TypeQualifier(RoomFeedMessageOptionsSheet::class)) {
        (screen: RoomFeedMessageOptionsSheet, context: CircuitContext) ->
      with(inroomScope) {
        // The sheet reuses the chat message options UI instead of a room-specific one; screen and
        // context are ignored.
        ChatMessageOptionsUi
      }
    }
  }
}
