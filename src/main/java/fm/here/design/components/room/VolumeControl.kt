/*
 * A speaker button that opens, inside a pill-shaped row, a volume slider, or a scrolling "Not
 * receiving audio" label when disabled. Whether it is open is held in local remembered state. The
 * volume itself comes from the caller, and every change is sent back through onVolumeSet. Tapping
 * the icon while open toggles mute and closes the row, and finishing a slider drag also closes it.
 * The slider is laid out at a fixed width and then scaled by a graphics layer to fill the space
 * available.
 */
package fm.here.design.components.room

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import fm.here.design.components.Icon
import fm.here.design.components.IconButton
import fm.here.design.components.Slider
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes

/**
 * The expanded colors default to the collapsed ones, so callers only pass them to make the open
 * state look different.
 */
@Composable
public fun VolumeControl(
    volume: Float,
    onVolumeSet: (Float) -> Unit,
    modifier: Modifier = Modifier,
    collapsedColor: Color = ColorPalette.herePurple,
    collapsedBackgroundColor: Color = ColorPalette.white,
    enabled: Boolean = true,
    expandedColor: Color = collapsedColor,
    expandedBackgroundColor: Color = collapsedBackgroundColor,
) {
    // Held with remember, not rememberSaveable, so the open state survives recomposition but
    // resets when the composition is recreated.
    var isExpanded by remember { mutableStateOf(false) }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // animateContentSize animates the row's width as the slider or label appears and
        // disappears.
        Row(
            modifier = Modifier
                .background(if (isExpanded) expandedBackgroundColor else collapsedBackgroundColor, shape = Shapes.pill)
                .animateContentSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Keyed on volume and onVolumeSet so the lambda always sees the current volume.
            // isExpanded is read through state at click time, so it needs no key.
            val handleClick =
                remember(volume, onVolumeSet) {
                    {
                        // Only an open control changes volume, so the first tap never mutes. Open
                        // at 0.4, a tap sends 0f; open at 0, it sends 1f, not the earlier level.
                        when {
                            isExpanded ->
                                onVolumeSet(if (volume == 0f) 1f else 0f)
                        }

                        isExpanded = !isExpanded
                    }
                }

            IconButton(
                onClick = handleClick,
                modifier = Modifier.aspectRatio(1f).fillMaxHeight(),
            ) {
                // Shows muted when volume is exactly zero, or whenever the control is disabled,
                // whatever the volume.
                val icon =
                    if (volume == 0f || !enabled) {
                        Icons.speakerMute
                    } else {
                        Icons.speakerUnmute
                    }

                Icon(
                    painter = icon,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(0.6f),
                    tint = if (!enabled) ColorPalette.hereGray else if (isExpanded) expandedColor else collapsedColor,
                )
            }

            if (isExpanded) {
                // BoxWithConstraints supplies maxWidth and maxHeight, which the slider's size and
                // scale below depend on.
                BoxWithConstraints(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.CenterStart) {
                    if (enabled) {
                        val scaleModifier =
                            Modifier.run {
                                val constraintBoundSliderWidth = 150.dp
                                // Null when either bound is zero, which avoids dividing by zero;
                                // the slider then gets only the fixed width.
                                val boxAspectRatio = (maxWidth.value / maxHeight.value).takeIf { maxWidth.value > 0f && maxHeight.value > 0f }
                                val sliderWidthModifier = width(constraintBoundSliderWidth)
                                // Gives the slider the box's shape at 150dp wide. For a 300×40dp
                                // box the ratio is 7.5, so the slider is laid out at 150×20dp.
                                val preserveAspectRatioModifier = boxAspectRatio?.let(sliderWidthModifier::aspectRatio) ?: sliderWidthModifier

                                preserveAspectRatioModifier
                                    .align(Alignment.CenterStart)
                                    .graphicsLayer {
                                        // Scale the slider from its left edge so it fills the box width minus a margin
                                        transformOrigin = TransformOrigin(0f, 0.5f)
                                        // With maxWidth 300dp and a laid-out width of 150dp, the
                                        // scale is (300 − 16) / 150 ≈ 1.89. The same value on both
                                        // axes keeps the proportions.
                                        val scale = (maxWidth.toPx() - 16.dp.toPx()) / this.size.width

                                        scaleX = scale
                                        scaleY = scale
                                    }
                            }

                        Slider(
                            value = volume,
                            onValueChange = onVolumeSet,
                            activeColor = expandedColor,
                            modifier = scaleModifier,
                            thumbColor = ColorPalette.hereOffWhite,
                            onValueChangeFinished = { isExpanded = false },
                        )
                    } else {
                        // The marquee scrolls the label when it is wider than the open row, since
                        // maxLines is 1.
                        Text(
                            text = "Not receiving audio",
                            modifier = Modifier.basicMarquee(),
                            color = ColorPalette.hereGray,
                            fontWeight = FontWeight.W700,
                            textAlign = TextAlign.Center,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Previews the collapsed state at half volume with the default colors.
 */
@Preview
@Composable
public fun VolumeControlPreview() {
    PreviewSurface(
        modifier = Modifier.fillMaxWidth(),
        padding = 8.dp,
    ) {
        VolumeControl(
            volume = 0.5f,
            onVolumeSet = {},
        )
    }
}
