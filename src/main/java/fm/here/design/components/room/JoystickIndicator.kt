/*
 * Loads the joystick indicator drawable and wraps it as a Compose Painter.
 */
package fm.here.design.components.room

import android.content.Context
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.ui.graphics.painter.Painter
import com.google.accompanist.drawablepainter.DrawablePainter
import fm.here.design.R

fun JoystickIndicator(context: Context): Painter {
    // requireNotNull throws if the resource fails to load; mutate() gives this drawable its own
    // state, unshared with other loads.
    val drawable = requireNotNull(
        AppCompatResources.getDrawable(
            context,
            R.drawable.room_tool_joystick_indicator
        )
    ).mutate()
    return DrawablePainter(drawable)
}
