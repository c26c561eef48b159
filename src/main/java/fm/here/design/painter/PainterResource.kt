/*
 * Turns a drawable resource id into a Compose Painter by loading the drawable through
 * AppCompatResources and wrapping it with Accompanist's drawable painter.
 */
package fm.here.design.painter

import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import com.google.accompanist.drawablepainter.rememberDrawablePainter

@Composable
fun painterResource(@DrawableRes resId: Int): Painter {
  val context = LocalContext.current
  // Keyed on resId alone, so a changed context keeps the drawable already loaded.
  val drawable = remember(resId) { AppCompatResources.getDrawable(context, resId) }
  return rememberDrawablePainter(drawable)
}
