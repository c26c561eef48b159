/*
 * Named image sizes that a caller can request.
 */
package fm.here.core.data

enum class ImageSize {
    Large,
    Medium,
    Small,
    FullResolution
}
