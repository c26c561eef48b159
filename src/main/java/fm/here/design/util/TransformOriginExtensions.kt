/*
 * Adds Zero, TopCenter and BottomCenter presets to the TransformOrigin companion, given as
 * fractions of width and height.
 */
package fm.here.design.util

import androidx.compose.ui.graphics.TransformOrigin

/**
 * Created once, so each getter returns the same instance without allocating.
 */
private val TransformOriginZero = TransformOrigin(0f, 0f)
private val TransformOriginTopCenter = TransformOrigin(0.5f, 0f)
private val TransformOriginBottomCenter = TransformOrigin(0.5f, 1f)

val TransformOrigin.Companion.Zero get() = TransformOriginZero
val TransformOrigin.Companion.TopCenter get() = TransformOriginTopCenter
val TransformOrigin.Companion.BottomCenter get() = TransformOriginBottomCenter
