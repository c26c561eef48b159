/*
 * Lays out one contact as a horizontal row: a 60dp circular avatar, a column with the name and an
 * optional description, then the caller's actions and a 4dp trailing gap. The avatar is a Box that
 * draws its children in order, so the remote photo is painted over the initials placeholder.
 * Padding from contentPadding goes around the whole row.
 */
package fm.here.design.components.contacts

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.design.components.InitialLetters
import fm.here.design.components.Text
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface

@Composable
fun ContactRow(
    displayName: String?,
    description: String?,
    givenName: String?,
    familyName: String?,
    photoUri: Uri,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(16.dp),
    actions: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier = modifier
            .padding(contentPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Clip comes before background, so the faint white fill is also circular, and both
        // children are cut to the circle.
        Box(
            modifier = Modifier
                .size(60.dp)
                .clip(CircleShape)
                .background(ColorPalette.faintWhite)
        ) {
            // A null given name shows "?", while a null family name is passed on unchanged.
            InitialLetters(
                text = givenName ?: "?",
                text2 = familyName,
                modifier = Modifier
                    .fillMaxSize(0.8f)
                    .align(Alignment.Center)
            )
            // Remembered by photo URI, so the source is rebuilt only when the photo changes and
            // reused on other recompositions.
            val remoteSource = remember(photoUri) {
                MediaSource.Remote(
                    url = photoUri,
                    assetType = MediaSource.AssetType.AvatarAsset,
                )
            }
            // Declared after the initials so it sits on top of them; the null argument leaves the
            // image without a content description.
            Image(
                remoteSource,
                null,
                Modifier.fillMaxSize(),
            )
        }
        Spacer(modifier = Modifier.size(16.dp))
        // Weight 1f gives this column all width left after the avatar, spacer, actions and
        // trailing spacer, which keeps the actions pinned to the end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null display name becomes an empty string, so the title Text is always present.
            Text(
                text = displayName ?: "",
                fontSize = 16.sp,
                fontWeight = FontWeight.W600,
                maxLines = 2,
            )
            // With no description, no second Text is added at all, rather than an empty line.
            description?.let {
                Text(
                    text = it,
                    modifier = Modifier.alpha(0.5f),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W600,
                    maxLines = 2,
                )
            }
        }
        // Runs in this RowScope, so actions can use row modifiers such as weight or align.
        actions()
        Spacer(modifier = Modifier.size(4.dp))
    }
}
