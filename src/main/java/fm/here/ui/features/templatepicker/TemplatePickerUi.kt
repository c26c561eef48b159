/*
 * Renders the template picker from a TemplatePicker.State and turns every user action into a
 * TemplatePicker.Event sent back through state.send. TemplatePickerContent keeps the search box's
 * visibility and text locally and forwards the text to the presenter after a 250 ms pause. It also
 * centres the category row on whichever category the presenter marks as chosen. Under a purple top
 * bar sits a white sheet with rounded top corners. The sheet holds a category row, hidden while
 * the user is searching, and a two-column grid of shortcuts, templates, a load-more trigger and a
 * footer. Paging happens by composing a trigger item only while more pages may exist.
 */
package fm.here.ui.features.templatepicker

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.airbnb.lottie.compose.rememberLottiePainter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.util.capitalize
import fm.here.base.util.getCurrentLanguageCode
import fm.here.core.features.templates.data.RoomTemplate
import fm.here.core.features.templates.data.RoomTemplateCategory
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.IconButton
import fm.here.design.components.Scaffold
import fm.here.design.components.Text
import fm.here.design.components.TopBarWithSearch
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.plus
import fm.here.design.padding.take
import fm.here.design.painter.withBackground
import fm.here.design.painter.withRequiredSize
import fm.here.design.painter.withWrapContentSize
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.design.util.animatedScrollToItemCentered
import fm.here.uicore.config.Config
import fm.here.uicore.data.toDesign
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.flow.debounce

/**
 * Circuit's entry point is stateless and passes the state straight to TemplatePickerContent, which
 * the preview also uses directly.
 */
object TemplatePickerUi : Ui<TemplatePicker.State> {
    @Composable
    override fun Content(
        state: TemplatePicker.State,
        modifier: Modifier,
    ) {
        TemplatePickerContent(
            state = state,
            modifier = modifier,
        )
    }
}

@Composable
internal fun TemplatePickerContent(
  state: TemplatePicker.State,
  modifier: Modifier = Modifier,
) {
  // Both initial values are taken from state only on first composition, because remember has no
  // key, so later changes to state.searchQuery do not overwrite what the user has typed.
  var isSearchVisible by remember { mutableStateOf(state.searchQuery.isNotEmpty()) }
  var searchQuery by remember { mutableStateOf(TextFieldValue(state.searchQuery)) }

  val scrollState = rememberLazyListState()

  // Runs once for the life of this composable. snapshotFlow emits the current text and then every
  // distinct change, and debounce drops values followed by another within 250 ms. Typing "a",
  // "ab", "abc" quickly therefore sends only "abc". The initial text is also sent once after 250
  // ms, and cursor moves alone send nothing.
  LaunchedEffect(Unit) {
    snapshotFlow { searchQuery.text }
      .debounce(250.milliseconds)
      .collect {
        state.send(TemplatePicker.Event.UpdateSearchQuery(it))
      }
  }

  // Re-runs whenever the chosen category changes. The index in categories equals the LazyRow item
  // index because that row holds only the categories. A category not in the list gives -1 and
  // skips the scroll.
  LaunchedEffect(state.chosenCategory) {
    val index = state.categories.indexOf(state.chosenCategory)
    if (index == -1) return@LaunchedEffect
    scrollState.animatedScrollToItemCentered(index)
  }

  val backgroundColor = ColorPalette.herePurple
  // Closing search clears the text, and through the debounced flow above this sends an empty query
  // and brings the category row back.
  Scaffold(
    topBar = { contentPadding ->
      TopBarWithSearch(
        showSearch = isSearchVisible,
        query = searchQuery,
        onQueryChange = { searchQuery = it },
        onSearchAction = {},
        onSearchCloseClick = {
          isSearchVisible = false
          searchQuery = TextFieldValue("")
        },
        modifier = Modifier.padding(contentPadding),
        searchInProgress = state.loadingState == TemplatePicker.State.LoadingState.Loading
      ) {
        IconButton(
          onClick = { state.send(TemplatePicker.Event.OnBackClick) }
        ) {
          Icon(
            painterResource(fm.here.ui.R.drawable.ic_back_arrow),
            contentDescription = "Back arrow",
            modifier = Modifier.size(24.dp),
            tint = Color.White,
          )
        }
        Text(
          stringResource(fm.here.ui.R.string.template_picker_choose_template),
          modifier = Modifier.weight(1F),
          fontSize = 20.sp,
          fontWeight = FontWeight.W800,
          maxLines = 1,
        )
        // This only reveals the search field; it keeps whatever text is already there.
        IconButton(
          onClick = {
            isSearchVisible = true
          }
        ) {
          Icon(
            painterResource(fm.here.ui.R.drawable.ic_search),
            contentDescription = "Search",
            modifier = Modifier.size(24.dp),
            tint = Color.White,
          )
        }
      }
    },
    modifier = modifier,
    background = ColorPainter(backgroundColor),
  ) { paddingValues ->
    Column(
      modifier = Modifier
        .padding(paddingValues.take(PaddingValuesSides.Top))
        .fillMaxSize()
        .background(ColorPalette.white, RoundTopShape(24.dp))
        .clip(RoundTopShape(24.dp))
        .padding(top = 24.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      // Uses the local text, not the debounced query, so the row hides on the first non-blank
      // keystroke, before the presenter has been told.
      AnimatedVisibility(
        visible = searchQuery.text.isBlank(),
        enter = fadeIn() + expandVertically(),
        exit = fadeOut() + shrinkVertically(),
      ) {
        Categories(
          categories = state.categories,
          chosenCategory = state.chosenCategory,
          scrollState = scrollState,
          onCategoryClick = { category ->
            state.send(TemplatePicker.Event.OnCategoryClick(category))
          },
          contentPadding = PaddingValues(horizontal = 16.dp) + PaddingValues(vertical = 24.dp),
          modifier = Modifier.fillMaxWidth(),
        )
      }

      // The column has already applied the scaffold's top padding, so the grid takes only the
      // bottom and horizontal sides as content padding. That lets templates scroll under the
      // bottom inset.
      LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier
          .fillMaxWidth()
          .weight(1F)
          .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(32.dp),
        horizontalArrangement = Arrangement.spacedBy(18.dp),
        contentPadding = paddingValues
          .take(PaddingValuesSides.Bottom + PaddingValuesSides.Horizontal),
      ) {
        // The item exists even while searching, with empty content, so the grid's first key stays
        // stable. "Build your own" sends OnTemplateClick with both arguments null.
        item(
          key = "predefined templates",
          span = { GridItemSpan(maxLineSpan) },
        ) {
          if (searchQuery.text.isBlank()) {
            PredefinedTemplates(
              config = state.config,
              onBuildClick = {
                state.send(TemplatePicker.Event.OnTemplateClick(null, null))
              },
              onNewbieClick = {
                state.send(TemplatePicker.Event.OnNewbieTemplateClick)
              },
              onSurpriseClick = {
                state.send(TemplatePicker.Event.OnRandomTemplateClick)
              },
            )
          }
        }
        // Lazy layouts reject repeated keys, so templateId must be unique within state.templates.
        items(
          items = state.templates,
          key = { template -> template.templateId },
        ) { template ->
          Template(
            template = template,
            modifier = Modifier,
          )
        }
        // The trigger is present only while not loading and the end has not been reached. The grid
        // composes it only when it scrolls near the viewport, and LaunchedEffect(Unit) then sends
        // LoadMore once. When the state leaves this case the item is dropped, and when it returns
        // the item is composed anew and can fire again.
        if (state.loadingState == TemplatePicker.State.LoadingState.None(endReached = false)) {
          // Requests the next page as soon as the end of the list is composed
          item(
            key = "load more effect",
            span = { GridItemSpan(maxLineSpan) },
          ) {
            LaunchedEffect(Unit) {
              state.send(TemplatePicker.Event.LoadMore)
            }
          }
        }
        item(
          key = "loading state",
          span = {
            GridItemSpan(maxLineSpan)
          },
        ) {
          Box(
            modifier = Modifier
              .fillMaxWidth()
              .padding(16.dp),
            contentAlignment = Alignment.Center,
          ) {
            // Shows a spinner whenever more content may still arrive, or a blank space of the same
            // 24 dp once the end is reached, so the footer height does not jump.
            when (val loadingState = state.loadingState) {
              is TemplatePicker.State.LoadingState.None -> {
                if (loadingState.endReached) {
                  Spacer(Modifier.size(24.dp))
                } else {
                  CircularProgressIndicator(Modifier.size(24.dp), ColorPalette.herePurple)
                }
              }

              is TemplatePicker.State.LoadingState.Loading,
              is TemplatePicker.State.LoadingState.LoadingMore,
                -> CircularProgressIndicator(Modifier.size(24.dp), ColorPalette.herePurple)
            }
          }
        }
      }
    }
  }
}

/**
 * Three fixed shortcut tiles whose images come from the config's assets, spread across the full
 * width.
 */
@Composable
private fun PredefinedTemplates(
  config: Config,
  onBuildClick: () -> Unit,
  onNewbieClick: () -> Unit,
  onSurpriseClick: () -> Unit,
) {
  Row(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.SpaceBetween,
    verticalAlignment = Alignment.Top,
  ) {
    PredefinedTemplate(
      source = config.assets.templateBuildImage,
      text = stringResource(fm.here.ui.R.string.template_picker_build_your_own),
      color = ColorPalette.hereEmerald,
      modifier = Modifier.clickable(onClick = onBuildClick),
    )
    PredefinedTemplate(
      source = config.assets.templateNewbieImage,
      text = stringResource(fm.here.ui.R.string.template_picker_here_for_beginners),
      color = ColorPalette.hereYellow,
      modifier = Modifier.clickable(onClick = onNewbieClick)
    )
    PredefinedTemplate(
      source = config.assets.templateSurpriseImage,
      text = stringResource(fm.here.ui.R.string.template_picker_surprise_me),
      color = ColorPalette.hereRed,
      modifier = Modifier.clickable(onClick = onSurpriseClick)
    )
  }
}

/**
 * The caller's modifier, which carries the click, goes on the whole column, so the label is
 * tappable as well as the tile. The image fills the tile inside its 8 dp padding.
 */
@Composable
private fun PredefinedTemplate(
  source: MediaSource,
  text: String,
  color: Color,
  modifier: Modifier = Modifier,
) {
  Column(
    modifier = modifier,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    Box(
      modifier = Modifier
        .size(width = 102.dp, height = 78.dp)
        .background(
          color = color,
          shape = RoundedCornerShape(14.dp)
        )
        .clip(RoundedCornerShape(14.dp))
        .padding(8.dp),
      contentAlignment = Alignment.Center,
    ) {
      Image(
        source = source,
        contentDescription = null,
        modifier = Modifier.matchParentSize(),
      )
    }
    Text(
      text,
      modifier = Modifier.padding(top = 4.dp),
      color = color,
      fontSize = 12.sp,
      fontWeight = FontWeight.W700,
      textAlign = TextAlign.Center,
    )
  }
}

@Composable
private fun rememberLoadingPlaceholderPainter(): Painter {
  // The composition is loaded asynchronously and is null until it is ready. The progress animation
  // loops forever once it is available.
  val composition by rememberLottieComposition(
    LottieCompositionSpec.RawRes(fm.here.design.R.raw.chick_loading)
  )
  val progress by animateLottieCompositionAsState(
    composition,
    iterations = LottieConstants.IterateForever,
  )
  val painter = rememberLottiePainter(
    composition = composition,
    progress = progress,
  )
  return painter
    .withRequiredSize(DpSize(60.dp, 60.dp))
    .withWrapContentSize()
    .withBackground(
      brush = Brush.verticalGradient(
        listOf(
          ColorPalette.herePurple.copy(alpha = 0F),
          ColorPalette.herePurple.copy(alpha = 0.25F),
        ),
      ),
    )
}

/**
 * Uses the LazyListState created in TemplatePickerContent, so the centring effect there scrolls
 * this row. Snap flinging makes a fling stop aligned on an item.
 */
@Composable
private fun Categories(
  categories: PersistentList<RoomTemplateCategory>,
  chosenCategory: RoomTemplateCategory,
  scrollState: LazyListState,
  onCategoryClick: (RoomTemplateCategory) -> Unit,
  contentPadding: PaddingValues,
  modifier: Modifier = Modifier,
) {
  val flingBehavior = rememberSnapFlingBehavior(lazyListState = scrollState)
  LazyRow(
    modifier = modifier,
    state = scrollState,
    contentPadding = contentPadding,
    flingBehavior = flingBehavior,
  ) {
    items(
      items = categories,
      key = RoomTemplateCategory::id,
    ) { category ->
      Category(
        category = category,
        isSelected = category == chosenCategory,
        onClick = onCategoryClick,
      )
    }
  }
}

/**
 * One category as a pill with its display name; the chosen one is filled purple, the others
 * outlined.
 */
@Composable
private fun Category(
  category: RoomTemplateCategory,
  isSelected: Boolean,
  onClick: (RoomTemplateCategory) -> Unit,
) {
  // Modifier order matters here. The end padding comes first, so it forms the gap outside the
  // pill. Clip, background and border then shape the pill, and clickable comes before the inner
  // padding, so the whole pill, including its padding, is the touch target.
  Text(
    text = category.displayName,
    modifier = Modifier
      .padding(end = 8.dp)
      .clip(Shapes.pill)
      .background(if (isSelected) ColorPalette.herePurple else ColorPalette.white)
      .border(1.dp, ColorPalette.herePurple, Shapes.pill)
      .clickable { onClick(category) }
      .padding(horizontal = 16.dp, vertical = 8.dp),
    color = if (isSelected) ColorPalette.white else ColorPalette.herePurple,
    fontSize = 14.sp,
    fontWeight = FontWeight.W700,
    maxLines = 1,
  )
}

/**
 * The image is null when template.image is null, in which case only the shape and placeholder
 * apply. An aspect ratio of 0.8 makes a 160 dp wide cell 200 dp tall. Each item remembers its own
 * looping placeholder animation.
 */
@Composable
internal fun Template(
  template: RoomTemplate,
  modifier: Modifier = Modifier,
) {
  Column(
    modifier = modifier,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    Image(
      source = template.image?.toDesign(MediaSource.AssetType.PickerAsset),
      contentDescription = template.name,
      modifier = Modifier
        .fillMaxWidth()
        .aspectRatio(0.8F)
        .clip(RoundedCornerShape(20.dp)),
      placeholder = rememberLoadingPlaceholderPainter(),
      contentScale = ContentScale.Crop,
    )
    Text(
      template.name,
      modifier = Modifier.padding(top = 12.dp),
      color = ColorPalette.black,
      fontSize = 14.sp,
      fontWeight = FontWeight.W800,
      textAlign = TextAlign.Center,
    )
    Text(
      text = template.description,
      modifier = Modifier.padding(top = 4.dp),
      color = ColorPalette.hereGray,
      fontSize = 12.sp,
      fontWeight = FontWeight.W500,
      textAlign = TextAlign.Center,
    )
  }
}

/**
 * The "all" category uses a localized resource string. Other categories look up their name by the
 * current language code and fall back to the capitalized raw name when that language has no entry.
 */
internal val RoomTemplateCategory.displayName: String
  @Composable
  get() {
    return if (isAllCategory) {
      stringResource(fm.here.ui.R.string.template_picker_category_all)
    } else {
      names[getCurrentLanguageCode()] ?: name.capitalize()
    }
  }

/**
 * Previews the screen with TemplatePicker.State.EMPTY.
 */
@Composable
@Preview
fun TemplatePickerPreview() {
  PreviewSurface {
    TemplatePickerContent(
      state = TemplatePicker.State.EMPTY,
    )
  }
}
