/*
 * Renders the screen for editing an artboard element: a back button on top, draw and erase toggles
 * plus color options at the bottom, and the artboard in the body. The tool selection and color
 * live in the shared FocusedArtboardToolsState from state.artState, which both the bottom bar and
 * the artboard read and write during composition. Requests to leave or to open a color picker go
 * out as events through state.send. The artboard view keeps its own zoom and pan state and hands
 * drag drawing to ArtboardDragHandler, using a drawing color derived from the tool mode.
 */
package fm.here.ui.features.room.focused.artboard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import com.slack.circuit.runtime.ui.Ui
import fm.here.core.features.board.data.BoardElement
import fm.here.design.components.CircleButton
import fm.here.design.components.Icon
import fm.here.design.components.Scaffold
import fm.here.design.components.SquishableRow
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.Images
import fm.here.design.theme.PreviewSurface
import fm.here.ui.features.board.times
import fm.here.ui.features.room.canvas.elements.ElementPlacement
import fm.here.ui.features.room.focused.artboard.FocusedArtboardToolsState.Mode
import fm.here.ui.features.room.overlay.tools.DrawingOptions
import fm.here.uibase.data.DpDensity
import fm.here.uibase.util.roundToInt
import fm.here.uicore.util.consumeTaps
import kotlin.math.min

val BottomStartToolsUi: @Composable BoxScope.() -> Unit = {
    Icon(Icons.clear, null, tint = ColorPalette.darkPurple)
}
/**
 * Both buttons here have fixed selection flags and empty click handlers, so tapping them changes
 * nothing; the live toggles are built inside FocusedArtboardContent.
 */
val BottomEndOptionsUi = @Composable {
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        ToolButton(
            {},
            Images.pencil,
            false,
        )
        Spacer(modifier = Modifier.width(ButtonSpacing))
        ToolButton(
            {},
            Images.eraser,
            true,
        )
    }
}

/**
 * Plugs the screen into Circuit by forwarding Content straight to FocusedArtboardContent with the
 * same state and modifier.
 */
object FocusedArtboardUi : Ui<FocusedArtboard.State> {
    @Composable override fun Content(
        state: FocusedArtboard.State,
        modifier: Modifier,
    ) = FocusedArtboardContent(state, modifier)
}

/**
 * toolsState is one shared instance, so a mode or color written by a bottom-bar button is read
 * again on the next recomposition by both the buttons and the artboard.
 */
@Composable
internal fun FocusedArtboardContent(state: FocusedArtboard.State, modifier: Modifier = Modifier) {
    val toolsState: FocusedArtboardToolsState = state.artState

    Scaffold(
        topBar = { contentPadding ->
            Row(
                modifier = Modifier
                    .padding(contentPadding)
                    .padding(horizontal = 16.dp)
            ) {
                // Only sends GoBack; the screen does not navigate by itself, so whatever receives
                // the event must act on it.
                CircleButton(
                    onClick = {
                        state.send(FocusedArtboard.Event.GoBack)
                    },
                    backgroundColor = ColorPalette.white,
                    contentPadding = PaddingValues(6.dp)
                ) {
                    Icon(Images.chevronBackSolid, contentDescription = null)
                }
            }
        },
        modifier = modifier.consumeTaps(),
        bottomBar = { contentPadding ->
            Row(modifier = Modifier
                .padding(contentPadding)
                .padding(8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ){
                // Each toggle writes selectedMode and shows as selected by comparing against it,
                // so picking one clears the border on the other.
                Row(
                    modifier = Modifier.padding(ButtonSpacing),
                    horizontalArrangement = Arrangement.spacedBy(ButtonSpacing)
                ) {
                    ToolButton(
                        onClick = { toolsState.selectedMode = Mode.DRAW },
                        icon = Images.pencil,
                        selected = toolsState.selectedMode == Mode.DRAW,
                        iconAlignment = Alignment.BottomCenter
                    )
                    ToolButton(
                        onClick = {  toolsState.selectedMode = Mode.ERASE },
                        icon = Images.eraser,
                        selected = toolsState.selectedMode == Mode.ERASE,
                    )
                }
                // The weight spacer takes the leftover width, pushing the color options to the far
                // end of the bar.
                Spacer(Modifier.weight(1f))
                SquishableRow(
                    modifier = Modifier.padding(ButtonSpacing),
                    horizontalArrangement = Arrangement.spacedBy(
                        space = 8.dp,
                        alignment = Alignment.End
                    )
                ){
                    val colors = toolsState.colors
                    val selectedColor = toolsState.selectedColor
                    // The picker lambda reads toolsState.selectedColor at click time rather than
                    // the selectedColor captured above, so it opens with the latest color even
                    // before recomposition.
                    DrawingOptions(
                        selectedColor = selectedColor,
                        onColorSelected = SelectedColorSetter(toolsState),
                        onColorPickerClick = {
                            state.send(FocusedArtboard.Event.OpenColorPicker(
                                toolsState.selectedColor
                            ))
                        },
                        colors = colors
                    )
                }
            }

        },
        background = ColorPainter(Color.Transparent),
        contentColor = ColorPalette.white,
        content = { paddings ->
            if (state.elementScope != null) {
                // With no elementScope the body stays empty; the top and bottom bars still show.
                RoomFocusedArtboardElement(
                    element = state.elementScope.element,
                    toolsState = toolsState,
                    modifier = Modifier.padding(paddings)
                ) {
                    // The element draws itself in focus mode, not as a placeholder, filling the
                    // box that is sized to the artboard.
                    state.elementScope.Content(
                        placement = ElementPlacement.InFocusMode(asPlaceholder = false),
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
        }
    )

}

/**
 * Shows the artboard scaled to fit the available space, with pan/zoom
 * and drawing gestures applied on top of the provided [content].
 */
@Composable
private fun RoomFocusedArtboardElement(
    element: BoardElement.Artboard,
    toolsState: FocusedArtboardToolsState,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    // The constraints feed the fit scale, and clipping keeps a zoomed or panned artboard from
    // drawing over the bars.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .clip(RectangleShape),
        contentAlignment = Alignment.Center
    ) {

        /* Initial scale fits the artboard into the available space */
        var artboardScale by remember {
            // Picks the smaller ratio so the whole artboard fits: with 360x640 available and a
            // 1000x1000 artboard, the ratios are 0.36 and 0.64, giving 0.36. Because remember has
            // no keys, this runs once and later size changes do not refit.
            val displayScale = min(
                a = maxWidth.value / element.size.width.value,
                b = maxHeight.value / element.size.height.value
            )
            mutableFloatStateOf(displayScale)
        }
        // Pan distance piles up here across gestures and is rounded to whole pixels when the
        // offset is applied.
        var artboardOffset by remember { mutableStateOf(Offset.Zero) }

        /* Color that will be used for drawing */
        val drawingColor = remember {
            // In erase mode, strokes are painted in the artboard's background color, or white when
            // it has none. The remember has no keys, so this derived state keeps the element and
            // toolsState from the first composition.
            derivedStateOf {
                if (toolsState.selectedMode == Mode.ERASE) element.backgroundColor ?: ColorPalette.white else toolsState.selectedColor
            }
        }

        // requiredSize keeps the artboard at its full size even when that is bigger than the
        // screen. The graphicsLayer scale then shrinks or enlarges it on screen without changing
        // its layout size.
        Box(
            modifier = Modifier
                .requiredSize(
                    size = DpSize(
                        width = (element.size.width * DpDensity.One).dp,
                        height = (element.size.height * DpDensity.One).dp
                    ),
                )
                .offset { artboardOffset.roundToInt() }
                .graphicsLayer {
                    scaleX = artboardScale
                    scaleY = artboardScale
                }
                .pointerInput(toolsState.selectedMode) {
                    // Each event multiplies the scale by the zoom factor and clamps it: 2.5 × 1.5
                    // = 3.75 becomes 3. Rotation and the gesture centroid are ignored. The
                    // pointerInput key restarts this detector whenever the mode changes.
                    detectTransformGestures { _, pan, zoom, _ ->
                        artboardScale = (artboardScale * zoom).coerceIn(
                            minimumValue = MIN_ZOOM,
                            maximumValue = MAX_ZOOM
                        )
                        artboardOffset += pan
                    }
                }
                .pointerInput(toolsState.selectedMode, ArtboardDragHandler(toolsState, element, drawingColor))
        ) {
            content()
        }
    }


}

/**
 * A round 48 dp icon button. When selected, a white ring is drawn on the caller's modifier ahead
 * of the size, background and clip. selectable gives it click handling and selected-state
 * semantics.
 */
@Composable
internal fun ToolButton(
    onClick: () -> Unit,
    icon: Painter,
    selected: Boolean,
    modifier: Modifier = Modifier,
    iconAlignment: Alignment = Alignment.Center
) {
    val selectionBorder = if(selected) {
        modifier.border(
            width = 2.dp,
            color = ColorPalette.white,
            shape = CircleShape
        )
    } else modifier

    Box(modifier = selectionBorder
        .then(ButtonModifier)
        .selectable(
            selected = selected,
            onClick = onClick
        )
    ){
        // An unspecified tint keeps the image's own colors instead of recoloring it with the
        // content color.
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.align(iconAlignment),
            tint = Color.Unspecified
        )
    }
}

/**
 * Shows the selected state, with its white ring, on a faint purple surface.
 */
@Preview(showBackground = false)
@Composable
fun ToolButtonPreview(){
    PreviewSurface(color = ColorPalette.faintPurple) {
        ToolButton(
            onClick = { },
            icon = Images.eraser,
            selected = true
        )
    }
}

/* Lower and upper bounds of the artboard scale while zooming */
private const val MAX_ZOOM = 3f
/**
 * The clamp applies only during pinch gestures. A fit scale below 0.2, for example 0.1 for a huge
 * artboard, stays until the first pinch, which snaps it up to at least 0.2.
 */
private const val MIN_ZOOM = .2f

/* Spacing inbetween buttons at the bottom of the screen */
internal val ButtonSpacing = 8.dp

/* Default button size */
private val ButtonSize = 48.dp

/* Default modifier for buttons */
private val ButtonModifier = Modifier
    .size(ButtonSize)
    .background(ColorPalette.faintWhite, CircleShape)
    .clip(CircleShape)
