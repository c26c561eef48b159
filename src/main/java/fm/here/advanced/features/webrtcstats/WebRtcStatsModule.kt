/*
 * Registers the WebRTC stats sheet with Koin through a presenter factory and a UI factory, both
 * under the WebRtcStatsSheet qualifier. The presenter takes its room id, current user id,
 * repositories and stats collector from the in-room scope.
 */
package fm.here.advanced.features.webrtcstats

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.base.koin.getInroomScope
import fm.here.core.data.BoardId
import org.koin.core.module.Module
import org.koin.core.qualifier.qualifier
import org.koin.dsl.module

val WebRtcStatsModule: Module = module {
    // Koin destructures the parameters by position, so callers must pass screen, navigator and
    // context in exactly this order.
    factory<Presenter<*>>(qualifier<WebRtcStatsSheet>()) { (screen: WebRtcStatsSheet, navigator: Navigator, context: CircuitContext) ->
        val inroomScope = getInroomScope()
        WebRtcStatsPresenter(
            roomId = inroomScope.get<BoardId>(),
            roomPresenceRepository = inroomScope.get(),
            userId = inroomScope.get<UserId>(),
            userProfileRepository = inroomScope.get(),
            webRtcStatsCollector = inroomScope.get(),
        )
    }
    factory<Ui<*>>(qualifier<WebRtcStatsSheet>()) { (screen: WebRtcStatsSheet, context: CircuitContext) ->
        getInroomScope()
        WebRtcStatsUi
    }
}
