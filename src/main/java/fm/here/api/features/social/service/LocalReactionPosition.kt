/*
 * Reaction placement held as a data class, with all four fields required and no defaults.
 */
package fm.here.api.features.social.service

data class LocalReactionPosition(
    val x: Float,
    val y: Float,
    val angle: Float,
    val scale: Float
)
