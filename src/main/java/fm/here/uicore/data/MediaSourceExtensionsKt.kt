@file:JvmName("MediaSourceExtensionsKt")

package fm.here.uicore.data

import android.net.Uri
import fm.here.core.data.ImageData
import fm.here.core.data.Url
import fm.here.core.data.toUri
import fm.here.design.media.MediaSource

public fun Uri.toDesign(
    assetType: MediaSource.AssetType,
): MediaSource = MediaSource.Remote(
    url = this,
    assetType = assetType
)

public fun Url.toDesign(
    assetType: MediaSource.AssetType,
): MediaSource = MediaSource.Remote(
    url = toUri(),
    assetType = assetType
)

/**
 * Either resolution may be null; preferOriginal passes through unchanged.
 */
public fun ImageData.toDesign(
    assetType: MediaSource.AssetType,
    preferOriginal: Boolean = false,
): MediaSource = MediaSource.RemoteMultiRes(
    original = original?.toUri(),
    thumbnail = thumbnail?.toUri(),
    assetType = assetType,
    preferOriginal = preferOriginal
)

/**
 * A remote source carries no processing flag or thumbnail, so they come back false and null.
 */
public fun MediaSource.Remote.toCore(): ImageData = ImageData(
    isProcessing = false,
    original = url.toString().let(::Url),
    thumbnail = null
)

/**
 * An ImageData to design to core round trip always loses isProcessing.
 */
public fun MediaSource.RemoteMultiRes.toCore(): ImageData = ImageData(
    isProcessing = false,
    original = original?.toString()?.let(::Url),
    thumbnail = thumbnail?.toString()?.let(::Url)
)
