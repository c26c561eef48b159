/*
 * Builds a profile header by filling the avatar and background slots of UserProfileLayout, while
 * the modifier, padding, top bar and content pass straight through. A null user still renders: the
 * avatar falls back to UserSummary.EMPTY, and the background gets null image and colour. Each
 * non-null edit callback adds an EditButton over its slot, and both buttons share the enabled
 * flag. The preview shows a sample user with both edit buttons.
 */
package fm.here.ui.features.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.base.data.UserId
import fm.here.design.components.EditButton
import fm.here.design.components.TopBar
import fm.here.design.components.profile.ProfileBackground
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserProfileLayout
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface

/**
 * Passing null for onEditAvatar or onEditBackground hides that button, while enabled only greys
 * out buttons that are shown.
 */
@Composable
fun ProfileHeader(
    user: UserSummary?,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
    enabled: Boolean = true,
    onEditAvatar: (() -> Unit)? = null,
    onEditBackground: (() -> Unit)? = null,
    topBar: @Composable () -> Unit = {},
    content: @Composable (PaddingValues) -> Unit
) {
    UserProfileLayout(
        modifier = modifier,
        contentPadding = contentPadding,
        topBar = topBar,
        content = content,
        avatar = {
            Box {
                // The avatar shrinks when an edit button is shown below it
                UserAvatar(
                    user = user ?: UserSummary.EMPTY,
                    borderWidth = 4.dp,
                    borderColor = ColorPalette.white,
                    shape = RoundedCornerShape(30),
                    modifier = Modifier
                        .size(if (onEditAvatar != null) 126.dp else 177.dp)
                        .align(Alignment.BottomCenter)
                )
                // Uses the same bottom-centre alignment as the avatar, offset 16dp down, so the
                // button straddles the avatar's lower edge.
                onEditAvatar?.let { edit -> EditButton(
                    onClick = edit,
                    enabled = enabled,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .offset(y = 16.dp)
                ) }
            }
        },
        background = {
            Box {
                // With a null user, imageUrl and fallbackColor are both null, so the background
                // shows no image or default colour.
                ProfileBackground(
                    key = user?.displayName.orEmpty(),
                    imageUrl = user?.background,
                    fallbackColor = user?.defaultColor,
                    modifier = Modifier.fillMaxSize()
                )
                // Sits in the background's top-end corner, inset 16dp, separate from the avatar's
                // button.
                onEditBackground?.let { edit ->
                    EditButton(
                        onClick = edit,
                        enabled = enabled,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(16.dp)
                    )
                }
            }
        }
    )
}

@Preview
@Composable
fun ProfileHeaderPreview() {
    PreviewSurface {
        // Empty lambdas for both edit callbacks make both buttons appear, so the avatar takes its
        // 126dp size; the content slot is left empty.
        ProfileHeader(
            user = UserSummary.EMPTY.copy(id = UserId("foo"), defaultColor = Color(0xff007BFF), displayName = "John Doe", username = "John Doe"),
            onEditAvatar = {},
            topBar = { TopBar(title = null, onBackClick = {}) },
            onEditBackground = {}
        ) {

        }
    }
}
