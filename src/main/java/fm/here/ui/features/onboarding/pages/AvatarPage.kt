/*
 * The avatar step of onboarding: AvatarPage copies the avatar image, default color and display
 * name from Onboarding.State into Compose state in update, and Content renders them through
 * AvatarPageContent. Tapping edit sends a PickPhoto event for the front camera. The continue event
 * is SaveAvatar, allowed only once an image is set, while the skip event is NextPage.
 * AvatarPageContent draws a bordered avatar filling a 200dp square with an edit button overlapping
 * its bottom edge.
 */
package fm.here.ui.features.onboarding.pages

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.base.data.UserId
import fm.here.design.components.EditButton
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserSummary
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.ui.features.onboarding.Onboarding
import fm.here.ui.features.onboarding.OnboardingPage
import fm.here.ui.shared.camera.CameraType
import fm.here.uicore.data.toDesign

class AvatarPage(
    override val title: String,
    override val description: String,
    private val userId: UserId,
) : OnboardingPage {
    override val skipEvent: Onboarding.Event = Onboarding.Event.NextPage
    override val nextEvent: Onboarding.Event.SaveAvatar = Onboarding.Event.SaveAvatar
    /**
     * Reads the Compose-backed avatarImage, so anything observing canContinue in composition
     * updates when update sets or clears the image.
     */
    override val canContinue: Boolean get() = avatarImage != null

    /**
     * Held as Compose state so Content recomposes after update changes them; they stay null or
     * Unspecified until the first update.
     */
    private var avatarImage: Uri? by mutableStateOf(null)
    private var defaultColor: Color by mutableStateOf(Color.Unspecified)
    private var displayName: String? by mutableStateOf(null)

    /**
     * Overwrites all three fields every time, so a null image in the state clears a previously
     * shown one.
     */
    override fun update(state: Onboarding.State) {
        avatarImage = state.avatarImage
        defaultColor = state.defaultColor
        displayName = state.displayName
    }

    @Composable
    override fun Content(send: (Onboarding.Event) -> Unit) = AvatarPageContent(
        userId = userId,
        avatarImage = avatarImage,
        defaultColor = defaultColor,
        displayName = displayName,
        onEditClick = {
            send(Onboarding.Event.PickPhoto(CameraType.Front))
        },
    )
}

@Composable
internal fun AvatarPageContent(
    userId: UserId,
    avatarImage: Uri?,
    defaultColor: Color,
    displayName: String?,
    modifier: Modifier = Modifier,
    onEditClick: () -> Unit,
) {
    Box(
        modifier = modifier.size(200.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Starts from UserSummary.EMPTY and replaces only these four fields; a null avatarImage
        // gives a null avatar.
        UserAvatar(
            user = UserSummary.EMPTY.copy(
                id = userId,
                defaultColor = defaultColor,
                displayName = displayName,
                avatar = avatarImage?.toDesign(MediaSource.AssetType.AvatarAsset),
            ),
            modifier = Modifier.matchParentSize(),
            borderWidth = 10.dp,
            borderColor = ColorPalette.white,
        )

        // The 16dp downward offset pushes the button past the box's bottom edge, overhanging the
        // avatar border.
        EditButton(
            onClick = onEditClick,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .offset(y = 16.dp),
        )
    }
}

@Composable
@Preview
fun AvatarPageContentPreview() = PreviewSurface {
    AvatarPageContent(
        userId = UserId(""),
        avatarImage = null,
        defaultColor = Color.Blue,
        displayName = null,
        onEditClick = {},
    )
}
