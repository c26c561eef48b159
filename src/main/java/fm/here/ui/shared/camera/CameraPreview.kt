/*
 * Renders a square camera preview with rounded corners. The square's side is the smaller of the
 * two dimensions of the available space. When the camera state reports missing permissions, a
 * clickable notice is drawn over the preview. The preview is a CameraX PreviewView hosted through
 * AndroidView. Once that view is created, its surface provider is handed to
 * CameraState.updateSurfaceProvider, and that is how camera frames reach the screen.
 */
package fm.here.ui.shared.camera

import android.view.ViewGroup
import androidx.camera.core.Preview
import androidx.camera.view.PreviewView
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import fm.here.design.components.Text
import fm.here.ui.R

@Composable
public fun CameraPreview(
    cameraState: CameraState,
    onGoToSettingsClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        // Example: in a 360 by 640 dp space the preview becomes 360 by 360 dp, centred by the
        // box's alignment.
        val imageSize = minOf(maxWidth, maxHeight)

        CameraPreviewer(
            onSurfaceReady = cameraState::updateSurfaceProvider,
            modifier = Modifier
                .size(imageSize)
                .clip(RoundedCornerShape(12.dp))
        )

        // Drawn over the preview. The whole column, not just the underlined line, calls
        // onGoToSettingsClick.
        if (!cameraState.hasPermissions) {
            Column(
                modifier = Modifier.clickable(onClick = onGoToSettingsClick),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.take_photo_permissions_denied),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                )

                Text(
                    text = stringResource(R.string.take_photo_go_to_settings),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    textDecoration = TextDecoration.Underline,
                )
            }
        }
    }
}

@Composable
private fun CameraPreviewer(
    onSurfaceReady: (Preview.SurfaceProvider) -> Unit,
    modifier: Modifier = Modifier,
) {
    AndroidView(
        factory = { context ->
            PreviewView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                // COMPATIBLE mode renders through a TextureView, so the rounded-corner clip
                // applies to the camera frames as well.
                implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                // FILL_CENTER scales the stream to cover the whole square and crops the overflow
                // instead of letterboxing.
                scaleType = PreviewView.ScaleType.FILL_CENTER
                // The factory runs only when the view is created, so a recomposition with a
                // different callback does not pass the provider on again.
                onSurfaceReady(surfaceProvider)
            }
        },
        modifier = modifier,
    )
}
