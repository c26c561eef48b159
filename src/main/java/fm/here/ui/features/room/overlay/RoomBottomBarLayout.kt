/*
 * Lays out a room's bottom bar from a start slot, an end slot and a group of squishable buttons.
 * It picks one row or two from the width left after the horizontal content padding.
 * RoomBottomBarLayout reads its constraints and passes the same slots and padding to SingleRowBar
 * or TwoRowBar. Each variant splits contentPadding among its children, so outer padding sits on
 * the edge elements instead of wrapping the whole bar.
 */
package fm.here.ui.features.room.overlay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.dp
import fm.here.design.components.SquishableRow
import fm.here.design.components.SquishableRowScope
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.take
import fm.here.uicore.util.consumeTaps

// Enough width to fit 6 buttons (8dp padding)
private val MinWidthForSixButtons = 48.dp * 6 + 8.dp * 5

@Composable
fun RoomBottomBarLayout(
    start: @Composable () -> Unit,
    end: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
    buttons: @Composable SquishableRowScope.() -> Unit,
) {
    // BoxWithConstraints exposes maxWidth during composition so the layout can be chosen. The
    // caller's modifier stays on this box, and the chosen bar only fills its width.
    BoxWithConstraints(modifier = modifier) {
        val direction = LocalLayoutDirection.current
        // MinWidthForSixButtons is 48 * 6 + 8 * 5 = 328dp. A 360dp width with 16dp padding on each
        // side leaves exactly 328dp and keeps one row. With 17dp on each side it leaves 326dp and
        // switches to two rows.
        val widthAvailable =
            this.maxWidth -
                contentPadding.calculateStartPadding(direction) -
                contentPadding.calculateEndPadding(direction)

        // Use two rows if the available width doesn't have 6 button slots
        if (widthAvailable >= MinWidthForSixButtons) {
            SingleRowBar(
                contentPadding = contentPadding,
                modifier = Modifier.fillMaxWidth(),
                start = start,
                end = end,
                buttons = buttons,
            )
        } else {
            TwoRowBar(
                contentPadding = contentPadding,
                modifier = Modifier.fillMaxWidth(),
                start = start,
                end = end,
                buttons = buttons,
            )
        }
    }
}

/*
    +-----------------------------------+
    |  start                        end |
    |     [ button ][ button ][ button ]|
    +-----------------------------------+
 */
@Composable
private fun TwoRowBar(
    contentPadding: PaddingValues,
    start: @Composable () -> Unit,
    end: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    buttons: @Composable SquishableRowScope.() -> Unit,
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        // The top row holds only the two slots. SpaceBetween pushes start and end to opposite
        // edges, however wide either one is.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This box takes the start and top sides of contentPadding, 8dp toward the end slot
            // and 4dp below. The bottom side is left for the button row. consumeTaps comes before
            // the padding, so it covers the padded area too.
            Box(
                modifier =
                    Modifier
                        .consumeTaps()
                        .padding(start = contentPadding.calculateStartPadding(LocalLayoutDirection.current))
                        .padding(contentPadding.take(PaddingValuesSides.Top))
                        .padding(end = 8.dp, bottom = 4.dp),
            ) {
                start()
            }
            // Mirrors the start box, with the end side of contentPadding and 8dp toward the start
            // slot.
            Box(
                modifier =
                    Modifier
                        .consumeTaps()
                        .padding(end = contentPadding.calculateEndPadding(LocalLayoutDirection.current))
                        .padding(contentPadding.take(PaddingValuesSides.Top))
                        .padding(start = 8.dp, bottom = 4.dp),
            ) {
                end()
            }
        }

        // The button row gets the full width, the bottom and both horizontal sides of
        // contentPadding, and 4dp on top. With the slots' 4dp bottom padding, that makes an 8dp
        // gap between the rows.
        SquishableRow(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .consumeTaps()
                    .padding(top = 4.dp)
                    .padding(contentPadding.take(PaddingValuesSides.Bottom + PaddingValuesSides.Horizontal)),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
            content = buttons,
        )
    }
}

/*
    +-----------------------------------+
    |  start  [button][button]      end |
    +-----------------------------------+
 */
@Composable
private fun SingleRowBar(
    contentPadding: PaddingValues,
    start: @Composable () -> Unit,
    end: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    buttons: @Composable SquishableRowScope.() -> Unit,
) {
    // Bottom alignment lines up the slots and the buttons on their lower edges. Each child applies
    // the vertical contentPadding itself.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Bottom
    ) {
        Box(
            modifier =
                Modifier
                    .consumeTaps()
                    .padding(start = contentPadding.calculateStartPadding(LocalLayoutDirection.current))
                    .padding(contentPadding.take(PaddingValuesSides.Vertical))
                    .padding(end = 8.dp),
        ) {
            start()
        }
        // A weight with fill = false measures this row after both slots and caps it at the
        // leftover width without stretching it. The slots keep their natural size, and the buttons
        // squish when space is short. Its 8dp horizontal padding adds to the slots' own 8dp,
        // giving 16dp between a slot and the buttons.
        SquishableRow(
            modifier =
                Modifier
                    // allow squishing
                    .weight(1f, fill = false)
                    .consumeTaps()
                    .padding(contentPadding.take(PaddingValuesSides.Vertical))
                    .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            content = buttons,
        )
        // Mirrors the start box. It takes the end side of contentPadding and keeps 8dp toward the
        // buttons.
        Box(
            modifier =
                Modifier
                .consumeTaps()
                    .padding(end = contentPadding.calculateEndPadding(LocalLayoutDirection.current))
                    .padding(contentPadding.take(PaddingValuesSides.Vertical))
                    .padding(start = 8.dp),
        ) {
            end()
        }
    }
}
