/*
 * Preloads a user's avatar by waiting for their first successfully loaded profile, converting its
 * avatar to a design media source and passing that to the image preloader.
 */
package fm.here.ui.features.notifications

import fm.here.base.data.UserId
import fm.here.design.media.MediaSource
import fm.here.uicore.data.toDesign
import kotlinx.coroutines.flow.first

internal class AuthedPreloadAvatar(
    private val authed: NotificationOverlayPresenter.Authed,
    private val userId: UserId,
) {
    suspend fun preloadAvatar(): Result<Unit?> {
        // Waits for the first successfully loaded profile
        val userProfile = AuthedPreloadAvatarFlow(authed.userProfileRepository.observe(userId)).first()
        // Success(null) means there was nothing to preload; Success(Unit) means a preload was
        // requested.
        val avatar = userProfile.avatar ?: return Result.success(null)
        val mediaSource = avatar.toDesign(MediaSource.AssetType.AvatarAsset) ?: return Result.success(null)
        authed.imagePreloader.preload(true, mediaSource)
        return Result.success(Unit)
    }
}
