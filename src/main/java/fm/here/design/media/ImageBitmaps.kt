/*
 * Loads a media source through the image loader picked for it and exposes the decoded bitmap as
 * Compose state, which stays null while loading and whenever the source is null.
 */
package fm.here.design.media

import android.graphics.drawable.BitmapDrawable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.referentialEqualityPolicy
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext

import coil.request.ImageRequest

/**
 * Returns the result of executing an [ImageRequest] as an [ImageBitmap].
 */
@Composable
fun rememberImageBitmapAsState(source: MediaSource?): State<ImageBitmap?> {
    val context = LocalContext.current
    val imageLoader = LocalImageLoaders.current.imageLoaderFor(source)
    // Referential equality makes every newly decoded bitmap count as a change.
    val result = remember { mutableStateOf<ImageBitmap?>(null, referentialEqualityPolicy()) }
    // Keyed on source, so a new source cancels the running load and starts another.
    LaunchedEffect(source) {
        if (source == null) {
            result.value = null
        } else {
            val request = ImageRequest.Builder(context)
                .data(source.toAsyncImageModel())
                .build()
            // Error results or non-bitmap drawables leave the state null.
            result.value = (imageLoader.execute(request).drawable as? BitmapDrawable)?.bitmap?.asImageBitmap()
        }
    }
    return result
}
