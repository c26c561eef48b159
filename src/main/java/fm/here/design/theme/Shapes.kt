/*
 * Holds the app's shared Compose shapes: fixed rounded shapes for sheets, inputs and pills, and a
 * factory for chat bubble outlines that squares one bottom corner on the last bubble of a run. It
 * also has an avatar enum whose entries are themselves shapes. Each entry hands outline creation
 * to a shape defined alongside it, so an entry can be passed anywhere a Shape is expected.
 */
package fm.here.design.theme

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import fm.here.design.components.chat.MessageAlignment
import fm.here.design.components.chat.RunPosition

object Shapes {

    val sheet = RoundedCornerShape(24.dp)
    /**
     * Only the top corners are rounded, so the sheet sits flush against the bottom edge.
     */
    val bottomSheet =
        RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp, bottomEnd = 0.dp, bottomStart = 0.dp)
    val chatInput = RoundedCornerShape(24.dp)
    /**
     * Corners given as 100 percent are scaled down to fit, so the short sides come out fully
     * round.
     */
    val pill = RoundedCornerShape(100)
    val pillTop = RoundedCornerShape(
        topStartPercent = 100,
        topEndPercent = 100,
    )
    val chatListBanner: Shape = ChatListBannerShape

    /*
        chatBubbleShape draws a rounded rectangle with an optionally squared bottom corner on the last bubble of a chain of bubbles
    */
    fun chatBubbleShape(
        alignment: MessageAlignment = MessageAlignment.Start,
        sequencePosition: RunPosition = RunPosition.Single,
        radius: Dp = 10.dp
    ): Shape {
        // With Start alignment the bottomStart corner is squared, and with End alignment the
        // bottomEnd corner is. Start and end follow the layout direction. For example, End on the
        // last bubble with the default 10.dp radius gives corners 10, 10, 0, 10 (topStart, topEnd,
        // bottomEnd, bottomStart).
        return when (alignment) {
            MessageAlignment.Start -> {
                val bottomStart =
                    if (sequencePosition.isLast) 0.dp else radius
                RoundedCornerShape(
                    topStart = radius,
                    topEnd = radius,
                    bottomEnd = radius,
                    bottomStart = bottomStart
                )
            }

            MessageAlignment.End -> {
                val bottomEnd =
                    if (sequencePosition.isLast) 0.dp else radius
                RoundedCornerShape(
                    topStart = radius,
                    topEnd = radius,
                    bottomEnd = bottomEnd,
                    bottomStart = radius
                )
            }
        }
    }

    /**
     * Each entry passes createOutline straight to its wrapped shape, so any entry can be used with
     * clip or background with no mapping step.
     */
    enum class Avatar(private val shape: Shape) : Shape {
        Rectangle(AvatarRectangleShape),
        Circle(CircleShape),
        Triangle(TriangleShape),
        Hexagon(HexagonShape),
        Star(StarShape),
        Heart(HeartShape),
        ;

        override fun createOutline(
            size: Size,
            layoutDirection: LayoutDirection,
            density: Density,
        ): Outline = shape.createOutline(size, layoutDirection, density)
    }
}
