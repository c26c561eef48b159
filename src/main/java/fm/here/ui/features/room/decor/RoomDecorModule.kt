/*
 * Registers Koin factories for the decor sheet's presenter and UI. Both are qualified by the
 * RoomDecorSheet type, so lookups for that screen resolve to them.
 */
package fm.here.ui.features.room.decor

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui

import fm.here.base.koin.inroomScope

import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val RoomDecorModule = module {
    // Callers must pass screen, navigator and context as parameters in that order; the repository
    // itself is resolved from inroomScope.
    factory<Presenter<RoomDecor.State>>(TypeQualifier(RoomDecorSheet::class)) { (screen: RoomDecorSheet, navigator: Navigator, context: CircuitContext) ->
        RoomDecorPresenter(navigator, inroomScope.get(), screen)
    }

    factory<Ui<RoomDecor.State>>(TypeQualifier(RoomDecorSheet::class)) { (screen: RoomDecorSheet, context: CircuitContext) ->
        with(inroomScope) { RoomDecorUi }
    }
}
