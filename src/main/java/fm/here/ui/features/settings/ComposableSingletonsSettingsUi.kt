/*
 * Holds the settings screen's fixed composable pieces as lambda instances created once, so callers
 * reuse the same objects across recompositions. The three header lambdas take LazyItemScope as
 * receiver, so they can be passed as lazy-list items, and each renders a HeaderRow. The sign-out
 * and delete-account pairs each supply a round icon and a text line. The last three render the
 * confirmation dialogs with no-op callbacks for previewing, and since nothing is captured, no
 * state or call order is involved.
 */
package fm.here.ui.features.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fm.here.design.components.HeaderRow
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.ui.R

object `ComposableSingletonsSettingsUiKt` {
  /**
   * Each composableLambdaInstance key identifies its group in the composition, and every key in
   * this object is distinct, which should stay true. The false argument turns off update tracking,
   * which these lambdas do not need because they capture nothing.
   */
  internal val accountHeader: @Composable LazyItemScope.() -> Unit =
      composableLambdaInstance(1557964369, false) @Composable { _: LazyItemScope ->
            HeaderRow(title = { stringResource(R.string.settings_header_account) })
          } as @Composable LazyItemScope.() -> Unit

  internal val appInfoHeader: @Composable LazyItemScope.() -> Unit =
      composableLambdaInstance(-1951029320, false) @Composable { _: LazyItemScope ->
            HeaderRow(title = { stringResource(R.string.settings_header_app_info) })
          } as @Composable LazyItemScope.() -> Unit

  internal val advancedHeader: @Composable LazyItemScope.() -> Unit =
      composableLambdaInstance(1656164632, false) @Composable { _: LazyItemScope ->
            HeaderRow(title = { "ADVANCED" })
          } as @Composable LazyItemScope.() -> Unit

  internal val signOutIcon: @Composable () -> Unit =
      composableLambdaInstance(1645706713, false) @Composable {
            // Clip comes before background, so the 46dp square fill is cut to a circle; swapping
            // them would paint square corners.
            Box(
              modifier = Modifier.size(46.dp).clip(CircleShape).background(ColorPalette.faintViolet),
              contentAlignment = Alignment.TopStart,
            ) {
              // The emoji's own align modifier centers it, overriding the Box's TopStart
              // alignment.
              Text(
                text = "\ud83d\udc94",
                modifier = Modifier.align(Alignment.Center),
              )
            }
          } as @Composable () -> Unit

  internal val signOutText: @Composable () -> Unit =
      composableLambdaInstance(939110107, false) @Composable {
            Text(text = stringResource(R.string.settings_sign_out_text))
          } as @Composable () -> Unit

  internal val deleteAccountIcon: @Composable () -> Unit =
      composableLambdaInstance(599138120, false) @Composable {
            // Same layout as the sign-out icon, differing only in fill color and emoji.
            Box(
              modifier = Modifier.size(46.dp).clip(CircleShape).background(ColorPalette.hereRed),
              contentAlignment = Alignment.TopStart,
            ) {
              Text(
                text = "\u2620\ufe0f",
                modifier = Modifier.align(Alignment.Center),
              )
            }
          } as @Composable () -> Unit

  internal val deleteAccountText: @Composable () -> Unit =
      composableLambdaInstance(54265546, false) @Composable {
            Text(text = stringResource(R.string.settings_delete_account_text))
          } as @Composable () -> Unit

  internal val signOutDialogPreview: @Composable () -> Unit =
      composableLambdaInstance(880351058, false) @Composable {
            SignOutConfirmationDialog(onDismiss = {}, onConfirm = {})
          } as @Composable () -> Unit

  internal val deleteAccountDialogPreview: @Composable () -> Unit =
      composableLambdaInstance(195554689, false) @Composable {
            DeleteAccountConfirmationDialog(onDismiss = {}, onConfirm = {})
          } as @Composable () -> Unit

  internal val unlinkDialogPreview: @Composable () -> Unit =
      composableLambdaInstance(-495807004, false) @Composable {
            // button_ok serves only as sample text for the preview.
            UnlinkConfirmationDialog(textRes = R.string.button_ok, onDismiss = {}, onConfirm = {})
          } as @Composable () -> Unit
}
