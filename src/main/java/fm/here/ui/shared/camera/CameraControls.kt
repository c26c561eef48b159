/*
 * Camera control bar composables. CameraControls fills the four slots of ControlsLayout with
 * buttons driven by CameraState, the flash mode and the camera type, and reports clicks back
 * through callbacks. The shutter launches a capture in a coroutine scope remembered with the
 * composition and forwards the resulting Uri. ControlsLayout keeps the shutter centred between two
 * equal-weight side rows. TakePhotoButton draws a white ring that thickens while pressed and shows
 * a spinner while a capture is running.
 */
package fm.here.ui.shared.camera

import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.expandIn
import androidx.compose.animation.shrinkOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Icon
import fm.here.design.components.IconButton
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.LocalContentColor
import fm.here.ui.R
import kotlinx.coroutines.launch

@Composable
fun CameraControls(
    cameraState: CameraState,
    flashMode: FlashMode,
    cameraType: CameraType,
    onSwapCameraClick: () -> Unit,
    onCycleFlashClick: () -> Unit,
    onGalleryClick: () -> Unit,
    onPhotoTaken: (Uri) -> Unit,
    modifier: Modifier = Modifier
) {
    ControlsLayout(
        galleryButton = {
            IconButton(onClick = onGalleryClick) {
                ComposableSingletonsCameraControlsKt.galleryIcon()
            }
        },
        flashButton = {
            AnimatedVisibility(
                visible = cameraState.flashAvailable,
                enter = expandIn(expandFrom = Alignment.CenterEnd),
                exit = shrinkOut(shrinkTowards = Alignment.CenterEnd)
            ) {
                IconButton(onClick = onCycleFlashClick) {
                    // Icon and tint both follow flashMode, and only On gets the yellow tint; Off
                    // and Auto use the current content color.
                    Icon(
                        when (flashMode) {
                            FlashMode.On -> Icons.flashOn
                            FlashMode.Off -> Icons.flashOff
                            FlashMode.Auto -> Icons.flashAuto
                        },
                        contentDescription = stringResource(R.string.take_photo_flash_cd),
                        tint = when (flashMode) {
                            FlashMode.On -> ColorPalette.hereYellow
                            else -> LocalContentColor.current
                        }
                    )
                }
            }
        },
        flipCameraButton = {
            IconButton(
                onClick = onSwapCameraClick
            ) {
                // latestCameraType starts as the first cameraType seen, so the effect's first run
                // returns early and no spin plays on entry. Only a later, different cameraType
                // triggers the animation.
                var latestCameraType by remember { mutableStateOf(cameraType) }
                val rotation = remember { Animatable(0f) }
                // Spin the icon whenever the active camera changes
                LaunchedEffect(cameraType) {
                    if (cameraType == latestCameraType) return@LaunchedEffect
                    latestCameraType = cameraType

                    // Each switch snaps the icon to a half turn and springs back to 0. The
                    // low-bouncy spring can briefly overshoot past 0. If cameraType changes again
                    // mid-spin, the effect restarts and snaps back to 180.
                    rotation.snapTo(180f)
                    rotation.animateTo(
                        targetValue = 0f,
                        animationSpec = spring(
                            dampingRatio = Spring.DampingRatioLowBouncy,
                            stiffness = Spring.StiffnessLow
                        )
                    )
                }
                Icon(
                    Icons.flipCamera,
                    contentDescription = stringResource(R.string.take_photo_flip_camera_cd),
                    modifier = Modifier.graphicsLayer { rotationZ = rotation.value }
                )
            }
        },
        takePhotoButton = {
            val scope = rememberCoroutineScope()
            TakePhotoButton(
                onClick = {
                    scope.launch {
                        // takePhoto suspends until the capture finishes. A null result skips
                        // onPhotoTaken.
                        cameraState.takePhoto(flashMode)?.let(onPhotoTaken)
                    }
                },
                enabled = cameraState.ready && !cameraState.takingPhoto,
                inProgress = cameraState.takingPhoto
            )
        },
        modifier = modifier
    )
}

@Composable
private fun ControlsLayout(
    galleryButton: @Composable () -> Unit,
    flashButton: @Composable () -> Unit,
    flipCameraButton: @Composable () -> Unit,
    takePhotoButton: @Composable () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both side rows take weight 1f and split the leftover width equally. The shutter
        // therefore stays centred even when the flash button is hidden.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            galleryButton()
        }
        takePhotoButton()
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Flash comes before flip in the end-aligned row, so hiding flash leaves flip pinned
            // to the end edge.
            flashButton()
            flipCameraButton()
        }
    }
}

@Composable
fun TakePhotoButton(onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true, inProgress: Boolean = false) {
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // The ring border animates from 8dp to 16dp while the press lasts and back when it ends.
    val borderWidth by animateDpAsState(targetValue = if (pressed) 16.dp else 8.dp)
    Box(
        contentAlignment = Alignment.Center,
        modifier = modifier
            .clickable(
                enabled = enabled,
                onClick = onClick,
                role = Role.Button,
                onClickLabel = stringResource(R.string.take_photo_button),
                interactionSource = interactionSource
            )
            .size(100.dp)
            .border(width = borderWidth, color = ColorPalette.white, shape = CircleShape)
            .clip(CircleShape)
    ) {
        Crossfade(
            targetState = (enabled || inProgress),
            content = {
                if (it) {
                    Box(
                        modifier = Modifier
                            .size(84.dp)
                            .background(color = ColorPalette.white, shape = CircleShape)
                    )
                }
            }
        )
        if (inProgress) {
            // A 50dp spinner sits centred over the disc for as long as inProgress is true.
            CircularProgressIndicator(modifier = Modifier.size(50.dp), strokeWidth = 8.dp)
        }
    }
}
