/*
 * Holds a composable lambda that draws the avatar page with an empty user ID, no image, an
 * unspecified colour, no name and a no-op edit action.
 */
package fm.here.ui.features.onboarding.pages

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import fm.here.base.data.UserId

/**
 * JvmField exposes the lambda as a plain static field, not through a getter.
 */
@kotlin.jvm.JvmField
val avatarPagePreview: @Composable () -> Unit = {
    AvatarPageContent(
        userId = UserId.EMPTY,
        avatarImage = null,
        defaultColor = Color.Unspecified,
        displayName = null,
        onEditClick = remember { {} },
    )
}
