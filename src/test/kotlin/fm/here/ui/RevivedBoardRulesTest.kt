/*
 * Checks the pure board geometry helpers. They cover how a drag offset and a pinch scale change an
 * element's layout, the bounds on that scale, how a twist wraps the rotation angle, which element
 * types may be resized, the rectangle that frames all placed elements, and the center crop of the
 * board background. Every case runs on plain values, so no Android runtime is needed.
 */
package fm.here.ui

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import fm.here.api.features.room.service.LocalElementLayout
import fm.here.api.features.room.service.LocalSnapshotElement
import fm.here.ui.features.welcome.boardBackgroundCrop
import fm.here.ui.features.welcome.boardBounds
import fm.here.ui.features.welcome.canResize
import fm.here.ui.features.welcome.movedLayout
import fm.here.ui.features.welcome.rotatedAngle
import org.junit.Assert.assertEquals
import org.junit.Test

/** Board: what a drag, pinch and twist make of an element's layout, and how the board is framed. */
class RevivedBoardRulesTest {
    /**
     * A 200 by 100 element at (100, 50) whose center is (200, 100); every case below derives from
     * it.
     */
    private val layout = LocalElementLayout(x = 100.0, y = 50.0, width = 200.0, height = 100.0, rotation = 10.0)

    @Test
    fun dragMovesAndPinchScalesAboutTheCenter() {
        // A drag adds its offset directly: 100 + 30 = 130 and 50 − 20 = 30.
        val moved = layout.movedLayout(30.0, -20.0, 1f, resize = true)
        assertEquals(130.0, moved.x, 0.0)
        assertEquals(30.0, moved.y, 0.0)
        // Doubling keeps the center where it was.
        val bigger = layout.movedLayout(0.0, 0.0, 2f, resize = true)
        // At scale 2 the size becomes 400 by 200, and keeping the center at (200, 100) puts the
        // corner at 200 − 200 = 0 and 100 − 100 = 0.
        assertEquals(400.0, bigger.width, 1e-9)
        assertEquals(200.0, bigger.height, 1e-9)
        assertEquals(0.0, bigger.x, 1e-9)
        assertEquals(0.0, bigger.y, 1e-9)
        // An element that can't be resized only moves.
        assertEquals(layout.copy(x = 105.0), layout.movedLayout(5.0, 0.0, 3f, resize = false))
    }

    @Test
    fun scaleStaysWithinTheServerSideLimits() {
        // Scale 0.01 would leave a height of 1; the test expects 20 instead, with the 2:1 ratio
        // kept, so the width is 40.
        val tiny = layout.movedLayout(0.0, 0.0, 0.01f, resize = true)
        assertEquals(20.0, tiny.height, 1e-9)
        assertEquals(40.0, tiny.width, 1e-9)
        // Scale 1000 would make the width 200,000; the expected width is 20,000, a hundredfold.
        val huge = layout.movedLayout(0.0, 0.0, 1000f, resize = true)
        assertEquals(20_000.0, huge.width, 1e-6)
    }

    @Test
    fun twistWrapsIntoZeroTo360() {
        // Angles add and then wrap: 10 + 30 = 40, 10 − 20 = −10 becomes 350, and 350 + 10 = 360
        // becomes 0.
        assertEquals(40.0, rotatedAngle(10.0, 30f), 1e-9)
        assertEquals(350.0, rotatedAngle(10.0, -20f), 1e-9)
        assertEquals(0.0, rotatedAngle(350.0, 10f), 1e-9)
    }

    @Test
    fun camerasKeepTheirSize() {
        // Only the type string decides; a CameraElement is refused and a TextElement is allowed.
        assertEquals(false, canResize(LocalSnapshotElement("c", type = "CameraElement")))
        assertEquals(true, canResize(LocalSnapshotElement("t", type = "TextElement")))
    }

    @Test
    fun boundsCoverEveryPlacedElement() {
        val elements = listOf(
            LocalSnapshotElement("a", layout = layout),
            LocalSnapshotElement("b", layout = layout.copy(x = -50.0, y = 300.0)),
            LocalSnapshotElement("c"),
        )
        // Element a spans x 100..300 and y 50..150, and b spans x −50..150 and y 300..400. Element
        // c has no layout and adds nothing. The union is (−50, 50, 300, 400), and the rotation
        // does not widen it.
        assertEquals(Rect(-50f, 50f, 300f, 400f), boardBounds(elements))
        // With nothing placed, a default 1000 by 1000 frame at the origin is returned.
        assertEquals(Rect(0f, 0f, 1000f, 1000f), boardBounds(emptyList()))
    }

    @Test
    fun backgroundIsCenterCropped() {
        // For a 1000 by 500 image and ratio 1, the crop is a 500 square shifted (1000 − 500) / 2 =
        // 250 to the right.
        assertEquals(IntOffset(250, 0) to IntSize(500, 500), boardBackgroundCrop(IntSize(1000, 500), 1f))
        // Ratio 4 keeps the full width, giving a height of 1000 / 4 = 250 and a top of (500 − 250)
        // / 2 = 125.
        assertEquals(IntOffset(0, 125) to IntSize(1000, 250), boardBackgroundCrop(IntSize(1000, 500), 4f))
    }
}
