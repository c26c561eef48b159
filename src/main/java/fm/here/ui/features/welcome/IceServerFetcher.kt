/*
 * Fetches fresh ICE servers for one join version and records whether a relay is available,
 * aborting with a cancellation if a newer join has replaced it.
 */
package fm.here.ui.features.welcome

import fm.here.api.features.room.service.LocalCallSettings
import fm.here.webrtc.config.Config
import java.util.concurrent.CancellationException

class IceServerFetcher(
    private val controller: RevivedCallController,
    private val settings: LocalCallSettings,
    private val version: Int
) {
    suspend fun fetch(): List<Config.IceServer> {
        if (!RevivedCallController.isJoinCurrent(controller, version)) throw CancellationException("Call ended")
        val fresh = controller.calls.prepare(controller.roomId).getOrThrow()
        // Checked again because prepare suspends, so the join may be replaced meanwhile.
        if (!RevivedCallController.isJoinCurrent(controller, version)) throw CancellationException("Call ended")
        // Rejects results made for another user or server.
        check(fresh.userId == settings.userId && fresh.server == settings.server) { "Call settings changed" }
        controller.mutableState.value = controller.state.value.copy(relay = fresh.hasRelay)
        return with(controller) { fresh.nativeIceServers() }
    }
}
