package fm.here.design.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fm.here.design.theme.LocalContentColor
import fm.here.design.theme.Shapes

/**
 * The grab handle at the top of a sheet: a short pill in the faded content colour.
 */
@Composable
fun SheetHandle(modifier: Modifier = Modifier) = Box(
    modifier
        .size(width = 36.dp, height = 4.dp)
        .background(LocalContentColor.current.copy(alpha = 0.5f), Shapes.pill),
)
