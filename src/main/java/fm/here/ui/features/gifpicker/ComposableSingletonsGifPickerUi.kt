/*
 * Stores composable lambdas as fields of one object, so each lambda is created once and the same
 * instance is returned on every read. The first picks between a progress indicator and the Giphy
 * search image from a Boolean. The second draws the clear icon. The third renders GifPickerContent
 * with a State made by copying State.EMPTY and filling in trending searches and a map of five
 * results: three Gif entries, one Text entry and one Unknown entry.
 */
package fm.here.ui.features.gifpicker

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import fm.here.core.data.Url
import fm.here.core.data.immutableSetOf
import fm.here.core.data.toImmutableMap
import fm.here.core.features.giphy.data.GiphyResource
import fm.here.base.util.nextFloat
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Icon
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.Images
import fm.here.ui.features.gifpicker.GifPicker.State
import kotlin.random.Random

internal object ComposableSingletonsGifPickerUi {

  /**
   * Animated content that shows a [CircularProgressIndicator] while loading and the Giphy
   * search image otherwise.
   *
   * Lambda parameters:
   * 1. AnimatedContentScope (receiver)
   * 2. isLoading: Boolean
   */
  val loadingOrSearchImage: @Composable AnimatedContentScope.(Boolean) -> Unit = { isLoading ->
    if (isLoading) {
      // This branch runs when the Boolean handed in through the AnimatedContentScope receiver is
      // true. It draws in ColorPalette.hereOrange with a 2.dp stroke.
      CircularProgressIndicator(
          color = ColorPalette.hereOrange,
          strokeWidth = 2.dp
      )
    } else {
      // The content description is null, so accessibility services treat the image as decorative
      // and skip it.
      Image(
          painter = Images.giphySearch,
          contentDescription = null
      )
    }
  }

  /**
   * Clear icon.
   */
  val clearIcon: @Composable () -> Unit = {
    Icon(
        painter = Icons.clear,
        contentDescription = "Clear"
    )
  }

  /**
   * Picker content filled with sample trending searches and results.
   */
  val samplePreview: @Composable () -> Unit = {
    
    GifPickerContent(
      state = State.EMPTY.copy(
        trendingSearches = immutableSetOf("senor frogs", "app.example", "sample search"),
        results = (0..2).map { index ->
          Random(index).let {
            // Each Random is seeded with its index, so the values it draws repeat from run to run
            // for that index. Width is fixed at 200f, while height comes from nextFloat.
            GiphyResource.Gif(
              id = "id:$index",
              title = "title $index",
              url = Url("https://fake.jpeg/$index"),
              null,
              null,
              width = 200f,
              height = it.nextFloat(50f, 200f)
            )
          }
        }.plus(
          GiphyResource.Text(
            id = "id:text",
            title = "title text",
            url = Url("https://fake.jpeg/text"),
            null,
            null,
            width = 200f,
            height = 100f,
            isDynamic = false,
          )
        ).plus(
          GiphyResource.Unknown(
            id = "id:unknown",
            title = "title unknown",
            url = Url("https://www.example.com/fake.gif"),
            false
          )
        ).associateBy { it.id }.toImmutableMap(),
        isLoading = false,
        isLoadingMore = false,
        mode = GifPicker.Mode.GIF,
        showUnknownItems = true
      ),
    )
  }
}
