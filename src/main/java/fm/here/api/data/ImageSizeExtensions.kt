/*
 * Maps an ImageSize to its integer from the given Config.ImageSizes.
 */
package fm.here.api.data

import fm.here.api.config.Config

public fun ImageSize.toIntValue(imageSizes: Config.ImageSizes): Int {
    return when (this) {
        ImageSize.Large -> imageSizes.large
        ImageSize.Medium -> imageSizes.medium
        ImageSize.Small -> imageSizes.small
        // FullResolution has no configured entry, so it maps to Int.MAX_VALUE, no smaller than any
        // configured size.
        ImageSize.FullResolution -> Int.MAX_VALUE
    }
}
