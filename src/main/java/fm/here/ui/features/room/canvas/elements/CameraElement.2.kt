package fm.here.ui.features.room.canvas.elements

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerSnapDistance
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Text
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.media.snap.data.Lens
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

// Pager content that lays out each snap lens page; page 0 is the "no lens" entry.
@Composable
private fun BoxWithConstraintsScope.snapLensPagerContent(
  pagerState: PagerState,
  lenses: PersistentList<Lens>,
  scope: CoroutineScope,
) {
  // For example, a 360dp width gives 180dp per side and 140dp of padding, so 140 + 80 + 140 fills
  // the width and the selected tile sits in the middle.
  val snapLensSize = 80.dp
  val spacingEachSide = maxWidth / 2
  // Centres the current page horizontally
  val scrollAmount = spacingEachSide - snapLensSize / 2

  // Snap distance up to lenses.size lets one fling travel across the whole list instead of
  // stopping after a page.
  HorizontalPager(
    modifier = Modifier.fillMaxWidth(),
    state = pagerState,
    contentPadding = PaddingValues(horizontal = scrollAmount),
    pageSize = PageSize.Fixed(snapLensSize),
    beyondViewportPageCount = 6,
    flingBehavior =
      PagerDefaults.flingBehavior(
        state = pagerState,
        pagerSnapDistance = PagerSnapDistance.atMost(lenses.size),
      ),
  ) { page ->
    val modifier =
      Modifier.aspectRatio(1f)
        .graphicsLayer {
          // Distance from the selected position in pages. With current page 2, fraction 0.4 and
          // page 3, this is 0.6, giving 0.85.
          val pageOffset =
            abs((pagerState.currentPage - page) + pagerState.currentPageOffsetFraction)

          // We animate the alpha and scale, between 75% and 100%
          lerp(start = 0.75f, stop = 1f, fraction = 1f - pageOffset.coerceIn(0f, 1f)).also { scale ->
            alpha = scale
            scaleX = scale
            scaleY = scale
          }
        }

    // Lens pages are shifted by one because of the leading "None" page.
    val selectedLens = if (page == 0) null else lenses[page - 1]

    SnapLens(
      selectedLens = selectedLens,
      onClick = { scope.launch { pagerState.animateScrollToPage(page) } },
      modifier = modifier,
    )
  }
}

/**
 * One circular tile: a lens preview when a lens is given, otherwise a "None" label.
 */
@Composable
private fun SnapLens(
  selectedLens: Lens?,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
) {
  // The border comes before the clip so the ring is not cut off, and the clip before clickable
  // keeps the ripple circular.
  Box(
    modifier =
      modifier
        .border(width = 4.dp, color = ColorPalette.white, shape = CircleShape)
        .clip(CircleShape)
        .clickable(onClick = onClick),
    contentAlignment = Alignment.TopStart,
  ) {
    if (selectedLens != null) {
      // The spinner only goes away through onSuccess, so it stays up if the image never loads.
      var isLoading by remember { mutableStateOf(true) }
      if (isLoading) {
        CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
      }

      Image(
        modifier = Modifier.matchParentSize(),
        asset =
          MediaSource.Remote(
            uri = selectedLens.previewUri,
            type = MediaSource.AssetType.UiAsset,
          ),
        contentDescription = null,
        contentScale = ContentScale.Crop,
        onSuccess = remember { { isLoading = false } },
      )
    } else {
      Text(
        text = "None",
        textAlign = TextAlign.Center,
        fontSize = 10.sp,
        fontWeight = FontWeight.W600,
        modifier = Modifier.align(Alignment.Center),
      )
    }
  }
}
