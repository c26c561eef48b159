/*
 * Keeps composable lambdas for the rooms screen as shared object fields: decorative search and add
 * icons, an empty grid cell and a preview of RoomsContent in its empty state.
 */
@file:Suppress("ktlint:standard:function-naming")

package fm.here.ui.features.lobby.rooms

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import fm.here.design.components.Icon
import fm.here.design.theme.Icons

object RoomsUiComposableSingletons {
  internal val searchIcon: @Composable () -> Unit =
    {
      Icon(Icons.search, contentDescription = null)
    }
  internal val addIcon: @Composable () -> Unit =
    {
      Icon(Icons.add, contentDescription = null)
    }
  /**
   * Fills the cell's width but draws nothing, so it takes up a grid slot as blank space.
   */
  internal val emptyGridCell: @Composable LazyGridItemScope.() -> Unit =
    {
      Box(
        modifier =
          Modifier
            .fillMaxWidth(),
      )
    }
  internal val emptyPreview: @Composable () -> Unit =
    {
      RoomsContent(Rooms.State.EMPTY)
    }
}
