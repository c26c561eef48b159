/*
 * Waits for any pending job to finish, then asks the call service to stop the owner's screenshare.
 */
package fm.here.ui.features.welcome

import kotlinx.coroutines.Job

class ScreenshareTileRemover(
    private val pending: Job?,
    private val controller: RevivedCallController,
    private val owner: String
) {
    suspend fun run() {
        pending?.join()
        controller.calls.stopScreenshare(controller.roomId, owner)
    }
}
