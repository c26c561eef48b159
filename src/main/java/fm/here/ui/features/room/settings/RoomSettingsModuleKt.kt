/*
 * Registers Koin factories that build the room settings presenter and UI, each keyed by a
 * TypeQualifier on RoomSettingsSheet. Callers must pass parameters in the destructured order, and
 * every dependency except the navigator is resolved from inroomScope, so that scope has to be
 * available whenever either factory runs.
 */
@file:JvmName("RoomSettingsModuleKt")

package fm.here.ui.features.room.settings

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui

import fm.here.base.data.UserId
import fm.here.base.koin.inroomScope
import fm.here.core.config.FeatureFlags
import fm.here.core.data.BoardId
import fm.here.core.features.board.BoardElementRepository
import fm.here.core.features.room.RoomMemberRepository
import fm.here.uicore.dfm.DynamicFeatures
import fm.here.uicore.toast.Toaster
import fm.here.webrtc.StreamController

import org.koin.core.module.Module
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val RoomSettingsModule: Module = module {
    // Parameters arrive as sheet, navigator, context; only navigator reaches the presenter.
    factory<Presenter<*>>(TypeQualifier(RoomSettingsSheet::class)) { (sheet: RoomSettingsSheet, navigator: Navigator, context: CircuitContext) ->
        val scope = inroomScope
        // Arguments are positional, so their order must match the presenter constructor.
        RoomSettingsPresenter(
            scope.get<BoardElementRepository>(),
            scope.get<DynamicFeatures>(),
            scope.get<FeatureFlags>(),
            navigator,
            scope.get<BoardId>(),
            scope.get<RoomMemberRepository>(),
            scope.get<StreamController>(),
            scope.get<Toaster>(),
            scope.get<UserId>(),
        )
    }
    // Evaluates RoomSettingsUi with inroomScope as the receiver and returns it.
    factory<Ui<*>>(TypeQualifier(RoomSettingsSheet::class)) { (sheet: RoomSettingsSheet, context: CircuitContext) ->
        with(inroomScope) { RoomSettingsUi }
    }
}
