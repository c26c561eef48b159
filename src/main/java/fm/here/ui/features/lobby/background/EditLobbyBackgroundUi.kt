/*
 * Draws the sheet for changing the lobby background: a title, a rounded preview shaped like the
 * window that shows the current background or a plain fill, a grid of preset backgrounds, and an
 * upload button. All input leaves as events through state.send. While state.isSaving is true,
 * every control is disabled and a spinner covers the preview.
 */
package fm.here.ui.features.lobby.background

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.slack.circuit.runtime.ui.Ui
import fm.here.design.components.Button
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Text
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.media.rememberImagePainter
import fm.here.design.padding.consumeContentPadding
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R
import fm.here.ui.features.lobby.background.EditLobbyBackground.Event
import fm.here.ui.features.lobby.background.EditLobbyBackground.State

/**
 * Holds no state of its own and renders whatever State the presenter last produced by delegating
 * to EditLobbyBackgroundContent.
 */
object EditLobbyBackgroundUi : Ui<EditLobbyBackground.State> {

    @Composable
    override fun Content(state: EditLobbyBackground.State, modifier: Modifier) {
        EditLobbyBackgroundContent(state = state, modifier = modifier)
    }
}

@Composable
internal fun EditLobbyBackgroundContent(state: State, modifier: Modifier = Modifier) {
    // The dark background comes before the padding modifiers, so it also fills the 16dp sides, the
    // 16dp top and the 24dp bottom.
    Column(
        modifier =
            modifier
                .background(ColorPalette.darkPurple)
                .fillMaxWidth()
                .consumeContentPadding()
                .padding(horizontal = 16.dp)
                .padding(top = 16.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.lobby_change_app_background),
            modifier = Modifier.alpha(0.9f),
            fontSize = 16.sp,
            fontWeight = FontWeight.W800,
        )
        Spacer(Modifier.size(24.dp))
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Center) {
            // The preview is capped at 240dp square. Weight with fill = false lets it shrink in a
            // narrow row without being stretched to fill it.
            Box(
                modifier = Modifier.sizeIn(maxWidth = 240.dp, maxHeight = 240.dp).weight(1f, fill = false),
                contentAlignment = Alignment.TopCenter,
            ) {
                // The preview copies the window's shape. For a 1080x2400 window the ratio is 0.45,
                // so within the 240dp cap it lays out about 108dp wide and 240dp high.
                val containerSize = LocalWindowInfo.current.containerSize
                // Falls back to 0.5 when the window size gives no finite ratio
                val aspectRatio =
                    (containerSize.width.toFloat() / containerSize.height.toFloat()).let { ratio ->
                        if (ratio.isFinite()) {
                            ratio
                        } else {
                            0.5f
                        }
                    }
                val background = state.currentBackground
                // Clipping comes before the painter or fill is added, so either one gets the 12dp
                // rounded corners.
                val baseModifier =
                    Modifier
                        .aspectRatio(aspectRatio)
                        .fillMaxSize()
                        .clip(RoundedCornerShape(12.dp))
                // A null currentBackground gets a faint white fill. Otherwise the image is cropped
                // to cover the preview instead of being sized to its own dimensions.
                val backgroundModifier =
                    if (background != null) {
                        baseModifier.paint(
                            rememberImagePainter(background, ContentScale.Crop),
                            sizeToIntrinsics = false,
                            contentScale = ContentScale.Crop,
                        )
                    } else {
                        baseModifier.background(ColorPalette.faintWhite)
                    }
                Box(modifier = backgroundModifier, contentAlignment = Alignment.Center) {
                    // The spinner is centred over the preview and shows only while a save is in
                    // progress.
                    if (state.isSaving) {
                        CircularProgressIndicator()
                    }
                }
            }
        }
        Spacer(Modifier.size(16.dp))
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            ButtonGrid(state = state)
            // The gap below the grid appears only when there are presets, so an empty grid leaves
            // just the spacer above.
            if (state.backgroundConfig.backgrounds.isNotEmpty()) {
                Spacer(Modifier.size(16.dp))
            }
            // Keying remember on state rebuilds the click lambda only when a new State arrives, so
            // it sends through the current state.
            Button(
                onClick = remember(state) { { state.send(Event.OnUploadImageClick) } },
                enabled = !state.isSaving,
                color = ColorPalette.faintWhite,
                contentColor = ColorPalette.white,
                content = ComposableSingletonsEditLobbyBackgroundUiKt.uploadImageButtonContent,
            )
        }
    }
}

/**
 * Lays out the preset backgrounds left-aligned, three per row with 8dp gaps. Each is a 56dp
 * cropped thumbnail that sends OnBackgroundClick with its image.
 */
@Composable
private fun ButtonGrid(state: State, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // For 7 presets, chunked(3) gives rows of 3, 3 and 1. An empty list gives no rows.
        val backgroundRows = state.backgroundConfig.backgrounds.chunked(3)
        backgroundRows.forEachIndexed { rowIndex, row ->
            key(rowIndex) {
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    row.forEachIndexed { imageIndex, image ->
                        key(imageIndex) {
                            // Clicks are ignored while saving. The handler is remembered per state
                            // and image, so it is rebuilt only when either changes.
                            Image(
                                source = image,
                                contentDescription = null,
                                modifier =
                                    Modifier
                                        .size(56.dp)
                                        .clip(RoundedCornerShape(8.dp))
                                        .clickable(enabled = !state.isSaving, onClick = remember(state, image) { { state.send(Event.OnBackgroundClick(image)) } }),
                                contentScale = ContentScale.Crop,
                            )
                        }
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun EditLobbyBackgroundPreview() = PreviewSurface {}
