/*
 * Wraps preview content in the app's theme and a coloured surface so composables can be rendered
 * in IDE previews. PreviewSurface builds one Coil loader that shows a placeholder drawable and
 * hands it to HereTheme for every loader slot. Inside the theme it draws a Surface holding a Box
 * with the content. When sheetWithHandle is set, it also provides a top content padding and draws
 * a sheet handle.
 */
package fm.here.design.theme

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil.ImageLoader

import fm.here.design.R
import fm.here.design.components.SheetHandle
import fm.here.design.components.Surface
import fm.here.design.media.ImageLoaders
import fm.here.design.padding.provideContentPadding

@Composable
fun PreviewSurface(
    modifier: Modifier = Modifier,
    lightMode: Boolean = false,
    color: Color = if (lightMode) ColorPalette.white else ColorPalette.herePurple,
    contentColor: Color = if (lightMode) ColorPalette.darkPurple else ColorPalette.white,
    padding: Dp = 0.dp,
    sheetWithHandle: Boolean = false,
    content: @Composable () -> Unit,
) {
    val context = LocalContext.current

    // Every loader shares one instance that shows a placeholder drawable in previews
    val loaders = remember {
        val imageLoader = ImageLoader.Builder(context).placeholder(R.drawable.preview_placeholder).build()
        object : ImageLoaders {
            override val avatar: ImageLoader = imageLoader
            override val default: ImageLoader = imageLoader
            override val picker: ImageLoader = imageLoader
            override val ui: ImageLoader = imageLoader
            override val uiVideo: ImageLoader = imageLoader
        }
    }

    HereTheme(loaders, lightMode) {
        Surface(
            color = color, contentColor = contentColor, modifier = modifier
        ) {
            // This local shadows the parameter, which already went to Surface, so the caller's
            // modifier is not applied twice.
            val modifier = Modifier
                .padding(padding)
                .let { m ->
                    if (sheetWithHandle) {
                        // The 16dp top padding matches the handle's 16dp height below.
                        m.provideContentPadding(
                            PaddingValues(top = 16.dp)
                        )
                    } else {
                        m
                    }
                }
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = modifier,
            ) {
                content()

                // Drawn after the content, so the handle sits on top of it, aligned to the bottom
                // of its 16dp slot.
                if (sheetWithHandle) {
                    SheetHandle(Modifier
                        .align(Alignment.TopCenter)
                        .height(16.dp)
                        .wrapContentHeight(Alignment.Bottom))
                }
            }
        }
    }
}

@Preview
@Composable
private fun PreviewSurfacePreview() {
    PreviewSurface(content = {
        Text("Test me out!")
    })
}
