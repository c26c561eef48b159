package fm.here.uicore.util

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController

@Composable
fun rememberKeyboardController(): KeyboardController {
    val keyboardController = LocalSoftwareKeyboardController.current
    val isKeyboardOpen = isKeyboardOpenAsState()

    // Keyed on the State object, not its value, so the controller survives keyboard open/close
    // changes and is rebuilt only when the inset source or platform controller changes.
    return remember(
        isKeyboardOpen,
        keyboardController,
    ) {
        KeyboardController(
            isKeyboardOpen = isKeyboardOpen,
            keyboardController = keyboardController,
        )
    }
}

@Composable
fun isKeyboardOpenAsState(): State<Boolean> {
    val density = LocalDensity.current
    val imeInsets = WindowInsets.ime
    return remember(density, imeInsets) {
        // Readers recompose only when open/closed flips, not on every frame of the keyboard inset
        // animation.
        derivedStateOf { imeInsets.getBottom(density) > 0 }
    }
}
