/*
 * Defines the banner shown while the app is disconnected from the internet: a full-width orange
 * strip of centred, heavy text. It consumes the top and horizontal content padding before adding
 * its own 8dp. Its font size comes from converting 12dp through the current density, so the text
 * keeps the same on-screen size whatever the user's font scale.
 */
package fm.here.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import fm.here.design.components.Text
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.consumeContentPadding
import fm.here.design.theme.ColorPalette

/**
 * Holds the banner as one stored lambda, so every caller reuses the same instance. It runs with an
 * AnimatedVisibilityScope receiver, so it must be invoked from such a scope, for example as
 * AnimatedVisibility content.
 */
object `ComposableSingletonsHereActivityContentKt` {
  /**
   * Banner shown while the app is disconnected from the internet.
   */
  internal val disconnectedBanner: @Composable AnimatedVisibilityScope.() -> Unit = {
    Text(
      modifier = Modifier
        .fillMaxWidth()
        .background(ColorPalette.hereOrange)
        .consumeContentPadding(PaddingValuesSides.Top.plus(PaddingValuesSides.Horizontal))
        .padding(8.dp),
      text = stringResource(R.string.disconnected_from_the_internet),
      fontSize = with(LocalDensity.current) { 12.dp.toSp() },
      fontWeight = FontWeight.W800,
      textAlign = TextAlign.Center
    )
  }
}
