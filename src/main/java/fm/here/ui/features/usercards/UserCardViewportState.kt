package fm.here.ui.features.usercards

import androidx.compose.foundation.shape.RoundedCornerShape

import fm.here.core.data.BpSize
import fm.here.core.data.bp

val UserCardSize = BpSize(300.bp, 512.bp)

/**
 * 300 / 512 gives about 0.586 (width over height), so cards are taller than wide.
 */
val UserCardAspectRatio = UserCardSize.width / UserCardSize.height

/**
 * An Int here is a percent: 10% of the shorter side, 30bp at full size.
 */
val UserCardShape = RoundedCornerShape(10)
