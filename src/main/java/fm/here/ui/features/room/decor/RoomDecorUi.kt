/*
 * Renders the room decor sheet: a row of category tabs above a horizontal pager with one page per
 * RoomDecorCategory entry, each page showing a spinner until that category's items appear in the
 * state. Tabs and pages share one index, entries[i] being both tab i and page i, and pagerState
 * alone holds the selected position. Tapping a tab moves the pager, and every change of the
 * current page re-centres the tab row, so the tabs follow the pager whether the user taps or
 * swipes.
 */
package fm.here.ui.features.room.decor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.slack.circuit.runtime.ui.Ui
import fm.here.core.features.room.data.RoomDecorCategory
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Icon
import fm.here.design.components.Text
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
import kotlinx.coroutines.launch

/**
 * Circuit Ui for RoomDecor.State; it holds no state and passes state and modifier straight to
 * RoomDecorContent.
 */
object RoomDecorUi : Ui<RoomDecor.State> {
    @Composable
    override fun Content(
        state: RoomDecor.State,
        modifier: Modifier
    ) {
        RoomDecorContent(
            state = state,
            modifier = modifier
        )
    }
}

@Composable
internal fun RoomDecorContent(
  state: RoomDecor.State,
  modifier: Modifier = Modifier,
) {
  // One padding holder, filled by consumeContentPadding on the Column, is split by side: the tab
  // row takes top and horizontal, the grid takes horizontal and bottom, so no side is applied
  // twice.
  val contentPadding = rememberMutablePaddingValues()
  // The sheet takes 60% of the available height, and the pager gets whatever the tab row leaves
  // through weight(1f).
  Column(
    modifier = modifier
      .fillMaxWidth()
      .fillMaxHeight(fraction = .6f)
      .background(ColorPalette.darkPurple)
      .consumeContentPadding(contentPadding),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    val scope = rememberCoroutineScope()
    // Page count equals the category count, so page index i always names
    // RoomDecorCategory.entries[i].
    val pagerState = rememberPagerState { RoomDecorCategory.entries.size }
    // The tab row starts with the current page's tab as its first visible item, and the effect
    // below then centres it.
    val tabsState = rememberLazyListState(initialFirstVisibleItemIndex = pagerState.currentPage)

    // Auto scroll tabs when current page changes
    LaunchedEffect(pagerState.currentPage) {
      // Keyed on currentPage, so a new page cancels any scroll still running for the previous one.
      tabsState.animatedScrollToItemCentered(pagerState.currentPage)
    }

    LazyRow(
      modifier = Modifier.fillMaxWidth(),
      state = tabsState,
      contentPadding = contentPadding.take(PaddingValuesSides.Top + PaddingValuesSides.Horizontal),
      reverseLayout = false,
      horizontalArrangement = Arrangement.Center,
    ) {
      // Category constants are unique, so they work as stable keys; a tab is selected when its
      // index equals the pager's current page.
      itemsIndexed(items = RoomDecorCategory.entries, key = { _, category -> category }) { index, category ->
        CategoryTab(
          selected = pagerState.currentPage == index,
          icon = ColorPainter(Color.Transparent),
          text = category.name,
          onClick = {
            scope.launch {
              // Only the pager moves here; the tab row follows through the LaunchedEffect once
              // currentPage changes.
              pagerState.animateScrollToPage(index)
            }
          },
        )
      }
    }

    HorizontalPager(
      state = pagerState,
      modifier = Modifier
        .fillMaxWidth()
        .weight(1f),
    ) { index ->
      when (val items = state.categories?.get(RoomDecorCategory.entries[index])) {
        null -> Box(
          modifier = Modifier.fillMaxSize(),
          contentAlignment = Alignment.Center,
        ) {
          CircularProgressIndicator()
        }

        else -> LazyVerticalGrid(
          columns = GridCells.Adaptive(minSize = 100.dp),
          modifier = Modifier.fillMaxSize(),
          contentPadding = contentPadding.take(PaddingValuesSides.Horizontal + PaddingValuesSides.Bottom) + PaddingValues(16.dp),
        ) {
          // Each item is its own key, and lazy layouts need unique keys, so a category list must
          // hold distinct items. Adaptive(100.dp) fits as many columns as keep each at least 100dp
          // wide, e.g. 328dp of usable width gives 3 columns of about 109dp.
          items(items = items, key = { it }) {
          }
        }
      }
    }

  }
}

/**
 * Draws one tab: an icon, the label and a 24x2dp indicator bar, white when selected and faint
 * white otherwise.
 */
@Composable
private fun CategoryTab(
  selected: Boolean,
  icon: Painter,
  text: String,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
) {
  // Icon and Text read LocalContentColor, so this one provider tints both.
  CompositionLocalProvider(
    LocalContentColor provides (
      if (selected) ColorPalette.white
      else ColorPalette.faintWhite
    )
  ) {
    // selectable comes before the padding, so the padded area is also the touch target; Role.Tab
    // and the selected flag go to accessibility services.
    Column(
      modifier = modifier
        .widthIn(min = 96.dp)
        .selectable(
          selected = selected,
          role = Role.Tab,
          onClick = onClick,
        )
        .padding(
          top = 16.dp,
        )
        .padding(
          horizontal = 16.dp,
        ),
      horizontalAlignment = Alignment.CenterHorizontally,
      verticalArrangement = Arrangement.Top,
    ) {
      Icon(
        painter = icon,
        contentDescription = null,
      )
      Spacer(modifier = Modifier.size(4.dp))
      Text(
        text = text,
        fontSize = 14.sp,
        fontWeight = FontWeight.W700,
        textAlign = TextAlign.Center,
      )
      Spacer(modifier = Modifier.size(8.dp))
      // The bar keeps its size in both states and only gains a background when selected, so the
      // tab's height stays the same when selection changes.
      Box(
        modifier = Modifier
          .size(
            width = 24.dp,
            height = 2.dp,
          )
          .then(
            if (selected) Modifier.background(
              color = ColorPalette.white,
              shape = Shapes.pill,
            )
            else Modifier
          )
      )
    }
  }
}

@Preview
@Composable
internal fun RoomDecorPreview() = PreviewSurface(modifier = Modifier.fillMaxSize()) {
}
