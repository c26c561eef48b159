package fm.here.ui.features.room.canvas.elements

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.core.features.room.data.NetworkState
import fm.here.design.components.Text
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.ColorPalette
import fm.here.ui.R

@Composable
private fun RowScope.OwnNetworkState(networkState: NetworkState) {
    // Any state other than POOR or CRITICAL draws nothing and takes no space in the row.
    when (networkState) {
        NetworkState.POOR -> {
            NetworkBars(
                activeBars = 2,
                activeColor = ColorPalette.hereYellow,
            modifier = Modifier
                .height(22.dp)
                .width(36.dp)
            )
        }
        NetworkState.CRITICAL -> {
            NetworkBars(
                activeBars = 1,
                activeColor = ColorPalette.hereRed,
                modifier = Modifier
                    .height(22.dp)
                    .width(36.dp)
            )
        }
        else -> {
            // do nothing
        }
    }
}

@Composable
private fun RowScope.RemoteNetworkState(user: UserSummary?, networkState: NetworkState) {
    UserAvatar(user, modifier = Modifier.size(24.dp))
    Spacer(modifier = Modifier.width(8.dp))
    Column(verticalArrangement = Arrangement.Center) {
        // A null user shows an empty name line, so the status text stays below it.
        Text(
            text = user?.displayName ?: "",
            fontSize = 10.sp
        )
        when (networkState) {
            NetworkState.POOR -> {
                Text(
                    text = stringResource(id = R.string.room_network_having_issues),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
            NetworkState.CRITICAL -> {
                Text(
                    text = stringResource(id = R.string.room_network_struggling),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
            else -> {
                // do nothing
            }
        }
    }
}

// Draws totalBars rounded bars of rising height; the first activeBars use activeColor.
@Composable
private fun NetworkBars(
    activeBars: Int,
    activeColor: Color,
    modifier: Modifier = Modifier,
    totalBars: Int = 4,
    inactiveColor: Color = ColorPalette.faintWhite
) {
    Canvas(modifier = modifier) {
        // This ratio sets the shortest bar's height, not the tallest.
        val barMaxHeightRatio = 0.33f
        val totalBarsWidthRatio = 0.55f

        val minimumBarHeight = size.height * barMaxHeightRatio
        // Each bar is one equal step taller than the last, so the last bar reaches full height.
        // This needs totalBars of at least 2. With 22dp height: shortest 7.26, step 4.91, giving
        // 7.26, 12.17, 17.09, 22.
        val barHeightStep = (size.height - minimumBarHeight) / (totalBars - 1)

        // Each bar sits centred in a width/totalBars slot. With 36dp and 4 bars: slot 9, bar 4.95,
        // gap 4.05, first left edge 2.03.
        val barWidth = (size.width * totalBarsWidthRatio / totalBars)
        val barSpacing = (size.width / totalBars) - barWidth
        val startX = barSpacing / 2f

        repeat(totalBars) { index ->
            val barHeight = minimumBarHeight + index * barHeightStep
            // Canvas y grows downward, so subtracting from height keeps all bars bottom-aligned.
            val barTop = size.height - barHeight
            val barLeft = startX + (index * size.width / totalBars)
            // activeBars of 0 or below leaves every bar inactive, and a value above totalBars
            // fills them all.
            val barColor = if (index < activeBars) activeColor else inactiveColor

            drawRoundRect(
                color = barColor,
                topLeft = Offset(x = barLeft, y = barTop),
                size = Size(barWidth, barHeight),
                cornerRadius = CornerRadius(barWidth / 2f)
            )
        }
    }
}
