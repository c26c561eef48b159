/*
 * Draws the chats screen header: a bold title with an optional add button, replaced by a search
 * field while the shared ChatsTopBarState is in NewChat mode. The caller owns that state and reads
 * the same mode to pick its body, so each change made here by the add button, a back press or
 * search close shows up there too.
 */
package fm.here.ui.features.chats

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.design.components.IconButton
import fm.here.design.components.Text
import fm.here.design.components.TopBarWithSearch
import fm.here.design.padding.plus
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R
import fm.here.ui.features.chats.ChatsTopBarState.Mode

@Composable
fun rememberChatsTopBarState(): ChatsTopBarState {
  // Remembered with no keys, so one state object lasts as long as this call stays in the
  // composition.
  return remember { ChatsTopBarState() }
}

@Composable
fun ChatsTopBar(
  state: ChatsTopBarState,
  showNewChatButton: Boolean,
  modifier: Modifier = Modifier,
  contentPadding: PaddingValues = PaddingValues(),
) {
  val isSearchSelected = state.mode is ChatsTopBarState.Mode.NewChat
  // Back is caught only outside Default, and set also clears the query, so going back leaves no
  // stale search text.
  BackHandler(state.mode != Mode.Default) {
    state.set(Mode.Default)
  }

  // The callbacks are remembered per state so TopBarWithSearch gets the same lambda instances
  // across recompositions, while the search action is left as a no-op.
  TopBarWithSearch(
    showSearch = isSearchSelected,
    query = state.searchQuery,
    onQueryChange = remember(state) { { state.searchQuery = it } },
    onSearchAction = remember { {} },
    onSearchCloseClick = remember(state) { { state.set(Mode.Default) } },
    modifier = modifier,
    contentPadding = contentPadding + PaddingValues(start = 16.dp, end = 8.dp),
  ) {
    // Weight 1f gives the title the spare width, which pushes the add button to the end of the
    // row.
    Text(
      text = stringResource(R.string.lobby_tab_messages),
      modifier = Modifier.weight(1f),
      fontSize = 24.sp,
      fontWeight = FontWeight.W800,
    )
    if (showNewChatButton) {
      IconButton(remember(state) { { state.set(Mode.NewChat) } }) {
        Icon(Icons.Filled.Add, contentDescription = "New chat")
      }
    }
  }
}

@Preview
@Composable
private fun ChatsTopBarPreview() = PreviewSurface {
  val state = rememberChatsTopBarState()
  ChatsTopBar(
    state = state,
    showNewChatButton = true,
  )
}

@Preview
@Composable
private fun ChatsTopBarPreview_NoNewChat() = PreviewSurface {
  val state = rememberChatsTopBarState()
  ChatsTopBar(
    state = state,
    showNewChatButton = false,
  )
}
