package fm.here.ui.features.onboarding.pages

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import fm.here.base.data.UserId

/**
 * Preview content with every optional field null and a no-op picker.
 */
@kotlin.jvm.JvmField
val lambda408107536: @Composable () -> Unit = {
    AvatarPageContent(
        avatarUrl = UserId.EMPTY,
        displayName = null,
        displayUsername = null,
        pendingUri = null,
        onPickAvatar = remember { {} },
    )
}
