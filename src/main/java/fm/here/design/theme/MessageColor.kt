/*
 * Pairs a message's background color with the color drawn over it. The companion provides one
 * fallback pair, a fixed persistent list of selectable pairs, and a lookup that builds a pair only
 * when both colors are known and otherwise returns the fallback.
 */
package fm.here.design.theme

import androidx.compose.ui.graphics.Color
import kotlinx.collections.immutable.persistentListOf

data class MessageColor(val background: Color, val content: Color) {
    companion object {
        val default = MessageColor(ColorPalette.herePurple, ColorPalette.white)

        /**
         * List order is fixed, and some backgrounds appear more than once with different content
         * colors, so the entries are distinct pairs.
         */
        val all =
            persistentListOf(
                MessageColor(Color(0xFF6B1BE3), Color(0xFFB9DB70)),
                MessageColor(Color(0xFFF2F2F2), Color(0xFF12002D)),
                MessageColor(Color(0xFFF6335D), Color(0xFFFEB445)),
                MessageColor(Color(0xFF920D71), Color(0xFFF7776C)),
                MessageColor(Color(0xFFF6A833), Color(0xFF9668F7)),
                MessageColor(Color(0xFF1B77E4), Color(0xFF39C360)),
                MessageColor(Color(0xFF2293AA), Color(0xFFB9DB70)),
                MessageColor(Color(0xFF3398F6), Color(0xFFF6A833)),
                MessageColor(Color(0xFF959595), Color(0xFF12002D)),
                MessageColor(Color(0xFF22936A), Color(0xFFB9DB70)),
                MessageColor(Color(0xFF6B1BE3), Color(0xFFF6A833)),
                MessageColor(Color(0xFFB9DB70), Color(0xFF9668F7)),
                MessageColor(Color(0xFFFEB445), Color(0xFF12002D)),
                MessageColor(Color(0xFFF7776C), Color(0xFF920D71)),
                MessageColor(Color(0xFF6B1BE3), Color(0xFFF2F2F2)),
                MessageColor(Color(0xFFF6A833), Color(0xFF920D71)),
                MessageColor(Color(0xFF2293AA), Color(0xFFF6A833)),
                MessageColor(Color(0xFF920D71), Color(0xFFB9DB70)),
            )

        /**
         * Both colors must be non-null; for example getOrDefault(someColor, null) or
         * getOrDefault(null, null) yields default.
         */
        fun getOrDefault(background: Color?, content: Color?) =
            background?.let { content?.let { MessageColor(background, content) } } ?: default
    }
}
