/*
 * Draws a room-style card: a cropped background image over a solid color, then a RoomViewport that
 * lays out the state's board elements. The editable flag picks between two paths. When it is true,
 * the overlay adds element gestures plus a tap detector that sends OnCardTap, and each element is
 * rendered with selection, viewport and a no-op tools state. When it is false, the overlay
 * modifier is left unchanged and elements render as plain on-canvas items.
 */
package fm.here.ui.features.usercards

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import com.slack.circuit.runtime.ui.Ui
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.theme.Colors
import fm.here.ui.features.board.state.BoardElementState
import fm.here.ui.features.board.state.BoardToolsState
import fm.here.ui.features.board.state.NoopBoardToolsState
import fm.here.ui.features.room.canvas.elements.ElementPlacement
import fm.here.ui.features.room.canvas.layout.RoomElement
import fm.here.ui.features.room.canvas.layout.RoomViewport
import fm.here.ui.features.room.canvas.layout.alwaysCompose
import fm.here.ui.features.room.canvas.layout.elementGestures
import fm.here.uicore.data.toDesign

class UserCardUi(private val editable: Boolean) : Ui<UserCard.State> {
    @Composable
    override fun Content(state: UserCard.State, modifier: Modifier) {
        // remember keeps one no-op tools state across recompositions, so editable elements get a
        // tools object without any real board tools behind it.
        val boardTools: BoardToolsState<Unit> = remember { NoopBoardToolsState() }
        Box(modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Falls back to the default room color when the room or its color is null; the color
            // is applied as the image's background modifier, so it is drawn behind the image.
            val backgroundColor = state.room?.backgroundColor ?: Colors.DefaultRoomBackgroundColor

            Image(
                modifier = Modifier
                    .fillMaxSize()
                    .background(backgroundColor),
                contentScale = ContentScale.Crop,
                source = state.room?.backgroundUrl?.toDesign(MediaSource.AssetType.RoomAsset),
                contentDescription = null
            )
            RoomViewport(
                viewport = state.viewport,
                contentPadding = PaddingValues(),
                modifier = Modifier.fillMaxSize(),
                overlay = {
                    // Gestures and card taps are only handled while editing
                    if (editable) {
                        // Tap detection is chained onto the modifier that elementGestures returns,
                        // so a tap on the overlay sends OnCardTap alongside the element gesture
                        // handling.
                        elementGestures(state.elements, state.selection, state.viewport)
                            .pointerInput(Unit) {
                                detectTapGestures(onTap = {
                                    state.send(UserCard.Event.OnCardTap)
                                })
                            }
                    } else {
                        // Returns the overlay modifier unchanged, so a read-only card adds no
                        // gesture or tap handling.
                        this
                    }
                },
                content = {
                    items(
                        state.elements.elements,
                        key = { "element:" + it.element.id },
                        bounds = BoardElementState<*>::bounds,
                        rotation = BoardElementState<*>::rotation,
                        alwaysCompose = { it.element.alwaysCompose },
                    ) { item ->
                        if (editable) {
                            // The event callback is empty, so element events raised while editing
                            // are dropped here.
                            RoomElement(
                                item,
                                selectionState = state.selection,
                                viewport = state.viewport,
                                elementsState = state.elements,
                                toolsState = boardTools,
                                scope = state.elementScopeFactory,
                                onEvent = {},
                            )
                        } else {
                            // The read-only path passes only the element, its scope factory and an
                            // on-canvas placement, with no selection, viewport or tools state.
                            RoomElement(
                                item,
                                state.elementScopeFactory,
                                ElementPlacement.OnCanvas(asPlaceholder = false)
                            )
                        }
                    }
                }
            )
        }
    }
}
