/*
 * Holds composable lambdas that render VideoItem and YouTubeSearchContent with fixed sample data,
 * so they draw without a real search.
 */
package fm.here.ui.features.room.mediaplayer

import android.net.Uri
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

private val videoItemPreview = @Composable {
    VideoItem(
        thumbnail = Uri.EMPTY,
        title = "Video Title",
        publishedAt = "26 Jan 2023",
        onClick = {},
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * Uses the EMPTY state: blank query and a preview pager.
 */
private val youTubeSearchContentPreview = @Composable {
    YouTubeSearchContent(
        state = YouTubeSearch.State.EMPTY,
    )
}
