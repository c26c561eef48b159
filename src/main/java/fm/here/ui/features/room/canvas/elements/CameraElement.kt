package fm.here.ui.features.room.canvas.elements

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.media.snap.data.Lens
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Composable
private fun SnapLensPager(
    lenses: PersistentList<Lens>,
    selectedLens: Lens?,
    onSelected: (Lens?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Page 0 stands for "no lens"; the lenses follow from page 1 on.
    val defaultPage = if (selectedLens != null) lenses.indexOf(selectedLens) + 1 else 0
    val coroutineScope = rememberCoroutineScope()
    // The extra page in pageCount is the "no lens" page. If selectedLens is absent from lenses,
    // indexOf gives -1, so the pager opens on page 0.
    val pagerState = rememberPagerState(
        initialPage = defaultPage,
        pageCount = { lenses.size + 1 }
    )

    // Keyed on pagerState, so one collector runs for the pager's lifetime. settledPage changes
    // only after a swipe or fling comes to rest, so passing pages never trigger onSelected.
    // snapshotFlow also emits the starting page, which reports the current selection once on
    // entry.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.settledPage }
            .onEach { page ->
                val lens = if (page == 0) null else lenses.getOrNull(page - 1)
                // A page past the end of the list maps to null through getOrNull, the same as page
                // 0.
                onSelected(lens)
            }
            .launchIn(this)
    }

    // Padding before background leaves an outer margin. Padding after it insets the content inside
    // the rounded panel.
    Column(
        modifier = modifier
            .padding(16.dp)
            .widthIn(max = 380.dp)
            .background(
                color = ColorPalette.halfPurple,
                shape = RoundedCornerShape(16.dp)
            )
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(Icons.effect, null)
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = "Lens Effects", fontWeight = FontWeight.W700)
            // The weighted spacer pushes the "Powered by" label and icon to the row's end.
            Spacer(modifier = Modifier.weight(1f))
            Text(text = "Powered by", fontWeight = FontWeight.W700)
            Spacer(modifier = Modifier.width(8.dp))
            Icon(Icons.snapGhost, null)
        }

        Spacer(modifier = Modifier.height(8.dp))

        // The constraints scope is passed along so the content can read the available width.
        BoxWithConstraints {
            SnapLensPagerContent(pagerState, lenses, coroutineScope, this)
        }
    }
}
