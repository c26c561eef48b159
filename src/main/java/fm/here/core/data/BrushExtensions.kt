/*
 * Converts brushes between core and API models variant by variant, keeping the angle and each stop
 * offset as is and converting every stop's color.
 */
package fm.here.core.data

import fm.here.api.data.Brush as HereBrush

public fun Brush.toApi(): HereBrush = when (this) {
    is Brush.LinearGradient -> HereBrush.LinearGradient(
        cssAngle = cssAngle,
        stops = stops
            .map { (stop, color) -> stop to color.toApi() }
            .toImmutableList()
    )

    is Brush.SolidColor -> HereBrush.SolidColor(
        color = color.toApi(),
    )
}

/**
 * An invalid API brush has no core form, so this returns null for it.
 */
public fun HereBrush.toCore(): Brush? = when (this) {
    is HereBrush.LinearGradient -> Brush.LinearGradient(
        cssAngle = cssAngle,
        stops = stops
            .map { (stop, color) -> stop to color.toCore() }
            .toImmutableList()
    )

    is HereBrush.SolidColor -> Brush.SolidColor(
        color = color.toCore(),
    )

    is HereBrush.Invalid -> null
}
