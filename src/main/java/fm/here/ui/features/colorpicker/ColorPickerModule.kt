/*
 * Registers Koin factories that build the color picker's presenter and UI, both keyed by the
 * ColorPickerSheet qualifier. Circuit passes the screen, navigator and context as lookup
 * parameters. The screen is cast to ColorPickerSheet, so looking either one up with a different
 * screen type throws a ClassCastException.
 */
package fm.here.ui.features.colorpicker

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.screen.Screen
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.getAuthedScope
import org.koin.core.qualifier.qualifier
import org.koin.dsl.module

val ColorPickerModule = module {
    // The parameters are destructured by position, so they must be supplied in this order.
    factory<Presenter<*>>(qualifier<ColorPickerSheet>()) { (screen: Screen, navigator: Navigator, context: CircuitContext) ->
        with(screen as ColorPickerSheet) {
            with(getAuthedScope()) {
                ColorPickerPresenter(navigator, screen)
            }
        }
    }

    factory<Ui<*>>(qualifier<ColorPickerSheet>()) { (screen: Screen, context: CircuitContext) ->
        with(screen as ColorPickerSheet) {
            with(getAuthedScope()) {
                ColorPickerUi
            }
        }
    }
}
