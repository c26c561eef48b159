/*
 * Holds reusable composable lambdas for ContactRow previews: two identical row-scoped "Hello"
 * pills and a preview that stacks two ContactRow calls in a Column. Each lambda is stored in an
 * object val, so it is built once when the object initializes, and contactRowPreview passes one
 * pill to each row's actions slot.
 */
package fm.here.design.components.contacts

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Shapes

// Shared composable lambdas used by the ContactRow sample content.
object `ComposableSingletonsContactRowKt` {
  /**
   * The 4.dp Spacer separates the pill from earlier row content, and clip runs before background
   * so the faint fill takes the pill shape.
   */
  internal val helloPill: @Composable RowScope.() -> Unit = {
    Spacer(Modifier.size(4.dp))
    Text(
      "Hello",
      modifier = Modifier
        .clip(Shapes.pill)
        .background(ColorPalette.faintWhite)
        .padding(horizontal = 16.dp, vertical = 10.dp),
      fontSize = 12.sp,
      fontWeight = FontWeight.W800,
      textAlign = TextAlign.Center,
    )
  }

  /**
   * Same content as helloPill, kept as a separate instance for the second row.
   */
  internal val helloPillSecond: @Composable RowScope.() -> Unit = {
    Spacer(Modifier.size(4.dp))
    Text(
      "Hello",
      modifier = Modifier
        .clip(Shapes.pill)
        .background(ColorPalette.faintWhite)
        .padding(horizontal = 16.dp, vertical = 10.dp),
      fontSize = 12.sp,
      fontWeight = FontWeight.W800,
      textAlign = TextAlign.Center,
    )
  }

  internal val contactRowPreview: @Composable () -> Unit = {
    Column {
      // Passes null as the second argument and Uri.EMPTY, showing the row without that text.
      ContactRow("Jeeser MacBeeser", null, "Jeeser", "MacBeeser", Uri.EMPTY, actions = helloPill)
      // Fills the second argument with a long string to show the populated case.
      ContactRow(
        "Jeeser MacBeeser 2",
        "Version 2 of Jeeser MacBeeser, optimized and improved.",
        "Jeeser",
        "MacBeeser",
        Uri.EMPTY,
        actions = helloPillSecond,
      )
    }
  }
}
