/*
 * Holds the locked feature's text in Compose state, so show and dismiss trigger recomposition;
 * null hides the dialog.
 */
package fm.here.design.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class ForbiddenDialogState {
    internal var what: String? by mutableStateOf(null)

    fun show(what: String) {
        this.what = what
    }

    fun dismiss() {
        what = null
    }
}
