package fm.here.ui.features.createroom

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import fm.here.design.components.SwitchRow
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.ui.R

/** The text style of the switch rows in a room's settings. */
val roomSwitchRowTextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.W700)

/**
 * Switches a room between unlocked (anyone with the link comes in) and locked (people wait to be
 * let in), with a line saying what the choice means.
 */
@Composable
fun RoomLockSwitchRow(
    isUnlocked: Boolean,
    onUnlockedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Column(modifier) {
        SwitchRow(
            text = stringResource(
                if (isUnlocked) R.string.finalize_room_unlocked_title else R.string.finalize_room_locked_title,
            ),
            checked = isUnlocked,
            onCheckedChange = onUnlockedChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            textStyle = roomSwitchRowTextStyle,
            contentPadding = PaddingValues(),
        )
        Text(
            text = stringResource(
                if (isUnlocked) R.string.finalize_room_unlocked_subtitle else R.string.finalize_room_locked_subtitle,
            ),
            modifier = Modifier.fillMaxWidth(),
            color = ColorPalette.halfWhite,
            fontSize = 14.sp,
        )
    }
}
