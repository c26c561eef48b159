/*
 * Holds onboarding UI pieces as composable lambda values in one object, so each is created once
 * and every reference shares the same instance. Two take no parameter and two take scaffold
 * padding; of these four, only buildingRoomContent draws anything. Two fill a button row with the
 * skip or next label, and one is content for an animated visibility scope.
 */
package fm.here.ui.features.onboarding

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Text
import fm.here.design.theme.LocalContentColor
import fm.here.ui.R

internal object ComposableSingletonsOnboardingUi {
    internal val lambda_2009437076 :@Composable () -> Unit = {  }

    internal val lambda_474040406 :@Composable () -> Unit = {  }

    /**
     * Draws nothing, and its PaddingValues parameter is unused.
     */
    internal val emptyPaddedContent :@Composable (androidx.compose.foundation.layout.PaddingValues) -> Unit = {  }

    // Full-screen "building your room" progress indicator
    internal val buildingRoomContent :@Composable (androidx.compose.foundation.layout.PaddingValues) -> Unit = {
        Box(modifier = Modifier.fillMaxSize().padding(56.dp),
            contentAlignment = Alignment.Center)
    {
        // Top arrangement stacks the spinner, gap and label in order, while the outer Box centers
        // the whole column inside its 56dp inset.
        Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment =
            Alignment.CenterHorizontally)
        {
            CircularProgressIndicator(modifier = Modifier.size(48.dp), strokeWidth = 4.0.dp)
            Spacer(Modifier.size(16.0.dp))
            // The label takes the current content color at half alpha, so an opaque theme color
            // ends up at 0.5 alpha and still follows the theme.
            Text(text = stringResource(R.string.onboarding_building_your_room), color = LocalContentColor.current.copy(alpha = 0.5F), fontSize = 10.0.sp, fontWeight =
                FontWeight.W700, textAlign = TextAlign.Center)
        }
    }
    }

    /**
     * The skip label is bold and drawn at 0.4 alpha, so it looks fainter than the next label.
     */
    internal val skipButtonText :@Composable RowScope.() -> Unit = {
    Text(
    text = stringResource(R.string.button_skip),
    modifier = Modifier.alpha(0.4F),
    fontWeight = FontWeight.W700)

    }

    /**
     * The next label keeps the default weight and full opacity.
     */
    internal val nextButtonText :@Composable RowScope.() -> Unit = {
      Text(text = stringResource(R.string.button_next))
    }

    /**
     * The AnimatedVisibilityScope receiver lets this be passed as AnimatedVisibility content, and
     * it only calls BuildingRoom.
     */
    internal val buildingRoomOverlay :@Composable AnimatedVisibilityScope.() -> Unit = {
        BuildingRoom()
    }
}
