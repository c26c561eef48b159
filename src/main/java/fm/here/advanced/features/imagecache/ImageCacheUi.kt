package fm.here.advanced.features.imagecache

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

object ImageCacheUi : Ui<ImageCache.State> {

    @Composable
    override fun Content(state: ImageCache.State, modifier: Modifier) {
        // Passes the modifier through unchanged.
        ImageCacheContent(state, modifier)
    }
}
