/*
 * Builds one immutable map of per-user audio levels that includes the local user's level.
 */
package fm.here.ui.features.room.webrtc

import fm.here.base.data.UserId
import fm.here.core.data.toImmutableMap

import kotlinx.collections.immutable.PersistentMap

internal class AudioLevelsUpdater(
  private val presenter: RoomWebRtcPresenter
) {
  fun update(audioLevels: Map<UserId, Float>, localAudioLevel: Float): PersistentMap<UserId, Float> {
    // The right-hand pair wins, so it replaces any existing entry for presenter.userId.
    return (audioLevels + (presenter.userId to localAudioLevel)).toImmutableMap()
  }
}
