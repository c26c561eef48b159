/*
 * Serializable asset dimensions: a float width and height plus a float scale factor.
 */
package fm.here.api.features.chat.data

import kotlinx.serialization.Serializable

@Serializable
public data class AssetSize(
    public val width: Float,
    public val height: Float,
    public val scale: Float
)
