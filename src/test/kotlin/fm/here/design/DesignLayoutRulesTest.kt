/*
 * Checks design-module helpers directly and two composables through a Compose test rule under
 * Robolectric. The pure checks cover PaddingValues side handling (take, plus, union), RunPosition
 * for chat bubble runs, and character helpers for initials and emoji-only messages. The UI checks
 * render components inside PreviewSurface, then find nodes by text or content description and
 * click them.
 */
package fm.here.design

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import fm.here.base.util.firstVisibleCharOrNull
import fm.here.base.util.hasOnlyEmojis
import fm.here.design.components.`ComposableSingletonsSwitchRowKt`
import fm.here.design.components.TopBar
import fm.here.design.components.chat.RunPosition
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.plus
import fm.here.design.padding.take
import fm.here.design.padding.union
import fm.here.design.theme.PreviewSurface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Content padding of the scaffold, chat bubble runs, initials and big-emoji messages. */
@RunWith(RobolectricTestRunner::class)
class DesignLayoutRulesTest {
    /**
     * Rule that hosts setContent and the node finders for the two UI tests.
     */
    @get:Rule
    val compose = createComposeRule()

    /**
     * take keeps only the named sides and zeroes the rest; Start resolves to left in LTR and right
     * in RTL. + adds per side (top 2 + 10 = 12); union gives top 10 from 2 and 10, and keeps the
     * other sides.
     */
    @Test
    fun paddingSidesTakeAddAndUnionPerSide() {
        val insets = PaddingValues(start = 1.dp, top = 2.dp, end = 3.dp, bottom = 4.dp)
        // The top bar takes top and both horizontal sides; Start follows the layout direction.
        val topBar = insets.take(PaddingValuesSides.Top + PaddingValuesSides.Horizontal)
        assertEquals(listOf(1.dp, 2.dp, 3.dp, 0.dp), topBar.sides(LayoutDirection.Ltr))
        val start = insets.take(PaddingValuesSides.Start)
        assertEquals(listOf(1.dp, 0.dp, 0.dp, 0.dp), start.sides(LayoutDirection.Ltr))
        assertEquals(listOf(0.dp, 0.dp, 1.dp, 0.dp), start.sides(LayoutDirection.Rtl))

        val bar = PaddingValues(top = 10.dp)
        assertEquals(listOf(1.dp, 12.dp, 3.dp, 4.dp), (insets + bar).sides(LayoutDirection.Ltr))
        assertEquals(listOf(1.dp, 10.dp, 3.dp, 4.dp), (insets union bar).sides(LayoutDirection.Ltr))
        // All expands to each named side, with Start, Left, End and Right listed separately.
        assertEquals("PaddingValuesSides(Start+Left+Top+End+Right+Bottom)", PaddingValuesSides.All.toString())
    }

    /**
     * below alone gives First, both give Middle, above alone gives Last, neither gives Single.
     * Single counts as both first and last.
     */
    @Test
    fun bubbleRunsFollowTheirNeighbours() {
        assertEquals(RunPosition.Single, RunPosition.of(below = false, above = false))
        assertEquals(RunPosition.First, RunPosition.of(below = true, above = false))
        assertEquals(RunPosition.Middle, RunPosition.of(below = true, above = true))
        assertEquals(RunPosition.Last, RunPosition.of(below = false, above = true))
        assertTrue(RunPosition.Single.isFirst && RunPosition.Single.isLast)
        assertFalse(RunPosition.Middle.isFirst || RunPosition.Middle.isLast)
    }

    /**
     * firstVisibleCharOrNull skips leading whitespace and returns a whole character: the accent
     * with its e, the skin tone with its thumb, both flag halves, the joined family. Whitespace
     * and a zero-width space alone give null.
     */
    @Test
    fun initialsAndEmojiOnlyMessagesKeepWholeCharacters() {
        assertEquals("A", firstVisibleCharOrNull("  Alex"))
        assertEquals("e\u0301", firstVisibleCharOrNull("e\u0301mile"))
        assertEquals("👍🏽", firstVisibleCharOrNull("👍🏽 thumbs"))
        assertEquals("🇲🇽", firstVisibleCharOrNull("🇲🇽🇲🇽"))
        assertEquals("👨‍👩‍👧", firstVisibleCharOrNull("👨‍👩‍👧 family"))
        assertNull(firstVisibleCharOrNull(" \u200B\n"))

        // Spaces between emojis are allowed, and a keycap counts as an emoji. Empty text, mixed
        // words and plain digits do not.
        assertTrue(hasOnlyEmojis("💩"))
        assertTrue(hasOnlyEmojis("💩💩"))
        assertTrue(hasOnlyEmojis("🇲🇽"))
        assertTrue(hasOnlyEmojis("👍🏽 ❤️"))
        assertTrue(hasOnlyEmojis("1️⃣"))
        assertFalse(hasOnlyEmojis(""))
        assertFalse(hasOnlyEmojis("💩 poop"))
        assertFalse(hasOnlyEmojis("123"))
    }

    /**
     * Renders switchRowPreview from ComposableSingletonsSwitchRowKt; two rows carry the checked
     * label.
     */
    @Test
    fun sampleRowsHeldByAComposableSingletonRender() {
        compose.setContent {
            PreviewSurface { `ComposableSingletonsSwitchRowKt`.switchRowPreview() }
        }
        compose.onAllNodesWithText("Switch row, checked").assertCountEquals(2)
        compose.onNodeWithText("Switch row, two lines, very very very long text").assertExists()
    }

    /**
     * Giving TopBar an onBackClick shows a node described Back, and one click calls the lambda
     * once.
     */
    @Test
    fun aTopBarWithABackActionShowsABackButton() {
        var backs = 0
        compose.setContent {
            PreviewSurface { TopBar(title = "Friend requests", onBackClick = { backs++ }) }
        }
        compose.onNodeWithContentDescription("Back").performClick()
        assertEquals(1, backs)
    }

    /**
     * Lists padding as left, top, right, bottom, resolved for the given direction.
     */
    private fun PaddingValues.sides(direction: LayoutDirection) = listOf(
        calculateLeftPadding(direction),
        calculateTopPadding(),
        calculateRightPadding(direction),
        calculateBottomPadding(),
    )
}
