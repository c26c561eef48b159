/*
 * Stops the controller's screenshare when an external stop is reported, but only if this
 * collector's join version is still current.
 */
package fm.here.ui.features.welcome

import kotlinx.coroutines.flow.FlowCollector

class ScreenshareStoppedCollector(
    private val controller: RevivedCallController,
    private val version: Int
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        if (RevivedCallController.isJoinCurrent(controller, version)) {
            controller.stopScreenshare()
        }
    }
}
