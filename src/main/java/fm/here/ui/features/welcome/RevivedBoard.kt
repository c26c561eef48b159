/*
 * Draws a room's board and lets an editor move, resize, mirror, reorder, delete and add elements
 * on it. The pure helpers at the top do the board-unit geometry: moving and scaling a layout
 * within the server's side limits, wrapping angles, and finding the box around all elements.
 * RevivedBoard maps board units to screen space as the view center plus (point minus board center)
 * times fit, zoom and density, then shifts it by the pan. The pointer handlers and the element
 * boxes share the zoom, pan, selection and draft states. While a gesture runs, the draft layout
 * replaces the selected element's server layout, and the draft is cleared when a new server layout
 * arrives. BoardElement chooses what each element shows.
 */
package fm.here.ui.features.welcome

import fm.here.core.data.toCore
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.api.features.room.service.LocalElementLayout
import fm.here.api.features.room.service.LocalRoomSnapshot
import fm.here.api.features.room.service.LocalSnapshotElement
import fm.here.design.components.Text
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.ui.R
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** Server limits on an element's side, in board units. */
private const val MIN_SIDE = 20.0
private const val MAX_SIDE = 20_000.0

/**
 * The layout moved by ([dx], [dy]) board units and, when [resize], scaled by [scale] about its
 * center, kept within the server's side limits.
 */
internal fun LocalElementLayout.movedLayout(dx: Double, dy: Double, scale: Float, resize: Boolean): LocalElementLayout {
    // Without resize the width and height are kept and only the position shifts.
    if (!resize) return copy(x = x + dx, y = y + dy)
    // The lower bound lets the smaller side shrink no further than MIN_SIDE, and the upper bound
    // lets the larger side grow no further than MAX_SIDE. For example, 40 by 100 at scale 0.1 gets
    // a lower bound of 20 / 40 = 0.5, so it becomes 20 by 50. coerceAtMost runs last, so the upper
    // bound wins when the two bounds cross.
    val factor = scale.toDouble()
        .coerceAtLeast(MIN_SIDE / min(width, height))
        .coerceAtMost(MAX_SIDE / max(width, height))
    val newWidth = width * factor
    val newHeight = height * factor
    // Subtracting half of each side's growth keeps the center in place. For example, width 100 at
    // factor 1.2 becomes 120, and x moves 10 to the left.
    return copy(
        x = x + dx - (newWidth - width) / 2,
        y = y + dy - (newHeight - height) / 2,
        width = newWidth,
        height = newHeight,
    )
}

/** [base] turned by [delta] degrees, in the server's range 0 until 360. */
internal fun rotatedAngle(base: Double, delta: Float): Double =
    (base + delta).mod(360.0).takeIf { it < 360.0 } ?: 0.0

/** Camera tiles keep their size; every other element can be resized. */
internal fun canResize(element: LocalSnapshotElement): Boolean = element.type != "CameraElement"

/** The box around every placed element, or a 1000-unit square for an empty board. */
internal fun boardBounds(elements: List<LocalSnapshotElement>): Rect =
    elements.mapNotNull { it.layout }
        .map { Rect(it.x.toFloat(), it.y.toFloat(), (it.x + it.width).toFloat(), (it.y + it.height).toFloat()) }
        .reduceOrNull { a, b -> a.union(b) }
        ?.takeIf { it.width > 0f && it.height > 0f }
        ?: Rect(0f, 0f, 1000f, 1000f)

/**
 * Returns the smallest rectangle that covers both. boardBounds folds all element boxes with it.
 */
private fun Rect.union(other: Rect) =
    Rect(min(left, other.left), min(top, other.top), max(right, other.right), max(bottom, other.bottom))

/**
 * The room's board: background, elements by z order, and with an [editor] the selection with
 * its mirror, order and delete actions and the add menu.
 */
@Composable
internal fun RevivedBoard(
    snapshot: LocalRoomSnapshot,
    media: RevivedBoardMedia,
    editor: BoardEditor?,
    modifier: Modifier = Modifier,
) {
    // Only placed elements are drawn, sorted by ascending zIndex so that later ones paint on top.
    // Because of this filter, the later layout!! calls on these elements cannot fail.
    val elements = remember(snapshot.elements) {
        snapshot.elements.filter { it.layout != null }.sortedBy { it.layout!!.zIndex }
    }
    // The board box is recomputed only when the element list changes, so panning and zooming do
    // not redo it.
    val bounds = remember(elements) { boardBounds(elements) }
    // The zoom and pan use plain remember, so they reset when the composable leaves the
    // composition, while the selection id below survives saved-state restoration.
    val zoomState = remember { mutableFloatStateOf(1f) }
    val panState = remember { mutableStateOf(Offset.Zero) }
    // The selected id stays set even when its element disappears or can no longer be arranged. In
    // that case the lookup below simply yields null.
    val selectedId = rememberSaveable { mutableStateOf<String?>(null) }
    // The layout the current gesture is producing. It is null when no gesture is drafting.
    val draftState = remember { mutableStateOf<LocalElementLayout?>(null) }
    // An element is only selected if it is still on the board and canArrange is true. Every action
    // button below depends on this value.
    val selected = elements.firstOrNull { it.id == selectedId.value && it.canArrange }
    // A new layout from the server replaces the gesture's draft.
    LaunchedEffect(selected?.layout) { draftState.value = null }
    // Which add sheet is open. Photo never gets here, because it goes straight to the editor's
    // picker.
    var adding by remember { mutableStateOf<BoardAddition?>(null) }
    // Delete only asks for confirmation first. The actual call happens in the dialog below.
    var confirmDelete by remember { mutableStateOf(false) }

    Column(modifier.fillMaxSize()) {
        // BoxWithConstraints supplies maxWidth and maxHeight for the fit. clipToBounds keeps
        // zoomed or panned elements from drawing over the controls below.
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth().clipToBounds()) {
            // Board units to dp that fit the whole board in view at zoom 1.
            val fit = min(maxWidth.value / bounds.width, maxHeight.value / bounds.height)
            // Reading these states here makes the whole board recompose on every zoom or pan
            // change.
            val zoom = zoomState.floatValue
            val pan = panState.value
            val density = LocalDensity.current.density
            // This is the number of pixels per board unit. For example, a board 1000 units wide in
            // a 400 dp view gives a fit of 0.4, and at density 2.5 and zoom 2 one unit is 2 px.
            val scale = density * fit * zoom
            // Constraints are in pixels, so the view center and the pan are both pixel offsets.
            val center = Offset(constraints.maxWidth / 2f, constraints.maxHeight / 2f) + pan
            // The edit handler restarts whenever the selection, fit or editor changes. It gets the
            // selected element paired with its server layout, together with the shared zoom, pan
            // and draft states. The tap handler keyed on Unit runs for the board's whole lifetime.
            Box(
                Modifier
                    .fillMaxSize()
                    .pointerInput(selected, fit, editor, block = EditGestureHandler(
                        selected?.let { it to it.layout!! }, fit, zoomState, panState, draftState, editor,
                    ))
                    .pointerInput(Unit, SelectionTapHandler(selectedId, zoomState, panState)),
            ) {
                // The background gets the same bounds, fit, zoom and pan, so it moves in step with
                // the elements.
                RevivedBoardBackground(snapshot.background, bounds, fit, zoom, pan, Modifier.fillMaxSize())
                elements.forEach { element ->
                    val layout = draftState.value.takeIf { element.id == selected?.id } ?: element.layout!!
                    // For example, with the board centered at (500, 500), an element at x 600 and
                    // a scale of 2 px per unit, the element sits 200 px right of the view center
                    // plus the pan.
                    val topLeft = center + (Offset(layout.x.toFloat(), layout.y.toFloat()) - bounds.center) * scale
                    Box(
                        Modifier
                            .offset { IntOffset(topLeft.x.roundToInt(), topLeft.y.roundToInt()) }
                            .size((layout.width * fit * zoom).dp, (layout.height * fit * zoom).dp)
                            .graphicsLayer {
                                // graphicsLayer rotates and flips around the box's center by
                                // default, so these transforms leave the position and layout size
                                // unchanged.
                                rotationZ = layout.rotation.toFloat()
                                // A mirrored element is flipped horizontally by a negative x
                                // scale.
                                scaleX = if (layout.mirrored) -1f else 1f
                            }
                            .clickable(enabled = editor != null && element.canArrange) {
                                selectedId.value = element.id
                            },
                    ) {
                        // The element's content fills the box the layout sized and rotated.
                        BoardElement(element, media)
                    }
                }
                // The empty board still has the default 1000-unit square as its bounds, so the
                // background is drawn behind this text.
                if (elements.isEmpty()) {
                    Text(stringResource(R.string.revived_board_empty), Modifier.align(Alignment.Center))
                }
            }
        }
        // Everything below the board appears only in edit mode. A null editor gives a view-only
        // board.
        if (editor != null) {
            // An edit error shows above the actions. The keep button only calls onDismissError.
            editor.error?.let {
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.weight(1f)) { RoomError(it) }
                    RevivedSecondaryButton(stringResource(R.string.revived_board_keep), editor.onDismissError)
                }
            }
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With a selection the bar shows the element actions. Without one it shows the
                // hint and the add buttons.
                if (selected != null) {
                    // The actions are disabled while a save runs. Done has no enabled flag, so the
                    // selection can always be cleared.
                    val enabled = !editor.saving
                    // Whiteboard elements get no mirror button.
                    if (selected.type != "WhiteboardElement") {
                        RevivedSecondaryButton(stringResource(R.string.revived_board_mirror), { editor.onMirror(selected.id) }, enabled = enabled)
                    }
                    // true moves the element to the front. The next line passes false to move it
                    // to the back.
                    RevivedSecondaryButton(stringResource(R.string.revived_board_to_front), { editor.onOrder(selected.id, true) }, enabled = enabled)
                    RevivedSecondaryButton(stringResource(R.string.revived_board_to_back), { editor.onOrder(selected.id, false) }, enabled = enabled)
                    // Delete is offered only when the element's canDelete is set.
                    if (selected.canDelete) {
                        RevivedSecondaryButton(stringResource(R.string.revived_board_delete), { confirmDelete = true }, enabled = enabled)
                    }
                    // Done only clears the selection and leaves any pending save alone.
                    RevivedSecondaryButton(stringResource(R.string.revived_board_done), { selectedId.value = null })
                } else {
                    // The hint shows whenever nothing is selected, even when adding is not
                    // allowed.
                    Text(stringResource(R.string.revived_board_edit_hint), fontSize = 12.sp)
                    // The add buttons, one per BoardAddition entry, appear only when the editor
                    // allows adding.
                    if (editor.canAdd) {
                        BoardAddition.entries.forEach { addition ->
                            RevivedSecondaryButton(
                                stringResource(
                                    when (addition) {
                                        BoardAddition.Photo -> R.string.revived_board_add_photo
                                        BoardAddition.Gif -> R.string.revived_board_add_gif
                                        BoardAddition.Sticker -> R.string.revived_board_add_sticker
                                    },
                                ),
                                { if (addition == BoardAddition.Photo) editor.onPickPhoto() else adding = addition },
                                enabled = !editor.saving,
                            )
                        }
                    }
                }
            }
            // The picker opens on the page for the chosen addition, and stickersAvailable lets the
            // user switch pages. A pick or the sticker maker closes the sheet first by clearing
            // adding.
            adding?.let { addition ->
                RevivedGifPicker(
                    stickers = addition == BoardAddition.Sticker,
                    gifs = editor.searchGifs,
                    onPick = { gif, sticker ->
                        editor.onAddGif(gif, sticker)
                        adding = null
                    },
                    onDismiss = { adding = null },
                    stickersAvailable = true,
                    onCreate = editor.onMakeSticker?.let { make -> { adding = null; make() } },
                )
            }
            // The dialog needs the selection to still exist, because the delete call uses its id.
            if (confirmDelete && selected != null) {
                RevivedDialog(
                    onDismiss = { confirmDelete = false },
                    title = stringResource(R.string.revived_board_delete_title),
                    buttons = {
                        RevivedSecondaryButton(stringResource(R.string.revived_board_delete), {
                            // After asking to delete, the selection and the dialog are cleared at
                            // once, without waiting for the server.
                            editor.onDelete(selected.id)
                            selectedId.value = null
                            confirmDelete = false
                        }, Modifier.fillMaxWidth())
                        RevivedSecondaryButton(stringResource(R.string.revived_board_keep), { confirmDelete = false }, Modifier.fillMaxWidth())
                    },
                    text = { Text(stringResource(R.string.revived_board_delete_body)) },
                )
            }
        }
    }
}

/** One element's face: call video, picture, note text, or a labelled link for clips and files. */
@Composable
private fun BoardElement(element: LocalSnapshotElement, media: RevivedBoardMedia) {
    // The URI handler is read here because the click lambda below cannot read composition locals.
    val uriHandler = LocalUriHandler.current
    val image = element.image
    // A clip's URL takes precedence over a file's URL.
    val link = element.clip?.url ?: element.file?.url
    // The branch order matters. Camera and screen-share tiles always show video, even when an
    // image is present. Any image comes before the text check.
    when {
        element.type == "CameraElement" || element.type == "ScreenshareElement" -> RevivedBoardVideo(media, element)
        image != null -> Image(
            source = MediaSource.Remote(Uri.parse(image.url), MediaSource.AssetType.RoomAsset),
            contentDescription = stringResource(R.string.revived_board_image),
            modifier = Modifier.fillMaxSize(),
        )
        element.type == "TextElement" -> Box(
            Modifier.fillMaxSize().background(element.note?.background?.toCore() ?: ColorPalette.white).padding(8.dp),
        ) {
            Text(
                element.text?.takeIf { it.isNotBlank() } ?: stringResource(R.string.revived_board_text_empty),
                color = element.note?.color?.toCore() ?: ColorPalette.darkPurple,
            )
        }
        else -> Column(
            Modifier.fillMaxSize().background(ColorPalette.darkPurple).padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                element.file?.name ?: stringResource(
                    when {
                        element.clip != null -> R.string.revived_board_clip
                        element.type == "WhiteboardElement" -> R.string.revived_board_whiteboard
                        else -> R.string.revived_board_other
                    },
                ),
                maxLines = 2,
            )
            // The browser link appears only for elements with a clip or file URL.
            if (link != null) {
                Text(
                    stringResource(R.string.revived_board_open_in_browser),
                    Modifier.clickable { uriHandler.openUri(link) },
                    fontSize = 12.sp,
                )
            }
        }
    }
}
