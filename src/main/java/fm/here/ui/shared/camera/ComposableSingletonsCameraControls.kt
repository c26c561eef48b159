/*
 * Defines two composable lambdas once as object properties, so callers reuse the same instances.
 * One draws the gallery icon with a localized content description. The other fills its space with
 * either a gradient image or flat gray, depending on the flag it is called with.
 */
package fm.here.ui.shared.camera

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import fm.here.design.components.Icon
import fm.here.design.components.DefaultGradientBackground
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.ui.R

internal object ComposableSingletonsCameraControlsKt {
  val galleryIcon: @Composable () -> Unit = {
    Icon(Icons.galleryStack, stringResource(R.string.take_photo_gallery_cd))
  }

  // Saturated backgrounds use the gradient, others a flat gray.
  val cameraBackground: @Composable (saturated: Boolean) -> Unit = { saturated ->
    if (saturated) {
      // A null content description keeps this image out of accessibility announcements.
      Image(painter = DefaultGradientBackground, contentDescription = null, modifier = Modifier.fillMaxSize())
    } else {
      Box(modifier = Modifier.fillMaxSize().background(ColorPalette.hereGray))
    }
  }
}
