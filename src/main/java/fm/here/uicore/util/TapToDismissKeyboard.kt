package fm.here.uicore.util

import androidx.compose.ui.Modifier

/**
 * Dismiss the keyboard when tapping outside of text fields (anywhere else on the screen)
 */
fun Modifier.tapToDismissKeyboard(): Modifier = this then TapToDismissKeyboardElement

/**
 * Same modifier as tapToDismissKeyboard, with no separate tap handling.
 */
fun Modifier.consumeTaps(): Modifier = tapToDismissKeyboard()
