/*
 * Renders the lobby rooms grid from a Rooms.State and sends user actions back through state.send.
 * The search query and the open flag live only in this composable. A snapshotFlow forwards them to
 * the presenter, which answers with roomTiles: tiles to show, or a no-results flag. A non-null
 * state.error shows a banner for at most five seconds. The grid appears only when roomTiles is
 * loaded and there is either something to list or a no-results message.
 */
package fm.here.ui.features.lobby.rooms

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.slack.circuit.runtime.ui.Ui
import fm.here.core.data.BoardId
import fm.here.core.data.immutableListOf
import fm.here.design.components.IconButton
import fm.here.design.components.Scaffold
import fm.here.design.components.Text
import fm.here.design.components.TopBarWithSearch
import fm.here.design.components.DefaultGradientBackground
import fm.here.design.components.rememberBannerState
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.plus
import fm.here.design.padding.take
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.ScreenPreviews
import fm.here.ui.R
import fm.here.ui.features.friends.search.SearchHeader
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Stateless adapter that hands the presenter's state to RoomsContent.
 */
public object RoomsUi : Ui<Rooms.State> {
  @Composable
  override fun Content(state: Rooms.State, modifier: Modifier) {
    RoomsContent(state, modifier)
  }
}

/**
 * Minimum column width for GridCells.Adaptive. For example, an 800dp grid minus 32dp of horizontal
 * padding gives (768 + 16) / (360 + 16) = 2 columns.
 */
private val MinGridWidth = 360.dp
private val GridSpacing = 16.dp

@Composable
internal fun RoomsContent(state: Rooms.State, modifier: Modifier = Modifier) {
  // A TextFieldValue also carries the selection, so resetting to TextFieldValue() clears both the
  // text and the cursor.
  var searchQuery by remember { mutableStateOf(TextFieldValue()) }
  var searchOpen by remember { mutableStateOf(false) }

  val gridState = rememberLazyGridState()

  val scope = rememberCoroutineScope()

  // While search is open, back closes it and clears the query. When search is closed the handler
  // is disabled and back propagates as usual.
  BackHandler(enabled = searchOpen) {
    searchOpen = false
    searchQuery = TextFieldValue()
  }

  // Emits the query while search is open, null once it is closed
  LaunchedEffect(Unit) {
    // snapshotFlow re-reads whenever searchQuery or searchOpen changes and skips equal values.
    // Opening search emits "", typing "ab" emits "a" then "ab", and closing emits null.
    snapshotFlow { searchQuery.text.takeIf { searchOpen } }
      .collect { query -> state.send(Rooms.Event.OnNewSearchQuery(query)) }
  }

  val bannerState = rememberBannerState()
  // A generic "Something went wrong. Please try again."; there is no room-specific text.
  val quickActionErrorMessage = stringResource(R.string.error_onboarding_step_failed)

  // Keyed on state.error, so a new error cancels any banner still showing and starts a fresh one.
  LaunchedEffect(state.error) {
    when (state.error) {
      null -> Unit
      is Rooms.State.Error.QuickActionError -> {
        // Cancels the banner call if it is still suspended after five seconds.
        withTimeoutOrNull(5.seconds) {
          bannerState.show(quickActionErrorMessage)
        }
      }
    }
  }

  Scaffold(
    topBar =
      {
        TopBarWithSearch(
          searchOpen,
          searchQuery,
          { query ->
            searchQuery = query
            // Jumps back to the first item on every query change, so the top of the filtered
            // results stays in view.
            scope.launch { gridState.scrollToItem(0) }
          },
          {},
          {
            // Same reset as the back handler: closes search and clears the query.
            searchOpen = false
            searchQuery = TextFieldValue()
          },
          Modifier.padding(it),
          contentPadding = PaddingValues(start = 16.dp, end = 8.dp),
        ) {
          Text(
            text = stringResource(R.string.lobby_rooms_title),
            modifier = Modifier.weight(1f),
            fontSize = 24.sp,
            fontWeight = FontWeight.W800,
            maxLines = 1,
          )
          // Only reports the click; the presenter decides where to navigate.
          IconButton(onClick = { state.send(Rooms.Event.OnAddRoomClicked) }) {
            Icon(Icons.Rounded.Add, contentDescription = null)
          }
          IconButton(onClick = { searchOpen = true }) {
            Icon(Icons.Rounded.Search, contentDescription = null)
          }
        }
      },
    modifier = modifier,
    bannerState = bannerState,
    background = DefaultGradientBackground,
  ) { contentPadding ->
    when {
      // Still loading
      state.roomTiles == null -> {}
      // Nothing to show and no search running
      state.roomTiles.toShow.isEmpty() && !state.roomTiles.showNoResults -> {}
      else -> {
        // Top padding goes on the modifier, so the grid starts below the top bar. Bottom and
        // horizontal padding go into contentPadding, plus 16dp on the sides and bottom, so tiles
        // can scroll through the bottom inset.
        LazyVerticalGrid(
          columns = GridCells.Adaptive(MinGridWidth),
          modifier =
            Modifier.padding(contentPadding.take(PaddingValuesSides.Top)).fillMaxSize(),
          state = gridState,
          contentPadding =
            contentPadding.take(PaddingValuesSides.Bottom + PaddingValuesSides.Horizontal) +
              PaddingValues(horizontal = 16.dp) +
              PaddingValues(bottom = 16.dp),
          verticalArrangement = Arrangement.spacedBy(GridSpacing),
          horizontalArrangement = Arrangement.spacedBy(GridSpacing),
        ) {
          // A zero-height, full-width first item with a constant key. It gives the grid a first
          // item that stays the same whichever tiles the search filter keeps.
          item(
            key = "stable topper",
            span = { GridItemSpan(currentLineSpan = maxLineSpan) },
          ) {
            Spacer(modifier = Modifier.fillMaxWidth().height(0.dp))
          }

          // With no matches, a single header naming the current query replaces the tiles.
          if (state.roomTiles.showNoResults) {
            item(
              key = "no rooms",
              span = { GridItemSpan(currentLineSpan = maxLineSpan) },
            ) {
              SearchHeader(
                text =
                  stringResource(R.string.friends_search_no_results_fmt, searchQuery.text),
                modifier = Modifier.fillMaxWidth(),
              )
            }
          } else {
            // Keyed by room id, so each tile's composition follows its room when the list is
            // filtered or reordered. Each tile is told whether a quick action for it is running.
            items(state.roomTiles.toShow, key = { it.id }) { room ->
              RoomTile(room, room.id in state.quickActionsInProgress, state.send)
            }
          }
        }
      }
    }
  }
}

/**
 * Preview of Rooms.State.EMPTY; if its roomTiles is null, only the top bar is drawn.
 */
@Composable
private fun RoomsContentPreview_Loading() {
  PreviewSurface { RoomsUi.Content(Rooms.State.EMPTY, Modifier) }
}

/**
 * Default preview state with two tiles and showNoResults false, so both tiles are listed.
 */
@ScreenPreviews
@Composable
public fun RoomsContentPreview(
  state: Rooms.State =
    Rooms.State.EMPTY.copy(
      roomTiles =
        RoomsData(
          immutableListOf(
            RoomTileState.EMPTY.copy(BoardId("1234"), "Test Room Title"),
            RoomTileState.EMPTY.copy(BoardId("2345"), "Second Room"),
          ),
          false,
        )
    )
) {
  PreviewSurface { RoomsUi.Content(state, Modifier) }
}
