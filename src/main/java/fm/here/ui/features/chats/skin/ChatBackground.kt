package fm.here.ui.features.chats.skin

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.layout.ContentScale
import fm.here.design.media.MediaSource
import fm.here.design.media.rememberImagePainter

/** Draws the chat's background image, cropped to fill, behind the content; null draws nothing. */
@Composable
fun Modifier.chatBackground(background: MediaSource?): Modifier =
    if (background == null) this
    else this.paint(rememberImagePainter(background, ContentScale.Crop), contentScale = ContentScale.Crop)
