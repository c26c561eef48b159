/*
 * Renders the picker as a lazy grid: camera and gallery tiles first, then one tile per LocalMedia
 * paged from state.pager. Every tap becomes an ImagePicker.Event passed to state.send, so the UI
 * itself holds no selection state. Height and padding follow LocalHostType: unbounded at root, 320
 * dp when embedded, 500 dp in a sheet. Video tiles add a bottom strip with duration and a camera
 * icon.
 */
package fm.here.ui.features.imagepicker

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.util.isEven
import fm.here.core.features.gallery.data.LocalMedia
import fm.here.core.util.previewPager
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.padding.consumeContentPadding
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.LocalDateTimeFormatter
import fm.here.uicore.data.toDesign
import fm.here.uicore.navigation.HostType
import fm.here.uicore.navigation.LocalHostType
import kotlin.time.Duration.Companion.seconds

internal object ImagePickerUi : Ui<ImagePicker.State> {
    @Composable
    override fun Content(state: ImagePicker.State, modifier: Modifier) {
        ImagePickerContent(state, modifier)
    }
}

/**
 * Used both for each tile and for clipping the whole grid, so tile corners and grid corners share
 * the same 8 dp radius.
 */
private val GridShape = RoundedCornerShape(8.dp)

private val GridContentPadding = 16.dp

/**
 * Every tile is square and is clipped to GridShape, so a Crop-scaled image cannot spill past the
 * rounded corners.
 */
private val GridModifier = Modifier
    .aspectRatio(1f)
    .background(ColorPalette.faintWhite, GridShape)
    .clip(GridShape)

@Composable
fun ImagePickerContent(state: ImagePicker.State, modifier: Modifier = Modifier) {
    val hostModifier = modifier
        .fillMaxWidth()
        .background(ColorPalette.darkPurple)
        .run {
            // Root hosts add no height, so the box takes whatever height its parent allows.
            when (LocalHostType.current) {
                is HostType.Root -> this
                is HostType.Embedded -> height(320.dp)
                is HostType.Sheet -> height(500.dp)
            }
        }

    Box(
        modifier = hostModifier
            .consumeContentPadding()
            .run {
                // In root and sheet hosts the 16 dp goes outside a clipped box, so tiles scrolling
                // off are cut at rounded edges. Embedded hosts skip this and move the 16 dp into
                // the grid's content padding below, so tiles scroll through the padding.
                if (LocalHostType.current !is HostType.Embedded) {
                    padding(GridContentPadding).clip(GridShape)
                } else {
                    this
                }
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // With a null pager, as in State.EMPTY, this stays null and the grid shows only the two
        // action tiles.
        val pagingItems: LazyPagingItems<LocalMedia>? = state.pager?.flow?.collectAsLazyPagingItems()
        val contentPadding = PaddingValues(
            if (LocalHostType.current is HostType.Embedded) GridContentPadding else 0.dp
        )
        // Adaptive(100.dp) fits as many columns of at least 100 dp as the width allows, counting
        // the 8 dp gaps. For example, a 360 dp width gives (360 + 8) / (100 + 8) = 3.4, so 3
        // columns.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(100.dp),
            modifier = Modifier.align(Alignment.TopCenter),
            contentPadding = contentPadding,
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Only the two action tiles get fixed keys. Media tiles get none and so are keyed by
            // position, offset by these two.
            item("camera") {
                GridButton(Icons.camera, { state.send(ImagePicker.Event.OnCameraClick) })
            }
            item("gallery") {
                GridButton(Icons.gallery, { state.send(ImagePicker.Event.OnGalleryClick) })
            }
            pagingItems?.let {
                // Reading pagingItems[index] returns the item and also tells Paging which position
                // is being shown. requireNotNull throws on a null placeholder, so the pager must
                // not hand out placeholders.
                items(pagingItems.itemCount) { index ->
                    val item = requireNotNull(pagingItems[index])
                    GridItem(
                        item = item,
                        onClick = { state.send(ImagePicker.Event.OnMediaSelected(item)) }
                    )
                }
            }
        }
    }
}

/**
 * A square action tile with a 52 dp icon. Role.Button marks it as a button for accessibility, and
 * a tap goes straight to onClick.
 */
@Composable
private fun GridButton(icon: Painter, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .then(GridModifier)
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = icon,
            contentDescription = null,
            modifier = Modifier.size(52.dp),
            tint = ColorPalette.faintWhite
        )
    }
}

/**
 * A media tile whose image fills the square, centred and cropped. Taps are passed to onClick.
 */
@Composable
private fun GridItem(item: LocalMedia, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .then(GridModifier)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        Image(
            source = item.uri.toDesign(MediaSource.AssetType.PickerAsset),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            alignment = Alignment.Center,
            contentScale = ContentScale.Crop,
        )

        // Only videos get the overlay strip. Its gradient runs from transparent at the top to
        // darkPurple at the bottom, so the white text and icon stay readable over light
        // thumbnails.
        if (item is LocalMedia.LocalVideo) {
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                ColorPalette.darkPurple.copy(alpha = 0f),
                                ColorPalette.darkPurple
                            )
                        )
                    )
                    .padding(8.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                val formatter = LocalDateTimeFormatter.current
                Text(
                    text = formatter.formatElapsedTime(item.duration, true),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.W600,
                    color = ColorPalette.white
                )
                Icon(
                    painter = Icons.videoCamera,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = ColorPalette.white
                )
            }
        }
    }
}

/**
 * The preview uses 16 items: even indices become images and odd ones become 20-second videos, so
 * both tile kinds appear.
 */
@Preview
@Composable
fun ImagePickerContentPreview(
    state: ImagePicker.State = ImagePicker.State(
        hasPermissions = true,
        pager = previewPager((0 until 16).map {
            if (it.isEven()) {
                LocalMedia.LocalImage(Uri.EMPTY, it.toString(), 100, 200)
            } else {
                LocalMedia.LocalVideo(Uri.EMPTY, it.toString(), 100, 200, 20.seconds)
            }
        }),
        send = {},
    ),
) {
    PreviewSurface(modifier = Modifier.fillMaxSize()) {
        ImagePickerContent(state)
    }
}
