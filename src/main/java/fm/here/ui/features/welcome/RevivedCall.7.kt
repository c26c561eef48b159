package fm.here.ui.features.welcome

import android.content.Context
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.ui.R

/** One camera tile: the live view feed with a name label and, when [cover]
 *  is given, that content drawn over the feed as the camera-off state. */
@Composable
private fun VideoTile(
    label: String,
    modifier: Modifier = Modifier,
    cover: (@Composable () -> Unit)? = null,
    factory: (Context) -> View,
) {
    Box(
        modifier
            .clip(RoundedCornerShape(16.dp))
            .background(ColorPalette.black),
    ) {
        AndroidView(
            factory = factory,
            modifier = Modifier.matchParentSize(),
        )
        // The feed view stays composed whether or not the cover shows, so toggling the camera
        // never recreates it. The cover is drawn after it, so it sits on top.
        if (cover != null) {
            // Resolved here because stringResource is composable and cannot be called inside the
            // semantics lambda.
            val description = stringResource(R.string.revived_call_camera_off)
            Box(
                Modifier
                    .matchParentSize()
                    .background(ColorPalette.herePurple)
                    .semantics { contentDescription = description },
                contentAlignment = Alignment.Center,
            ) { cover() }
        }
        // Declared last so the label stays visible above the cover. The first padding keeps it off
        // the tile edge, and the second pads the text inside its dark chip.
        Text(
            label,
            Modifier
                .align(Alignment.BottomStart)
                .padding(8.dp)
                .background(ColorPalette.halfBlack, RoundedCornerShape(8.dp))
                .padding(horizontal = 6.dp, vertical = 2.dp),
            size = 12.sp,
            weight = FontWeight.W700,
            maxLines = 1,
        )
    }
}
