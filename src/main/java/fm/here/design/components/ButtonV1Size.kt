package fm.here.design.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The size of a screen's main [Button]: the available width up to 320dp, 56dp tall. Written from
 * its callers in ui (onboarding, room bouncer, chat, video editor, settings).
 */
val buttonV1SizeModifier: Modifier = Modifier.widthIn(max = 320.dp).fillMaxWidth().height(56.dp)
