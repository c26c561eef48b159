/*
 * Registers Koin factories that give Circuit the presenter and the Ui for FriendsSheet, each
 * taking the screen and CircuitContext as destructured parameters.
 */
@file:JvmName("FriendsModuleKt")

package fm.here.ui.features.friends

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui

import fm.here.base.koin.getAuthedScope

import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

// Presenter and Ui are both registered under the screen's type qualifier.
public val FriendsModule: Module = module {
    // The presenter comes from the authenticated scope, with screen and context passed on as its
    // parameters.
    factory<Presenter<*>>(TypeQualifier(FriendsSheet::class)) { (screen: FriendsSheet, context: CircuitContext) ->
        getAuthedScope().get<FriendsPresenter> { parametersOf(screen, context) }
    }
    factory<Ui<*>>(TypeQualifier(FriendsSheet::class)) { (screen: FriendsSheet, context: CircuitContext) ->
        getAuthedScope()
        // The Ui factory returns the FriendsUi object itself.
        FriendsUi
    }
}
