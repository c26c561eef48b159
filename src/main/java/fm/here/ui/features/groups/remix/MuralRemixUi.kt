/*
 * Draws the mural remix sheet: a header naming the element's creator, a row of tabs, and a
 * horizontal pager with one page per entry of state.pages. Category pages show a grid of image
 * URLs, or a spinner while their list is null, and the search page hosts the sticker picker as a
 * nested navigation host. The tabs and the pager share one PagerState, so tapping a tab animates
 * the pager and swiping the pager re-centers the tab row. A picked image, from a grid or from
 * search, reaches the presenter as an OnItemClick event with its URL and size.
 */
package fm.here.ui.features.groups.remix

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.isSpecified
import fm.here.design.components.profile.UserSummary
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.theme.Icons
import fm.here.uicore.data.toDesign
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.selection.selectable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.slack.circuit.runtime.ui.Ui
import fm.here.core.data.Url
import fm.here.core.features.groups.data.MuralRemixCategory
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.components.profile.UserAvatar
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.consumeContentPadding
import fm.here.design.padding.plus
import fm.here.design.padding.rememberMutablePaddingValues
import fm.here.design.padding.take
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.LocalContentColor
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.design.util.animatedScrollToItemCentered
import fm.here.ui.features.gifpicker.GifPicker
import fm.here.ui.features.gifpicker.GifPickerSheet
import fm.here.uicore.navigation.HostType
import fm.here.uicore.navigation.SubNavHostForResult
import kotlinx.collections.immutable.PersistentList

/**
 * Circuit Ui binding for MuralRemix.State; it only forwards to MuralRemixContent, where all the
 * layout lives.
 */
object MuralRemixUi : Ui<MuralRemix.State> {

    @Composable
    override fun Content(state: MuralRemix.State, modifier: Modifier) =
        MuralRemixContent(state, modifier)
}

/**
 * Height is held between 320 and 600 dp; the header and tab row take their natural height and the
 * pager gets what remains through weight(1f).
 */
@Composable
internal fun MuralRemixContent(
  state: MuralRemix.State,
  modifier: Modifier = Modifier,
) {
  // Mutable padding that consumeContentPadding(contentPadding) below fills in; the tab row and the
  // grids each read only part of it as their own content padding.
  val contentPadding = rememberMutablePaddingValues()

  Column(
    modifier
      .fillMaxWidth()
      .heightIn(min = 320.dp, max = 600.dp)
      .background(ColorPalette.darkPurple)
      .consumeContentPadding(PaddingValuesSides.Vertical)
      .consumeContentPadding(contentPadding)
  ) {
    val scope = rememberCoroutineScope()

    val pages = state.pages
    // The page count is read from pages.size, and tabs are built from the same list, so tab i
    // always matches page i.
    val pagerState = rememberPagerState { pages.size }
    // The tab list starts scrolled to the pager's initial page, so the first frame already shows
    // the selected tab.
    val tabsState = rememberLazyListState(pagerState.currentPage)
    // Keep the selected tab centered in the tab row
    LaunchedEffect(pagerState.currentPage) {
      tabsState.animatedScrollToItemCentered(pagerState.currentPage)
    }

    Row(
      Modifier.align(alignment = Alignment.CenterHorizontally).heightIn(min = 48.dp),
      verticalAlignment = Alignment.CenterVertically
    ) {
      // Falls back to UserSummary.EMPTY when there is no creator avatar, so the 24 dp avatar slot
      // is always drawn.
      UserAvatar(state.elementCreatorAvatar ?: UserSummary.EMPTY, Modifier.size(24.dp))
      Spacer(Modifier.size(8.dp))
      Text(
        state.topLabel,
        fontSize = 14.sp,
        fontWeight = FontWeight.W600
      )
    }
    // Tabs are centered when they all fit; only the horizontal share of contentPadding is applied
    // to this row.
    LazyRow(
      Modifier.fillMaxWidth(),
      tabsState,
      contentPadding = contentPadding.take(PaddingValuesSides.Horizontal),
      horizontalArrangement = Arrangement.Center,
    ) {
      // Each tab gets its page index together with the shared pagerState and scope, which it needs
      // to launch the page-scroll animation on tap.
      itemsIndexed(pages) { index, page -> MuralRemixTab(page, index, pagerState, scope) }
    }
    // Each page renders by its type: a CategoryPage turns grid taps into OnItemClick events, while
    // Search embeds the GIF picker in sticker mode and forwards its navigation events as
    // SubNavHostEvent.
    HorizontalPager(pagerState, Modifier.fillMaxWidth().weight(1f)) { page ->
      when (val category = pages[page]) {
        is MuralRemixPage.CategoryPage ->
          CategoryPage(
            category = category.category,
            items = category.items,
            contentPadding = contentPadding,
            modifier = Modifier.fillMaxSize(),
          ) { url: Url, size: Size ->
            state.send(MuralRemix.Event.OnItemClick(url, size))
          }
        is MuralRemixPage.Search  ->
          SubNavHostForResult(
            GifPickerSheet(GifPicker.Mode.STICKER),
            { state.send(MuralRemix.Event.SubNavHostEvent(it)) },
            { result ->
              result.giphyResource.also {
                // The picked sticker's own pixel width and height become the reported size.
                state.send(
                  MuralRemix.Event.OnItemClick(it.url, Size(it.width, it.height))
                )
              }
            },
            Modifier.fillMaxSize(),
            HostType.Root
          )
      }
    }
  }
}

/**
 * A null items list means the category is not loaded yet and shows a centered spinner; an empty
 * non-null list shows an empty grid instead.
 */
@Composable
private fun CategoryPage(
  category: MuralRemixCategory,
  items: PersistentList<Url>?,
  contentPadding: PaddingValues,
  modifier: Modifier = Modifier,
  onItemClick: ((Url, Size) -> Unit)
) {
  when (items) {
    null -> Box(modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
    else -> {
      // Minimum column width depends on the category, so with 400 dp available after padding,
      // Blinkies get 2 columns (200 dp each) and every other category gets 4.
      val gridCells = remember(category) {
        when (category) {
          MuralRemixCategory.Blinkies -> GridCells.Adaptive(200.dp)
          else -> GridCells.Adaptive(100.dp)
        }
      }
      // Content padding is the horizontal and bottom share of contentPadding plus 16 dp on every
      // side; the top share of contentPadding is not applied to the grid.
      LazyVerticalGrid(
        gridCells,
        modifier.fillMaxSize(),
        contentPadding = contentPadding.take(
          PaddingValuesSides.Horizontal + PaddingValuesSides.Bottom
        ) + PaddingValues(16.dp)
      ) {
        // Each URL is its own item key, so a list holding the same URL twice would be rejected,
        // since lazy grids require unique keys.
        items(items, key = { it }) { item ->
          MuralRemixItem(item, category, onItemClick)
        }
      }
    }
  }
}

// One tile of a category grid; a tap reports the image with the size it loaded at.
@Composable
private fun MuralRemixItem(
  item: Url,
  category: MuralRemixCategory,
  onItemClick: (Url, Size) -> Unit,
) {
  // Size stays Unspecified until the image loads and is reset when the URL changes; until then the
  // tile is not clickable, so no tap can report an unknown size.
  var size by remember(item) { mutableStateOf(Size.Unspecified) }
  // Blinkies tiles are laid out 2:1 and all others square; the size reported on tap is the
  // painter's intrinsic size from onSuccess, not the tile's on-screen size.
  Image(
    item.toDesign(MediaSource.AssetType.PickerAsset),
    contentDescription = null,
    modifier = Modifier
      .aspectRatio(if (category == MuralRemixCategory.Blinkies) 2f else 1f)
      .clickable(enabled = size.isSpecified) { onItemClick(item, size) },
    onSuccess = { size = it.painter.intrinsicSize },
  )
}

// The tab of one pager page; a tap scrolls the pager to it.
@Composable
private fun MuralRemixTab(
  page: MuralRemixPage,
  index: Int,
  pagerState: PagerState,
  scope: CoroutineScope,
) {
  // The inner when over the category has no else branch, so every MuralRemixCategory value must
  // have an icon listed here; category tabs are labeled with the category name.
  CategoryTab(
    selected = pagerState.currentPage == index,
    icon = when (page) {
      is MuralRemixPage.CategoryPage -> when (page.category) {
        MuralRemixCategory.Accessories -> Icons.tabAccessories
        MuralRemixCategory.Frames -> Icons.tabFrames
        MuralRemixCategory.Reactions -> Icons.tabReactions
        MuralRemixCategory.Blinkies -> Icons.tabBlinkies
      }
      MuralRemixPage.Search -> Icons.tabRemixSearch
    },
    text = when (page) {
      is MuralRemixPage.CategoryPage -> page.category.name
      MuralRemixPage.Search -> "Search"
    },
    onClick = { scope.launch { pagerState.animateScrollToPage(index) } },
  )
}

/**
 * Selection drives the styling: white content color and a pill underline when selected, faint
 * white and a blank underline otherwise.
 */
@Composable
internal fun CategoryTab(
  selected: Boolean,
  icon: Painter,
  text: String,
  onClick: () -> Unit,
  modifier: Modifier = Modifier
) {
  // The chosen color is supplied through LocalContentColor rather than passed to Icon and Text
  // directly.
  val action = when (selected) {
    true -> ColorPalette.white
    else -> ColorPalette.faintWhite
  }
  CompositionLocalProvider(LocalContentColor provides action) {
    Column(
      modifier
        .widthIn(min = 96.dp)
        .selectable(selected, role = Role.Tab, onClick = onClick)
        .padding(top = 16.dp)
        .padding(horizontal = 16.dp),
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      Icon(icon, null)
      Spacer(Modifier.size(4.dp))
      Text(
        text,
        fontSize = 14.sp,
        fontWeight = FontWeight.W700,
        textAlign = TextAlign.Center,
      )
      Spacer(Modifier.size(8.dp))
      // The 24 by 2 dp underline box is laid out whether or not the tab is selected, so selecting
      // a tab never changes its height.
      Box(
        modifier = Modifier.size(24.dp, 2.dp).then(when (selected) {
          true -> Modifier.background(ColorPalette.white, Shapes.pill)
          else -> Modifier
        })
      )
    }
  }
}


@Preview
@Composable
fun MuralRemixPreview() =
  PreviewSurface {
  }
