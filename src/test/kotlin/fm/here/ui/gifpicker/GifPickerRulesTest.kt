/*
 * Checks GifPickerPresenter's isAnimatedText extension against each GiphyResource kind. Text
 * results count only when isDynamic is true, and the Unknown built here with true also counts.
 */
package fm.here.ui.gifpicker

import fm.here.core.data.Url
import fm.here.core.features.giphy.data.GiphyResource
import fm.here.ui.features.gifpicker.GifPickerPresenter
import org.junit.Assert.assertEquals
import org.junit.Test

/** The GIF picker: text search pages two endpoints, so animated text results are counted apart. */
class GifPickerRulesTest {
    private val url = Url("https://media.example/x.gif")

    @Test
    fun onlyDynamicTextCountsAsAnimatedText() = with(GifPickerPresenter) {
        assertEquals(true, GiphyResource.Text("1", "t", url, width = 1f, height = 1f, isDynamic = true).isAnimatedText())
        assertEquals(false, GiphyResource.Text("2", "t", url, width = 1f, height = 1f, isDynamic = false).isAnimatedText())
        assertEquals(true, GiphyResource.Unknown("3", "t", url, true).isAnimatedText())
        // A Gif is checked only as a negative case.
        assertEquals(false, GiphyResource.Gif("4", "t", url, null, null, 1f, 1f).isAnimatedText())
    }
}
