/*
 * Draws the sticker maker screen from presenter state: a top preview area that crossfades between
 * camera, photo, sticker and error views, and a bottom control area that animates between matching
 * controls. Both areas switch on the same state.previewState, so they change together. Most user
 * actions go back to the presenter as StickerMaker.Event values through state.send. Photo capture
 * is different: it runs takePhoto on a composition coroutine and sends OnCaptured only when a
 * photo comes back.
 */
package fm.here.ui.features.stickermaker

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.slack.circuit.runtime.ui.Ui
import fm.here.design.components.Button
import fm.here.design.components.CircleButton
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.components.ButtonV1SizeModifier
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.padding.consumeContentPadding
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.LocalContentColor
import fm.here.ui.R
import fm.here.ui.shared.camera.CameraPreview
import fm.here.ui.shared.camera.CameraState
import fm.here.ui.shared.camera.TakePhotoButton
import fm.here.ui.shared.camera.rememberCameraState
import kotlinx.coroutines.launch

/**
 * This is the Circuit entry point. It builds the camera state from state.cameraType and
 * state.maxCaptureSize and passes it down, so StickerMakerContent also accepts a CameraState
 * created elsewhere.
 */
object StickerMakerUi : Ui<StickerMaker.State> {
  @Composable
  override fun Content(
    state: StickerMaker.State,
    modifier: Modifier,
  ) {
    fm.here.ui.features.stickermaker.StickerMakerContent(
      state = state,
      cameraState = rememberCameraState(state.cameraType, state.maxCaptureSize),
      modifier = modifier,
    )
  }
}

/**
 * White is provided as the default content color, so text and icons with no explicit color draw
 * white on the dark purple background.
 */
@Composable
fun StickerMakerContent(
    state: StickerMaker.State,
    cameraState: CameraState,
    modifier: Modifier = Modifier,
) = CompositionLocalProvider(
    LocalContentColor provides ColorPalette.white
) {
    Box(
        modifier = modifier
            .background(ColorPalette.darkPurple)
            .consumeContentPadding()
            .padding(32.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // weight(1f, fill = false) lets the preview take at most the height left after the
            // controls, without forcing it to fill that space. This keeps the bottom controls on
            // screen.
            Box(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp)),
            ) {
                // During a fade, this lambda can render a previewState other than the current one.
                // photoUri and sticker are always read from the latest state.
                Crossfade(state.previewState, label = "Preview") { previewState ->
                    when (previewState) {
                        StickerMaker.State.PreviewState.CameraPreview -> CameraPreview(
                            cameraState = cameraState,
                            { state.send(StickerMaker.Event.GoToSettings) },
                        )

                        StickerMaker.State.PreviewState.PhotoPreview -> {
                            // A null photoUri leaves this frame empty instead of failing. The
                            // return exits only this Crossfade content lambda.
                            val photoUri = state.photoUri ?: return@Crossfade
                            Image(
                                source = MediaSource.Remote(
                                    url = photoUri,
                                    assetType = MediaSource.AssetType.PickerAsset,
                                ),
                                contentDescription = null,
                                contentScale = ContentScale.Crop,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .aspectRatio(1f),
                            )
                        }

                        StickerMaker.State.PreviewState.StickerPreview -> {
                            // A null sticker also leaves the frame empty. The sticker must be an
                            // Android Bitmap for asImageBitmap. Both image views use a 1:1 aspect
                            // ratio, so the preview stays square across states.
                            val sticker = state.sticker ?: return@Crossfade
                            Image(
                                bitmap = sticker.asImageBitmap(),
                                contentDescription = null,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .aspectRatio(1f),
                            )
                        }

                        // The error view keeps the same square shape, so the layout does not jump
                        // when processing fails.
                        StickerMaker.State.PreviewState.Error -> Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(1f),
                        ) {
                            // Photo in the background with a semi-transparent overlay indicating the error.
                            state.photoUri?.let {
                                // matchParentSize fills the square without the image taking part
                                // in measuring it, so the Box size comes only from aspectRatio.
                                Image(
                                    source = MediaSource.Remote(
                                        url = it,
                                        assetType = MediaSource.AssetType.PickerAsset,
                                    ),
                                    contentDescription = null,
                                    contentScale = ContentScale.Crop,
                                    modifier = Modifier
                                        .matchParentSize(),
                                )
                            }
                            // The overlay draws dark purple at 50% alpha over the photo. If there
                            // is no photoUri, it sits over the clipped empty box.
                            Column(
                                modifier = Modifier
                                    .matchParentSize()
                                    .background(ColorPalette.darkPurple.copy(alpha = 0.5f)),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Center,
                            ) {
                                Text(
                                    text = stringResource(R.string.emotes_creating_sticker_failed),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.W600,
                                    textAlign = TextAlign.Center,
                                )
                                // The column centers its content vertically, and this 24dp spacer
                                // counts toward that height. As a result, the message sits 12dp
                                // above the middle of the square.
                                Spacer(Modifier.height(24.dp))
                            }
                        }
                    }
                }

                // Declared after the Crossfade in the same Box, so the spinner draws on top of
                // whichever preview is showing, in any preview state.
                if (state.isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                    )
                }
            }
            Spacer(Modifier.size(32.dp))
            // The 100dp minimum height limits how much the preview above can resize when the
            // control sets, which differ in height, swap.
            AnimatedContent(
                targetState = state.previewState,
                modifier = Modifier.heightIn(min = 100.dp),
                contentAlignment = Alignment.Center,
                label = "BottomControls",
            ) { previewState ->
                when (previewState) {
                    StickerMaker.State.PreviewState.CameraPreview -> {
                        // This scope belongs to the CameraPreview branch. Once that branch leaves
                        // composition after its exit animation, the scope is cancelled, and a
                        // takePhoto still in flight is cancelled with it.
                        val coroutineScope = rememberCoroutineScope()
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The gallery button shows only when canPickFromGallery is true. It is
                            // disabled while a photo is being taken, so the two inputs cannot
                            // overlap.
                            if (state.canPickFromGallery) {
                                CircleButton(
                                    content = {
                                        Icon(painter = Icons.camera, contentDescription = null)
                                    },
                                    onClick = remember(state) { { state.send(StickerMaker.Event.OnGalleryClick) } },
                                    enabled = !cameraState.takingPhoto,
                                )
                                Spacer(Modifier.width(24.dp))
                            }

                            // The shutter needs the camera to be ready and idle. While a capture
                            // runs, it shows progress instead of accepting another press.
                            TakePhotoButton(
                                enabled = cameraState.ready && !cameraState.takingPhoto,
                                inProgress = cameraState.takingPhoto,
                                onClick = remember(coroutineScope, cameraState, state) {
                                    {
                                        // The capture uses the flashMode of the state captured
                                        // when the lambda was remembered. If takePhoto returns
                                        // null, no event is sent.
                                        coroutineScope.launch {
                                            cameraState
                                                .takePhoto(state.flashMode)
                                                ?.let { state.send(StickerMaker.Event.OnCaptured(it)) }
                                        }
                                    }
                                },
                            )
                        }
                    }

                    StickerMaker.State.PreviewState.PhotoPreview -> {
                        // While the photo is processed, only a status message shows here. The
                        // spinner above covers loading feedback when isLoading is set.
                        Text(
                            text = stringResource(R.string.emotes_creating_sticker),
                        )
                    }

                    StickerMaker.State.PreviewState.StickerPreview -> {
                        Row(
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Retake and Save are both disabled while isLoading, so the user
                            // cannot retake mid-save or save twice.
                            CircleButton(
                                content = {
                                    Icon(painter = Icons.replay, contentDescription = null)
                                },
                                onClick = remember(state) { { state.send(StickerMaker.Event.Retake) } },
                                enabled = !state.isLoading,
                            )
                            Spacer(Modifier.width(16.dp))
                            // progressIndicator follows isLoading, so the Save button shows its
                            // own progress during the save.
                            Button(
                                modifier = ButtonV1SizeModifier,
                                enabled = !state.isLoading,
                                progressIndicator = state.isLoading,
                                onClick = remember(state) { { state.send(StickerMaker.Event.SaveStickerClick) } },
                            ) {
                                // A non-null saveLabel from the presenter replaces the default
                                // save text.
                                val label = state.saveLabel ?: stringResource(R.string.emotes_button_save_sticker)
                                Text(text = label)
                                Icon(painter = Icons.sparkles, contentDescription = null)
                            }
                        }
                    }

                    StickerMaker.State.PreviewState.Error -> {
                        Row(verticalAlignment = Alignment.Top) {
                            // The error state offers a single icon-only Retake button, which sends
                            // the same Retake event as the sticker preview.
                            Button(
                                content = {
                                    Icon(painter = Icons.replay, contentDescription = null)
                                },
                                onClick = remember(state) { { state.send(StickerMaker.Event.Retake) } },
                            )
                        }
                    }
                }
            }
        }
    }
}
