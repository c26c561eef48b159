/*
 * Immutable media settings: lens API key, group and preview URL, plus video cache directory and
 * size.
 */
package fm.here.media.config

data class Config(
    val snapApiKey: String,
    val snapLensGroupId: String,
    val snapLensPreviewUrl: String,
    val videoCacheDir: String,
    val videoCacheMegs: Long,
)
