/*
 * Draws the YouTube search sheet: a search bar, then a start prompt, a loader, a no-results
 * message or a paged list of video rows. YouTubeSearchUi only forwards the Circuit state to
 * YouTubeSearchContent. That composable reads the query and pager from the state and sends Search
 * and OnVideoClicked events back through state.send. VideoItem is a stateless row that receives
 * strings already formatted. The two previews render a sample row and the empty state.
 */
package fm.here.ui.features.room.mediaplayer

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import com.slack.circuit.runtime.ui.Ui
import fm.here.core.data.toUri
import fm.here.design.components.FatAliens
import fm.here.design.components.SearchBar
import fm.here.design.components.Text
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.consumeContentPadding
import fm.here.design.padding.plus
import fm.here.design.padding.rememberMutablePaddingValues
import fm.here.design.padding.take
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.LocalDateTimeFormatter
import fm.here.design.util.RequestFocusEffect
import fm.here.ui.R
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.rememberKeyboardController
import kotlinx.coroutines.launch

object YouTubeSearchUi : Ui<YouTubeSearch.State> {

    @Composable
    override fun Content(state: YouTubeSearch.State, modifier: Modifier) {
        YouTubeSearchContent(state, modifier)
    }
}

@Composable
internal fun YouTubeSearchContent(state: YouTubeSearch.State, modifier: Modifier = Modifier) {
  val keyboardController = rememberKeyboardController()
  val focusRequester = remember { FocusRequester() }
  val scope = rememberCoroutineScope()

  // This shared padding object goes to consumeContentPadding and is then split: top and horizontal
  // pad the column, bottom pads the list content so the last row can scroll clear of it.
  val contentPadding = rememberMutablePaddingValues()

  Column(
    modifier =
      modifier
        .background(ColorPalette.darkPurple)
        .fillMaxWidth()
        .fillMaxHeight(0.9f)
        .consumeContentPadding(contentPadding)
        .padding(contentPadding.take(PaddingValuesSides.Top + PaddingValuesSides.Horizontal))
        .padding(start = 16.dp, top = 4.dp, end = 16.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // The query is sent only from the search action, not per keystroke, so each submission starts
    // exactly one new search in the presenter.
    SearchBar(
      modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
      onSearchClicked = {
        // Hide the keyboard before submitting the search.
        scope.launch { keyboardController.hide() }
        state.send(YouTubeSearch.Event.Search(it))
      },
    )
    // The same FocusRequester attached to the SearchBar is passed here, so the effect targets that
    // field.
    RequestFocusEffect(focusRequester = focusRequester)

    when {
      // A blank query, whether empty or whitespace only, shows the start prompt and artwork; this
      // is the first thing seen, because the presenter starts with an empty string.
      state.query.isBlank() -> {
        Spacer(modifier = Modifier.height(16.dp))
        Text(
          text = stringResource(R.string.room_youtube_search_start),
          color = ColorPalette.hereOffWhite,
          fontSize = 24.sp,
          fontWeight = FontWeight.Bold,
          textAlign = TextAlign.Center,
        )
        Spacer(modifier = Modifier.height(16.dp))
        Image(
          source = state.config.assets.youTubeSearchStart,
          contentDescription = null,
          modifier = Modifier.fillMaxWidth().clip(shape = RoundedCornerShape(16.dp)),
        )
      }
    }
    // The collected items drive both the empty-state branch below and the list, so the two always
    // agree on the item count.
    val pager = state.pager.flow.collectAsLazyPagingItems()

    when {
      // The non-blank check keeps this branch from stacking under the start prompt when the
      // initial blank search has zero items.
      pager.itemCount == 0 && state.query.isNotBlank() -> {
        Spacer(modifier = Modifier.height(32.dp))
        when {
          // Zero items during a refresh means results are still loading, so the loader shows. Once
          // the refresh ends with zero items, whether it finished or failed, the else branch shows
          // the query inside the no-results message.
          pager.loadState.refresh is LoadState.Loading -> {
            FatAliens(modifier = Modifier.height(68.dp))
          }

          else -> {
            Text(
              text = stringResource(R.string.room_youtube_search_empty, state.query),
              color = ColorPalette.hereOffWhite,
              fontSize = 24.sp,
              fontWeight = FontWeight.Bold,
              textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(16.dp))
            Image(
              source = state.config.assets.youTubeSearchNoResults,
              contentDescription = null,
              modifier = Modifier.fillMaxWidth().clip(shape = RoundedCornerShape(16.dp)),
            )
          }
        }
      }
    }
    Spacer(modifier = Modifier.height(8.dp))
    val dateTimeFormatter = LocalDateTimeFormatter.current
    LazyColumn(
      modifier = Modifier.fillMaxSize(),
      contentPadding = contentPadding.take(PaddingValuesSides.Bottom).plus(PaddingValues(bottom = 16.dp)),
      verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
      items(count = pager.itemCount) { index ->
        val video = requireNotNull(pager[index])
        VideoItem(
          thumbnail = video.thumbnailMedium.toUri(),
          title = video.videoTitle,
          publishedAt = dateTimeFormatter.longDateFormat(video.publishedAt),
          onClick = { state.send(YouTubeSearch.Event.OnVideoClicked(video)) },
        )
      }
    }
  }
}

/**
 * Renders one result row: a 124×80 cropped thumbnail, then the date above a title cut to two
 * lines; the whole row is the click target.
 */
@Composable
internal fun VideoItem(
  thumbnail: Uri,
  title: String,
  publishedAt: String,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
) {
  Row(
    modifier = modifier.clickable(onClick = onClick),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Image(
      source = thumbnail.toDesign(assetType = MediaSource.AssetType.PickerAsset),
      contentDescription = null,
      alignment = Alignment.Center,
      contentScale = ContentScale.Crop,
      modifier = Modifier.size(width = 124.dp, height = 80.dp).clip(shape = RoundedCornerShape(16.dp)),
    )
    Spacer(modifier = Modifier.width(16.dp))
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
      Text(
        text = publishedAt,
        color = ColorPalette.hereOffWhite,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
      )
      Spacer(modifier = Modifier.height(8.dp))
      Text(
        text = title,
        fontSize = 14.sp,
        fontWeight = FontWeight.ExtraBold,
        maxLines = 2,
      )
    }
  }
}

/**
 * Preview of a single row with sample text and a fixed thumbnail URI; clicking it does nothing.
 */
@Preview
@Composable
fun YouTubeVideoItemPreview() {
  PreviewSurface {
    VideoItem(
      thumbnail = Uri.parse("https://support.google.com/merchants/static/582f34f6819ac0e6k4uuEtRiUuU"),
      title = "Revolve",
      publishedAt = "a year ago",
      onClick = {
        // no-op
      },
    )
  }
}

/**
 * Preview of the whole sheet fed State.EMPTY, so it shows whichever branches that state's query
 * and pager select.
 */
@Preview
@Composable
fun YouTubeSearchPreview() {
  PreviewSurface {
    YouTubeSearchContent(
      state = YouTubeSearch.State.EMPTY,
    )
  }
}
