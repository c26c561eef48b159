package fm.here.ui.features.welcome

import fm.here.design.components.profile.UserSummary
import fm.here.webrtc.CallSession

/**
 * The board's live media bundle: the call session, the call state, the local
 * user's id and the known people by id.
 */
class RevivedBoardMedia(
    val session: CallSession?,
    val state: RevivedCallController.State,
    val ownId: String?,
    val people: Map<String, UserSummary>,
)
