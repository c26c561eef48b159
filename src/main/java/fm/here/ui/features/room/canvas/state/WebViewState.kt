/*
 * Holds a web view's loading state in Compose state, starting at Initializing, so readers
 * recompose when it changes.
 */
package fm.here.ui.features.room.canvas.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class WebViewState {
    var loadingState by mutableStateOf<LoadingState>(LoadingState.Initializing)
}
