/*
 * Holds ready-made composable lambdas for a chat message: a status indicator and an error row that
 * both switch on MessageState inside an AnimatedContentScope, a light blue background box, and an
 * empty reactions slot. Because they are vals of an object, each lambda is built once and the same
 * instance is handed out on every use.
 */
package fm.here.design.components.chat

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons

internal object ChatMessageLayoutSingletons {

  /**
   * A 20dp spinner shows while InProgress and a red 20dp info icon when Failed; Default yields
   * Unit, so no content is emitted.
   */
  val state: @Composable AnimatedContentScope.(MessageState) -> Unit =
    { state ->
      when (state) {
        MessageState.Default -> Unit
        MessageState.InProgress -> {
          CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
          )
        }

        MessageState.Failed -> {
          Icon(
            Icons.info,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = ColorPalette.hereRed
          )
        }
      }
    }

  /**
   * Only Failed produces content: a row at least 32dp tall with red "Failed to send", a 16dp gap,
   * then white "Try again"; every other state falls through to Unit.
   */
  val errorText: @Composable AnimatedContentScope.(MessageState) -> Unit =
    { state ->
      when (state) {
        MessageState.Failed -> {
          Row(
            modifier = Modifier.heightIn(min = 32.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
          ) {
            Text(
              "Failed to send",
              color = ColorPalette.hereRed
            )
            Spacer(Modifier.size(16.dp))
            Text(
              "Try again",
              color = ColorPalette.white
            )
          }
        }

        else -> Unit
      }
    }

  /**
   * The Box has no content or size modifier, so it measures to the minimum of its incoming
   * constraints and is zero-sized under loose constraints.
   */
  val background: @Composable () -> Unit =
    {
      Box(Modifier.background(ColorPalette.hereLightBlue))
    }

  /**
   * Empty reactions content, so nothing is drawn in ReactionsScope.
   */
  val reactions: @Composable ReactionsScope.() -> Unit = {}
}
