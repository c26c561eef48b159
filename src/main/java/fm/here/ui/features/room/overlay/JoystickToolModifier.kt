package fm.here.ui.features.room.overlay

import androidx.compose.ui.Modifier

/**
 * Indicator-only modifier. No input is handled here.
 */
internal fun Modifier.joystickIndicator(state: JoystickToolState): Modifier =
    then(JoystickIndicatorElement(state))

/**
 * Combined indicator + input modifier for joystick tools.
 *
 * Handles tap (calls [onTap], resets), hold (calls [onSpamTick] every 200ms),
 * and drag (calls [JoystickToolState.onDrag]).
 *
 * @param onSpamTick if non-null, hold ticks are enabled and called every 200ms
 */
internal fun Modifier.joystickTool(
    state: JoystickToolState,
    onTap: () -> Unit,
    onSpamTick: (() -> Unit)? = null,
): Modifier = then(
    JoystickToolIndicatorElement(
        state = state,
        onTap = onTap,
        onSpamTick = onSpamTick,
    ),
)
