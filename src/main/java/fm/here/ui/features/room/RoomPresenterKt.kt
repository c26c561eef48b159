/*
 * Builds the element scope factory for a room by pairing each board element class with a lambda
 * that wraps that element's state in its matching scope. Room-wide collaborators (drawings, WebRTC
 * state, config, viewport, selection, current user, user lookup) are captured once here and handed
 * only to the scopes that use them. Ten element classes are registered, each to one scope type.
 */
package fm.here.ui.features.room

import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.data.UserId
import fm.here.core.data.BoardElementId
import fm.here.core.features.board.data.BoardElement
import fm.here.design.components.profile.UserSummary
import fm.here.ui.features.board.state.BoardElementState
import fm.here.ui.features.board.state.BoardSelectionState
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.room.canvas.elements.ArtboardElementScope
import fm.here.ui.features.room.canvas.elements.AudioNoteElementScope
import fm.here.ui.features.room.canvas.elements.CameraElementScope
import fm.here.ui.features.room.canvas.elements.ElementScopeFactory
import fm.here.ui.features.room.canvas.elements.ImageElementScope
import fm.here.ui.features.room.canvas.elements.MediaPlayerElementScope
import fm.here.ui.features.room.canvas.elements.MediaPlayerElementState
import fm.here.ui.features.room.canvas.elements.MoodElementScope
import fm.here.ui.features.room.canvas.elements.ScreenshareElementScope
import fm.here.ui.features.room.canvas.elements.SpawnElementScope
import fm.here.ui.features.room.canvas.elements.TextElementScope
import fm.here.ui.features.room.canvas.elements.VideoElementScope
import fm.here.ui.features.room.canvas.state.RoomDrawingsState
import fm.here.ui.features.room.canvas.state.RoomWebRtcState
import fm.here.uicore.config.Config

/**
 * Callers that omit remixElement get a no-op, so image, mood and video scopes still receive a
 * callable remix action. mediaPlayerPresenter is called per media player element to make that
 * element's own presenter.
 */
fun RoomElementScopeFactory(
    drawings: RoomDrawingsState,
    webRtc: RoomWebRtcState,
    config: Config,
    viewport: BoardViewportState,
    userId: UserId,
    showUnknownItems: Boolean,
    selection: BoardSelectionState,
    getUser: (UserId?) -> UserSummary,
    remixElement: (BoardElementId) -> Unit = {},
    mediaPlayerPresenter: (BoardElementState<BoardElement.MediaPlayer>) -> Presenter<MediaPlayerElementState>,
): ElementScopeFactory = ElementScopeFactory {
    BoardElement.Artboard::class.factory { elementState ->
        ArtboardElementScope(drawings, elementState)
    }
    BoardElement.AudioNote::class.factory { elementState ->
        AudioNoteElementScope(elementState, viewport, getUser)
    }
    // Camera and screenshare scopes both get the WebRTC state plus the current user id and user
    // lookup.
    BoardElement.Camera::class.factory { elementState ->
        CameraElementScope(elementState, webRtc, selection, config, viewport, userId, getUser)
    }
    BoardElement.Image::class.factory { elementState ->
        ImageElementScope(elementState, showUnknownItems, selection, remixElement)
    }
    // Unlike the other entries, this scope is built from a presenter made for the element, not
    // from the element state directly.
    BoardElement.MediaPlayer::class.factory { elementState ->
        MediaPlayerElementScope(mediaPlayerPresenter(elementState))
    }
    BoardElement.Mood::class.factory { elementState ->
        MoodElementScope(elementState, viewport, selection, getUser, remixElement)
    }
    BoardElement.Screenshare::class.factory { elementState ->
        ScreenshareElementScope(elementState, webRtc, viewport, selection, userId, getUser)
    }
    // Spawn and text scopes need nothing beyond their own element state.
    BoardElement.Spawn::class.factory { elementState ->
        SpawnElementScope(elementState)
    }
    BoardElement.Text::class.factory { elementState ->
        TextElementScope(elementState)
    }
    BoardElement.Video::class.factory { elementState ->
        VideoElementScope(elementState, selection, remixElement)
    }
}
