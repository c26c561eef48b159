/*
 * Loads MediaSource images through Coil. Each path maps the source to a Coil model with
 * toAsyncImageModel and picks a loader by asset type with imageLoaderFor. The composables read the
 * loader set from LocalImageLoaders, while the suspend helpers take it as a parameter and build
 * their own ImageRequests.
 */
package fm.here.design.media

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.request.SuccessResult
import com.google.accompanist.drawablepainter.DrawablePainter
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * A null source, or a model that resolves to null, gives AsyncImage no data, so it shows fallback,
 * which defaults to error.
 */
@Composable
fun Image(
    source: MediaSource?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    placeholder: Painter? = null,
    error: Painter? = null,
    fallback: Painter? = error,
    onLoading: ((AsyncImagePainter.State.Loading) -> Unit)? = null,
    onSuccess: ((AsyncImagePainter.State.Success) -> Unit)? = null,
    onError: ((AsyncImagePainter.State.Error) -> Unit)? = null,
    alignment: Alignment = Alignment.Center,
    contentScale: ContentScale = ContentScale.Fit,
    colorFilter: ColorFilter? = null,
) = AsyncImage(
    model = source?.toAsyncImageModel(),
    contentDescription = contentDescription,
    imageLoader = LocalImageLoaders.current.imageLoaderFor(source),
    modifier = modifier,
    placeholder = placeholder,
    error = error,
    fallback = fallback,
    onLoading = onLoading,
    onSuccess = onSuccess,
    onError = onError,
    alignment = alignment,
    contentScale = contentScale,
    colorFilter = colorFilter,
)

/**
 * Uses the same model and loader choice as Image, but returns a Painter so the caller can draw it.
 */
@Composable
fun rememberImagePainter(
    source: MediaSource?,
    contentScale: ContentScale = ContentScale.Fit,
): Painter {
    val imageLoaders = LocalImageLoaders.current
    return rememberAsyncImagePainter(
        model = source?.toAsyncImageModel(),
        imageLoader = imageLoaders.imageLoaderFor(source),
        contentScale = contentScale,
    )
}

/**
 * Starts one concurrent load per source, and coroutineScope suspends until all of them finish.
 * With intoMemory false, the memory cache is skipped.
 */
suspend fun preloadImages(
    context: Context,
    imageLoaders: ImageLoaders,
    intoMemory: Boolean,
    vararg sources: MediaSource,
) = coroutineScope {
    sources.forEach {
        launch { loadImage(context, imageLoaders, it, intoMemory) }
    }
}

/**
 * Failed loads come back as an ImageResult rather than being thrown.
 */
suspend fun loadImage(
    context: Context,
    imageLoaders: ImageLoaders,
    source: MediaSource,
    intoMemory: Boolean = true,
) = imageLoaders
    .imageLoaderFor(source).execute(
        ImageRequest.Builder(context)
            .data(source.toAsyncImageModel())
            .memoryCachePolicy(if (intoMemory) CachePolicy.ENABLED else CachePolicy.DISABLED)
            .build()
    )

/**
 * Throws ClassCastException for a non-success result, and IllegalStateException when the drawable
 * reports a negative intrinsic width or height.
 */
fun ImageResult.toPainterOrThrow(): Painter = (this as SuccessResult).drawable
    .let { DrawablePainter(it) }
    .apply { check(intrinsicSize != Size.Unspecified) { "Painter size is unspecified" } }

/**
 * Sets both the width and the height to size pixels. Returns null when the result carries no
 * drawable.
 */
suspend fun loadThumbnail(
    context: Context,
    imageLoaders: ImageLoaders,
    intoMemory: Boolean,
    source: MediaSource,
    size: Int,
): Drawable? = imageLoaders.imageLoaderFor(source).execute(
    ImageRequest.Builder(context)
        .data(source.toAsyncImageModel())
        .memoryCachePolicy(if (intoMemory) CachePolicy.ENABLED else CachePolicy.DISABLED)
        .allowConversionToBitmap(true)
        .transformations(CoerceToBitmapTransformation)
        .size(size)
        .build()
).drawable

/**
 * preferOriginal decides which URL is tried first, and the other one is the fallback. For example,
 * false with a null thumbnail gives original, and both null gives null.
 */
fun MediaSource.toAsyncImageModel(): Any? =
    when (this) {
        is MediaSource.Local -> resourceId
        is MediaSource.Remote -> url
        is MediaSource.RemoteMultiRes -> if (preferOriginal) original ?: thumbnail else thumbnail ?: original
    }

/**
 * Chat assets, room assets and a null source share default. The when has no else, so a new asset
 * type needs its own branch here.
 */
fun ImageLoaders.imageLoaderFor(source: MediaSource?) =
    when (source?.assetType) {
        MediaSource.AssetType.ChatAsset,
        MediaSource.AssetType.RoomAsset,
        null -> default
        MediaSource.AssetType.AvatarAsset -> avatar
        MediaSource.AssetType.PickerAsset -> picker
        MediaSource.AssetType.UiAsset -> ui
        MediaSource.AssetType.UiVideoAsset -> uiVideo
    }
