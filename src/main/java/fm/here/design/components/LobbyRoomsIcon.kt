/*
 * Renders a looping Lottie rooms icon whose layers are recolored through dynamic properties. When
 * `isActive` is true, it also pulses an emerald rounded-rectangle ring behind the icon.
 * `LobbyRoomsIcon` loads the raw composition and loops it forever, then picks the active or normal
 * color set; each set joins a primary-color list and a secondary-color list into one
 * `LottieDynamicProperties`. A `LaunchedEffect` keyed on `isActive` drives two `Animatable`s, and
 * the `drawBehind` block reads them on every frame to size and fade the ring.
 */
package fm.here.design.components

import android.graphics.ColorFilter
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.LottieDynamicProperties
import com.airbnb.lottie.compose.LottieDynamicProperty
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.airbnb.lottie.compose.rememberLottieDynamicProperties
import com.airbnb.lottie.compose.rememberLottieDynamicProperty
import fm.here.design.R
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.uibase.util.minus
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

@Composable
fun LobbyRoomsIcon(isActive: Boolean, modifier: Modifier = Modifier) {
    // With these values one pulse cycle lasts 1500 + 1200 = 2700 ms: a pause, then the ring
    // animation.
    val notificationInitialDelayMs = 1500
    val notificationAnimDurationMs = 1200
    // Both animatables are remembered, so their values survive recomposition; scale runs from 0 to
    // 1 and is turned into a size factor only at draw time.
    val animRingScale = remember { Animatable(0f) }
    val animRingAlpha = remember { Animatable(0f) }

    // A change of `isActive` cancels the previous coroutine, including the endless loop, and
    // starts this block again with the new value.
    LaunchedEffect(isActive) {
        if (isActive) {
            // Pulse the ring: wait, then expand it while fading it in and back out.
            while (true) {
                delay(notificationInitialDelayMs.toLong())
                // `joinAll` holds the next delay until both child animations finish; scale takes
                // 1200 ms and alpha takes 600 + 600 ms, so both end together.
                joinAll(
                    launch {
                        // Scale ends the previous cycle at 1, so it must jump back to 0 before
                        // growing again.
                        animRingScale.snapTo(0f)
                        animRingScale.animateTo(1f, tween(notificationAnimDurationMs))
                    },
                    launch {
                        animRingAlpha.snapTo(0f)
                        animRingAlpha.animateTo(1f, tween(notificationAnimDurationMs / 2))
                        animRingAlpha.animateTo(0f, tween(notificationAnimDurationMs / 2))
                    },
                )
            }
        } else {
            // If cancellation stopped a pulse midway, this puts both values back at 0.
            animRingAlpha.snapTo(0f)
            animRingScale.snapTo(0f)
        }
    }

    // The composition is loaded from the raw resource and is delivered through the delegated state
    // once it is ready.
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.rooms))
    // Progress loops forever whether or not the icon is active; only the colors and the ring
    // depend on `isActive`.
    val progress by animateLottieCompositionAsState(composition, iterations = LottieConstants.IterateForever)
    val drawModifier =
        if (isActive) {
            // `drawBehind` paints before the Lottie content, so the ring sits under the icon.
            // Because the animatables are read inside the draw lambda, each animation frame
            // triggers a redraw.
            modifier.drawBehind {
                // The ring grows from half to one and a half times the icon size, centered on it.
                val scale = animRingScale.value + 0.5f
                // Worked example for a 40×40 icon. At scale value 0 the factor is 0.5, so the ring
                // is 20×20 with its top-left at (10, 10). At value 1 the factor is 1.5, so the
                // ring is 60×60 at (-10, -10) and draws outside the icon's bounds.
                val ringSize = size * scale
                // This subtracts one `Size` from another using the imported `minus` extension;
                // half the difference becomes the offset that centers the ring.
                val topLeft = (size - ringSize) / 2f
                // The corner radius equals the ring's own height, so the short sides come out
                // fully rounded.
                drawRoundRect(
                    color = ColorPalette.hereEmerald.copy(alpha = animRingAlpha.value),
                    topLeft = Offset(topLeft.width, topLeft.height),
                    size = ringSize,
                    cornerRadius = CornerRadius(size.height * scale),
                    style = Stroke(2.dp.toPx()),
                )
            }
        } else {
            modifier
        }
    LottieAnimation(
        composition = composition,
        progress = { progress },
        modifier = drawModifier,
        contentScale = ContentScale.Fit,
        dynamicProperties =
            if (isActive) {
                // The two sets swap roles: active uses emerald as primary and white as secondary,
                // while normal uses white as primary and purple as secondary.
                activeDynamicProperties()
            } else {
                normalDynamicProperties()
            },
    )
}

/**
 * Both lists are joined and spread into the vararg; the order matters only as call order for the
 * `remember` slots inside them.
 */
@Composable
fun activeDynamicProperties(): LottieDynamicProperties =
    rememberLottieDynamicProperties(
        *(
            dynamicPropertiesForPrimaryColor(ColorPalette.hereEmerald.toArgb()) +
                dynamicPropertiesForSecondaryColor(ColorPalette.white.toArgb())
        ).toTypedArray(),
    )

@Composable
fun normalDynamicProperties(): LottieDynamicProperties =
    rememberLottieDynamicProperties(
        *(
            dynamicPropertiesForPrimaryColor(ColorPalette.white.toArgb()) +
                dynamicPropertiesForSecondaryColor(ColorPalette.herePurple.toArgb())
        ).toTypedArray(),
    )

/**
 * Builds 13 color-filter properties, all with the same color. `**` in a key path matches any depth
 * of layers, so a name such as "top left box" is recolored wherever it sits. `SRC_ATOP` keeps each
 * shape's own alpha and replaces its color. For "chat1" and "chat2" only "Stroke 1" is set here;
 * their "Fill 1" gets the secondary color.
 */
@Composable
fun dynamicPropertiesForPrimaryColor(color: Int): List<LottieDynamicProperty<ColorFilter?>> =
    listOf(
        rememberLottieDynamicProperty(
            LottieProperty.COLOR_FILTER,
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP),
            "**", "base pill", "**", "Fill 1",
        ),
        rememberLottieDynamicProperty(
            LottieProperty.COLOR_FILTER,
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP),
            "**", "top left box", "**",
        ),
        rememberLottieDynamicProperty(
            LottieProperty.COLOR_FILTER,
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP),
            "**", "top right box", "**",
        ),
        rememberLottieDynamicProperty(
            LottieProperty.COLOR_FILTER,
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP),
            "**", "bottom left box", "**",
        ),
        rememberLottieDynamicProperty(
            LottieProperty.COLOR_FILTER,
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP),
            "**", "bottom right box", "**",
        ),
        rememberLottieDynamicProperty(
            LottieProperty.COLOR_FILTER,
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP),
            "**", "left eye Outlines", "**", "Fill 1",
        ),
        rememberLottieDynamicProperty(
            LottieProperty.COLOR_FILTER,
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP),
            "**", "right eye Outlines", "**", "Fill 1",
        ),
        rememberLottieDynamicProperty(
            LottieProperty.COLOR_FILTER,
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP),
            "**", "mouth Outlines", "**", "Fill 1",
        ),
        rememberLottieDynamicProperty(
            LottieProperty.COLOR_FILTER,
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP),
            "**", "mouth Outlines 2", "**", "Fill 1",
        ),
        rememberLottieDynamicProperty(
            LottieProperty.COLOR_FILTER,
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP),
            "**", "left eye Outlines 2", "**", "Fill 1",
        ),
        rememberLottieDynamicProperty(
            LottieProperty.COLOR_FILTER,
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP),
            "**", "right eye Outlines 2", "**", "Fill 1",
        ),
        rememberLottieDynamicProperty(
            LottieProperty.COLOR_FILTER,
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP),
            "**", "chat1", "**", "Stroke 1",
        ),
        rememberLottieDynamicProperty(
            LottieProperty.COLOR_FILTER,
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP),
            "**", "chat2", "**", "Stroke 1",
        ),
    )

/**
 * Builds seven properties in the same way as the primary list. The "top face Outlines" path names
 * "Group 1" directly rather than `**`, so only that direct child group's fill is recolored.
 */
@Composable
fun dynamicPropertiesForSecondaryColor(color: Int): List<LottieDynamicProperty<ColorFilter?>> =
    listOf(
        rememberLottieDynamicProperty(
            LottieProperty.COLOR_FILTER,
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP),
            "**", "top face Outlines", "Group 1", "Fill 1",
        ),
        rememberLottieDynamicProperty(
            LottieProperty.COLOR_FILTER,
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP),
            "**", "bottom face Outlines", "**", "Fill 1",
        ),
        rememberLottieDynamicProperty(
            LottieProperty.COLOR_FILTER,
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP),
            "**", "video icon", "**", "Fill 1",
        ),
        rememberLottieDynamicProperty(
            LottieProperty.COLOR_FILTER,
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP),
            "**", "chat1", "**", "Fill 1",
        ),
        rememberLottieDynamicProperty(
            LottieProperty.COLOR_FILTER,
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP),
            "**", "chat2", "**", "Fill 1",
        ),
        rememberLottieDynamicProperty(
            LottieProperty.COLOR_FILTER,
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP),
            "**", "music1 Outlines", "**", "Fill 1",
        ),
        rememberLottieDynamicProperty(
            LottieProperty.COLOR_FILTER,
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP),
            "**", "music2 Outlines", "**", "Fill 1",
        ),
    )

/**
 * The preview shows the active state, so an interactive preview runs both the ring pulse and the
 * active colors.
 */
@Preview
@Composable
private fun LobbyRoomsIconPreview() {
    PreviewSurface {
        LobbyRoomsIcon(isActive = true)
    }
}
