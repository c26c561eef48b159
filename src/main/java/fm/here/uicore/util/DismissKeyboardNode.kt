/*
 * A modifier node that hides the software keyboard through the controller it reads from
 * composition locals; with no controller, it does nothing.
 */
package fm.here.uicore.util

import androidx.compose.ui.Modifier
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.platform.LocalSoftwareKeyboardController

internal class DismissKeyboardNode :
    Modifier.Node(),
    CompositionLocalConsumerModifierNode {
    fun hide() {
        currentValueOf(LocalSoftwareKeyboardController)?.hide()
    }
}
