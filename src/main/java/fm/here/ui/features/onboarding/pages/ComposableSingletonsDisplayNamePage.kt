/*
 * Holds a composable lambda that draws the display-name page with the fixed name "Robin" and no-op
 * callbacks; the preview below renders it.
 */
package fm.here.ui.features.onboarding.pages

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@kotlin.jvm.JvmField
val displayNamePagePreview: @Composable () -> Unit = {
    DisplayNamePageContent(
        displayName = "Robin",
        onChange = remember { { _: String -> } },
        onDone = remember { { } },
    )
}
