/*
 * Registers the dependency-injection bindings for the room screen: a CloseRoomViewModel factory
 * inside the in-room scope, plus a presenter factory and a UI factory keyed by RoomScreen. Both
 * screen factories first call inroomScopeFor, which reuses the active in-room scope when its
 * BoardId matches the screen's roomId, or enters the room through RoomManager when no in-room
 * scope is active. The presenter tree resolves its dependencies from that scope. Snap-related
 * dependencies are fetched lazily, only after dynamicFeatures.loadMedia() produces a value.
 */
package fm.here.ui.features.room

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.authedScope
import fm.here.base.koin.inroomScope
import fm.here.base.koin.inroomScopeOrNull
import fm.here.core.data.BoardId
import fm.here.core.features.room.RoomManager
import fm.here.media.snap.SnapErrorHandler
import fm.here.media.snap.SnapLensRepository
import fm.here.media.snap.SnapSurfaceIO
import fm.here.ui.features.room.feed.RoomFeedPresenter
import fm.here.ui.features.room.webrtc.RoomWebRtcPresenter
import fm.here.uicore.config.Config
import fm.here.uicore.dfm.DynamicFeatures
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module

val RoomModule =
  module {
    inroomScope {
      // Declared inside inroomScope, so its six get() calls resolve against the in-room scope, and
      // each request builds a new instance.
      factory {
        CloseRoomViewModel(
          get(),
          get(),
          get(),
          get(),
          get(),
          get(),
        )
      }
    }

    // Parameters are destructured by position, so callers must pass screen, navigator and context
    // in that order; context is not used here.
    factory<Presenter<*>>(qualifier = named<RoomScreen>()) { (screen: RoomScreen, navigator: Navigator, context: CircuitContext) ->
      with(inroomScopeFor(screen)) {
        // Resolved once, outside the suspend lambdas below, so that each lambda captures this
        // instance.
        val dynamicFeatures: DynamicFeatures = get()

        // Every get() in this block resolves from the in-room scope returned by inroomScopeFor,
        // not from the root scope. The nested feed presenter is given Navigator.NoOp, so only
        // RoomPresenter and the WebRTC presenter receive the real navigator.
        RoomPresenter(
          analytics = get(),
          boardElementRepository = get(),
          chatRepository = get(),
          config = get(),
          deeplinks = get(),
          featureFlags = get(),
          friendsRepository = get(),
          mediaDownloader = get(),
          navigator = navigator,
          onlineStatusRepository = get(),
          random = get(),
          roomEventRepository = get(),
          roomFeedItemRepository = get(),
          roomFeedPresenter =
            RoomFeedPresenter(
              analytics = get(),
              featureFlags = get(),
              navigator = Navigator.NoOp,
              roomFeedItemRepository = get(),
              roomId = get(),
              roomRepository = get(),
              soundEffects = get<Config>().soundEffects,
              soundPlayer = get(),
              userId = get(),
              userProfileRepository = get(),
            ),
          roomMemberRepository = get(),
          roomPresenceManager = get(),
          roomPresenceRepository = get(),
          roomRepository = get(),
          roomWaitlistRepository = get(),
          screen = screen,
          userId = get(),
          userProfileRepository = get(),
          webRtcPresenter =
            RoomWebRtcPresenter(
              analytics = get(),
              arguments = screen,
              boardElementRepository = get(),
              config = get(),
              connectivityManager = get(),
              featureFlags = get(),
              snapErrorHandler = suspend { dynamicFeatures.loadMedia().map { get<SnapErrorHandler>() } },
              snapLensRepository = suspend { dynamicFeatures.loadMedia().map { get<SnapLensRepository>() } },
              snapSurfaceIO = suspend { dynamicFeatures.loadMedia().map { get<SnapSurfaceIO>() } },
              navigator = navigator,
              networkStateAnalyzer = get(),
              roomPresenceManager = get(),
              roomRepository = get(),
              sessionLogManager = get(),
              storedPrefs = get(),
              streamController = get(),
              userId = get(),
              webRtcClient = get(),
            ),
          youTubeSearchRepository = get(),
        )
      }
    }

    factory<Ui<*>>(qualifier = named<RoomScreen>()) { (screen: RoomScreen, context: CircuitContext) ->
      inroomScopeFor(screen)

      // No per-screen construction: every request returns this same RoomUi value.
      RoomUi
    }
  }

// Reuses the active in-room scope for the screen's room, entering the room first when none is active.
private fun inroomScopeFor(screen: RoomScreen): Scope =
  inroomScopeOrNull?.apply {
    val existingBoardId: BoardId = get()

    // Throws IllegalStateException when a different room is already active, rather than reusing
    // another room's scope.
    check(existingBoardId == screen.roomId)
  } ?: run {
    // Runs only when no in-room scope exists. The room is entered before inroomScope is read on
    // the next line.
    authedScope.get<RoomManager>().enter(screen.roomId)

    inroomScope
  }
