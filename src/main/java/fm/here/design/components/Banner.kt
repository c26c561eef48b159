/*
 * Draws a red banner with rounded bottom corners whose height springs between empty and showing
 * the current banner. BannerHost reads state.currentBannerData each time it composes. When that
 * data is non-null, it places the caller's content at the bottom of an area at least 96dp tall,
 * under a shared text style. Otherwise it leaves an empty Spacer, so the animated box shrinks.
 * rememberBannerState keeps one BannerState across recompositions for callers to pass in.
 */
package fm.here.design.components

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.ProvideTextStyle

/**
 * Only the bottom corners are rounded, so the banner appears joined to whatever sits above it.
 */
private val bannerShape = RoundedCornerShape(
    topStart = 0.dp,
    topEnd = 0.dp,
    bottomEnd = 20.dp,
    bottomStart = 20.dp
)

private val bannerTextStyle = TextStyle(
    fontSize = 12.sp,
    fontWeight = FontWeight.ExtraBold,
    textAlign = TextAlign.Center,
    lineHeight = 24.sp,
)

/**
 * Shows the current banner of [state], if any.
 *
 * @param state The state backing this composable.
 *      Can be retrieved using [rememberBannerState].
 * @param modifier Modifier for laying out the content
 * @param contentPadding Custom padding
 * @param content The content to display, if any
 */
@Composable
fun BannerHost(
    state: BannerState,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
    content: @Composable (BannerData) -> Unit = { Text(it.message) },
) {
    // The background sits on this outer box and the caller's modifier on the inner one, so the red
    // shape follows the inner box's animated size.
    Box(
        modifier = Modifier
            .background(ColorPalette.hereRed, bannerShape),
        propagateMinConstraints = true,
    ) {
        // animateContentSize springs the size change whenever the content switches between a
        // banner and the empty Spacer.
        Box(
            modifier = modifier.animateContentSize(animationSpec = bannerSpec()),
            propagateMinConstraints = true,
        ) {
            val bannerData = state.currentBannerData

            if (bannerData != null) {
                Column(
                    modifier = Modifier.heightIn(min = 96.dp),
                    verticalArrangement = Arrangement.Bottom,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The two paddings add up: a custom 8dp plus the fixed 16dp gives 24dp on that
                    // side.
                    Box(
                        modifier = Modifier
                            .padding(contentPadding)
                            .padding(16.dp),
                    ) {
                        ProvideTextStyle(bannerTextStyle) {
                            content(bannerData)
                        }
                    }
                }
            } else {
                Spacer(Modifier)
            }
        }
    }
}

/**
 * The type parameter lets this spring serve animateContentSize, which animates a size value.
 */
private fun <T> bannerSpec(): FiniteAnimationSpec<T> = spring<T>(Spring.DampingRatioLowBouncy, Spring.StiffnessMedium)

@Composable
fun rememberBannerState() : BannerState {
    // The same BannerState is kept until this call leaves composition.
    return remember {
        BannerState()
    }
}
