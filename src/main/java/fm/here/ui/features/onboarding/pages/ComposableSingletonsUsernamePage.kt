/*
 * Holds a composable lambda that draws the username page with the valid username "robin" and no-op
 * change and done callbacks, each kept with remember.
 */
package fm.here.ui.features.onboarding.pages

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import fm.here.core.features.profile.data.Username

@kotlin.jvm.JvmField
val usernamePagePreview: @Composable () -> Unit = {
    UsernamePageContent(
        username = Username.Valid("robin"),
        onChange = remember { { _: String -> } },
        onDone = remember { {} },
    )
}
