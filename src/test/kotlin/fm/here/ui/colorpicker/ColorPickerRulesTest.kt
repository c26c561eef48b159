package fm.here.ui.colorpicker

import androidx.compose.ui.graphics.luminance
import fm.here.ui.features.colorpicker.ColorsByHue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The colour grid of the room's colour picker: a gray on top of each hue column, hues getting lighter downwards. */
class ColorPickerRulesTest {
    @Test
    fun theGridIsTwelveColumnsOfTwelveSwatches() {
        assertEquals(12, ColorsByHue.size)
        assertTrue(ColorsByHue.all { it.size == 12 })
    }

    @Test
    fun theGraysRunFromWhiteDownwardsWithoutReachingBlack() {
        val grays = ColorsByHue.map { it.first() }
        assertEquals(1f, grays.first().luminance(), 0.001f)
        assertTrue(grays.zipWithNext().all { (a, b) -> a.luminance() > b.luminance() })
        assertTrue(grays.last().luminance() > 0f)
    }

    @Test
    fun eachHueGetsLighterDownItsColumn() {
        ColorsByHue.forEach { column ->
            val hues = column.drop(1)
            assertTrue(hues.zipWithNext().all { (a, b) -> a.luminance() < b.luminance() })
        }
    }
}
