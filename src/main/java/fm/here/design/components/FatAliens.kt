/*
 * Plays a Lottie animation from a raw resource in an endless loop, fitted inside the caller's
 * bounds, along with a preview. The composition loads asynchronously. The progress state is
 * animated from it with no end.
 */
package fm.here.design.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import fm.here.design.R
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.RunInfinitePreview

@Composable
fun FatAliens(modifier: Modifier = Modifier) {
    val composition by rememberLottieComposition(
        LottieCompositionSpec.RawRes(R.raw.fat_aliens),
    )
    // IterateForever restarts the animation at the end of each pass, so progress keeps cycling for
    // as long as this stays in composition.
    val progress by animateLottieCompositionAsState(
        composition,
        iterations = LottieConstants.IterateForever,
    )

    // Progress is passed as a lambda, so the changing value is read when the animation draws.
    LottieAnimation(
        composition = composition,
        progress = { progress },
        modifier = modifier,
        contentScale = ContentScale.Fit,
    )
}

@RunInfinitePreview
@Composable
fun FatAliensPreview() = PreviewSurface {
    FatAliens()
}
