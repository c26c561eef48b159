/*
 * Holds reusable composable lambdas for the lobby background editor: one renders the editor
 * content from the empty state with a nine-item background list, and the other fills a row with a
 * gallery icon and the upload label.
 */
package fm.here.ui.features.lobby.background

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.ui.R
import fm.here.uicore.config.Config

object ComposableSingletonsEditLobbyBackgroundUiKt {
  @JvmField
  internal var nineBackgroundsPreview: @Composable() () -> Unit = @Composable {
      EditLobbyBackgroundContent(
        state = EditLobbyBackground.State.EMPTY.copy(
          backgroundConfig = Config.LobbyBackgroundConfig(
            backgrounds = (0 until 9).map { MediaSource.Remote.EMPTY },
            defaultBackground = MediaSource.Remote.EMPTY,
          )
        )
      )
    
  }

  @JvmField
  internal var uploadImageButtonContent: @Composable() RowScope.() -> Unit = @Composable {
    Icon(Icons.gallery, contentDescription = null, tint = ColorPalette.halfWhite)
    Text(text = stringResource(id = R.string.lobby_upload_image_button))
  }
}
