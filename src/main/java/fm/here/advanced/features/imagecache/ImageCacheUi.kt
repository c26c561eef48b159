/*
 * Renders the image cache state as a scrollable list: a memory heading with one row, then a disk
 * heading with avatar, default, picker and ui rows. Each row shows a label with the percentage on
 * its first line and the used and max sizes on its second, plus a remove button that sends the
 * matching clear event through state.send. ImageCacheUi only forwards to ImageCacheContent, which
 * takes plain state so the preview can drive it without a presenter.
 */
package fm.here.advanced.features.imagecache

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui
import fm.here.design.components.ActionRow
import fm.here.design.components.IconButton
import fm.here.design.components.Scaffold
import fm.here.design.components.TopBar
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.ScreenPreviews

object ImageCacheUi : Ui<ImageCache.State> {

    @Composable
    override fun Content(state: ImageCache.State, modifier: Modifier) {
        ImageCacheContent(state, modifier)
    }
}

@Composable
fun ImageCacheContent(
    state: ImageCache.State,
    modifier: Modifier = Modifier
) {
    // The first lambda fills the top bar slot and pads the TopBar by the padding it receives; the
    // trailing lambda passes its padding on to the LazyColumn as content padding.
    Scaffold(
        { contentPadding ->
            TopBar(
                title = "Image Cache",
                onBackClick = { state.send(ImageCache.Event.GoBack) },
                modifier = Modifier.padding(contentPadding)
            )
        },
        modifier = modifier
    ) { contentPadding ->
        LazyColumn(contentPadding = contentPadding) {
            item { Text("Memory") }
            // A single memory row is enough because the presenter refuses loaders that do not
            // share one memory cache.
            item {
                val memoryCache = state.memoryCache
                // The label is two lines joined by a newline, so maxLines = 2 keeps both the
                // percentage and the used / max line visible.
                ActionRow(
                    "default: ${memoryCache.percentage}" +
                            "\n" +
                            "${memoryCache.used} / ${memoryCache.max} KB",
                    maxLines = 2
                ) {
                    IconButton(
                        onClick = { state.send(ImageCache.Event.ClearMemoryCache) },
                    ) {
                        // The null content description gives the icon no accessible label of its
                        // own.
                        Icon(Icons.Filled.Remove, null)
                    }
                }
            }
            item { Text("Disk") }
            // The four disk rows repeat the memory row's layout, each reading its own loader's
            // disk cache and sending its own clear event, so clearing one leaves the others
            // untouched.
            item {
                val avatarDiskCache = state.avatarDiskCache
                ActionRow(
                    "avatar: ${avatarDiskCache.percentage}" +
                            "\n" +
                            "${avatarDiskCache.used} / ${avatarDiskCache.max} KB",
                    maxLines = 2
                ) {
                    IconButton(
                        onClick = { state.send(ImageCache.Event.ClearAvatarDiskCache) },
                    ) {
                        Icon(Icons.Filled.Remove, null)
                    }
                }
            }
            item {
                val defaultCache = state.defaultDiskCache
                ActionRow(
                    "default: ${defaultCache.percentage}" +
                            "\n" +
                            "${defaultCache.used} / ${defaultCache.max} KB",
                    maxLines = 2
                ) {
                    IconButton(
                        onClick = { state.send(ImageCache.Event.ClearDefaultDiskCache) },
                    ) {
                        Icon(Icons.Filled.Remove, null)
                    }
                }
            }
            item {
                val pickerCache = state.pickerDiskCache
                ActionRow(
                    "picker: ${pickerCache.percentage}" +
                            "\n" +
                            "${pickerCache.used} / ${pickerCache.max} KB",
                    maxLines = 2
                ) {
                    IconButton(
                        onClick = { state.send(ImageCache.Event.ClearPickerDiskCache) },
                    ) {
                        Icon(Icons.Filled.Remove, null)
                    }
                }
            }
            item {
                val uiDiskCache = state.uiDiskCache
                ActionRow(
                    "ui: ${uiDiskCache.percentage}" +
                            "\n" +
                            "${uiDiskCache.used} / ${uiDiskCache.max} KB",
                    maxLines = 2
                ) {
                    IconButton(
                        onClick = { state.send(ImageCache.Event.ClearUiDiskCache) },
                    ) {
                        Icon(Icons.Filled.Remove, null)
                    }
                }
            }
        }
    }
}

@ScreenPreviews
@Composable
private fun ImageCacheContentPreview() {
    PreviewSurface {
        // One CacheBytes with 256 used of 1024 max is shared by all five rows, so the preview
        // shows identical rows, and send ignores every event.
        val cacheBytes = ImageCache.State.CacheBytes(usedBytes = 256, maxBytes = 1024)
        ImageCacheContent(
            state = ImageCache.State(
                memoryCache = cacheBytes,
                avatarDiskCache = cacheBytes,
                defaultDiskCache = cacheBytes,
                pickerDiskCache = cacheBytes,
                uiDiskCache = cacheBytes,
                send = {},
            )
        )
    }
}
