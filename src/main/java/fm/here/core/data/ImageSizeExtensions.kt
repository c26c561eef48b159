/*
 * Turns a named image size into a number taken from the environment's configured sizes.
 */
package fm.here.core.data

import fm.here.core.config.EnvironmentConfig

fun ImageSize.toIntValue(imageSizes: EnvironmentConfig.ImageSizes) =
    when (this) {
        ImageSize.Large -> imageSizes.large
        ImageSize.Medium -> imageSizes.medium
        ImageSize.Small -> imageSizes.small
        // This is the only size not read from config; it returns Int.MAX_VALUE.
        ImageSize.FullResolution -> Int.MAX_VALUE
    }
