/*
 * Named image sizes, turned into configured integers by toIntValue.
 */
package fm.here.api.data

public enum class ImageSize {
    Large,
    Medium,
    Small,
    FullResolution,
}
