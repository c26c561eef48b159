/*
 * Checks how theme helpers turn server values into fonts, message colours and gradients. Font
 * checks inspect the FontListFontFamily that FontOptions returns. Robolectric's package manager
 * shadow registers a fonts provider to flip areGoogleFontsAvailable. The gradient check paints
 * CssLinearGradientBrush into a bitmap with native graphics, then samples pixels at edges and
 * corners.
 */
package fm.here.design

import android.content.Context
import android.content.pm.ProviderInfo
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.text.font.FontListFontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.ResourceFont
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.test.core.app.ApplicationProvider
import fm.here.base.data.degrees
import fm.here.design.painter.CssLinearGradientBrush
import fm.here.design.theme.FontOptions
import fm.here.design.theme.MessageColor
import fm.here.design.theme.UiFont
import fm.here.design.theme.areGoogleFontsAvailable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Fonts, message colours and gradients as screens take them from server values. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DesignThemeRulesTest {
    /**
     * Robolectric application context, whose package manager starts without the fonts provider.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Null and empty names give the default family. A known name returns the same prepared object
     * each time, and an unknown name a new one. Lobster has 9 provider fonts; Inter has those 9
     * plus 8 bundled ones, and at W400 the provider font comes before inter_regular.
     */
    @Test
    fun fontNamesFromTheServerResolveToFamiliesWithTheBundledFallback() {
        val inter = FontOptions.default.second
        assertSame(inter, FontOptions.getOrDefault(null))
        assertSame(inter, FontOptions.getOrDefault(""))
        // Known names come from the prepared list, unknown ones are built on each call.
        assertSame(FontOptions.getOrDefault("Lobster"), FontOptions.getOrDefault("Lobster"))
        assertNotSame(FontOptions.getOrDefault("Not A Font"), FontOptions.getOrDefault("Not A Font"))

        // Every weight asks the provider first; only Inter also has bundled fonts behind it.
        val googleInter = (FontOptions.getOrDefault("Inter") as FontListFontFamily).fonts
        val lobster = (FontOptions.getOrDefault("Lobster") as FontListFontFamily).fonts
        assertEquals(9, lobster.size)
        assertTrue(lobster.none { it is ResourceFont })
        assertEquals(9 + 8, googleInter.size)
        val regular = googleInter.filter { it.weight == FontWeight.W400 }
        assertFalse(regular[0] is ResourceFont)
        assertEquals(R.font.inter_regular, (regular[1] as ResourceFont).resId)
    }

    /**
     * Without the provider Bitter resolves to default Inter. Registering a provider under that
     * authority makes it available, and Bitter then resolves to another family.
     */
    @Test
    fun uiFontFallsBackToBundledInterUnlessTheFontsProviderIsInstalled() {
        assertFalse(context.areGoogleFontsAvailable)
        assertSame(FontOptions.default.second, UiFont.Bitter.resolve(context))

        shadowOf(context.packageManager).addOrUpdateProvider(
            ProviderInfo().apply {
                authority = "com.google.android.gms.fonts"
                packageName = "com.google.android.gms"
                name = "FontsProvider"
            },
        )
        assertTrue(context.areGoogleFontsAvailable)
        assertNotSame(FontOptions.default.second, UiFont.Bitter.resolve(context))
    }

    /**
     * Both colours give that pair; a null for either gives MessageColor.default.
     */
    @Test
    fun messageColorsNeedBothColoursOrFallBackToTheDefault() {
        assertEquals(MessageColor(Color.Red, Color.Blue), MessageColor.getOrDefault(Color.Red, Color.Blue))
        assertEquals(MessageColor.default, MessageColor.getOrDefault(Color.Red, null))
        assertEquals(MessageColor.default, MessageColor.getOrDefault(null, Color.Blue))
    }

    /**
     * paint draws one gradient rect over a bitmap and returns a pixel reader. assertNear compares
     * only the red and blue channels within 0.05.
     */
    @Test
    fun cssGradientAnglesPointLikeCss() {
        val red = Color(0xFFFF0000)
        val blue = Color(0xFF0000FF)
        fun paint(degrees: Int, width: Int, height: Int): (Int, Int) -> Color {
            val bitmap = ImageBitmap(width, height)
            CanvasDrawScope().draw(Density(1f), LayoutDirection.Ltr, Canvas(bitmap), Size(width.toFloat(), height.toFloat())) {
                drawRect(CssLinearGradientBrush(degrees.degrees, listOf(red, blue)))
            }
            val pixels = bitmap.toPixelMap()
            return { x, y -> pixels[x, y] }
        }
        fun assertNear(expected: Color, actual: Color) =
            assertTrue("$actual is not near $expected", abs(expected.red - actual.red) < .05f && abs(expected.blue - actual.blue) < .05f)

        // 0deg runs "to top": the first colour at the bottom edge, the last at the top edge.
        paint(0, 40, 100).let { at -> assertNear(red, at(20, 99)); assertNear(blue, at(20, 0)) }
        // 90deg runs "to right".
        paint(90, 100, 40).let { at -> assertNear(red, at(0, 20)); assertNear(blue, at(99, 20)) }
        // 45deg in a square runs from the bottom-left corner to the top-right one.
        paint(45, 64, 64).let { at -> assertNear(red, at(0, 63)); assertNear(blue, at(63, 0)) }
        // Colours spread evenly: the middle of a 0deg gradient is half way.
        paint(0, 40, 101).let { at -> assertEquals(.5f, at(20, 50).red, .05f) }
    }

    /**
     * Delegates to kotlin.math.abs.
     */
    private fun abs(value: Float) = kotlin.math.abs(value)
}
