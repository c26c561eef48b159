/*
 * Registers the sticker pack picker with Koin inside the authenticated scope. Circuit can then
 * resolve a presenter and a UI for StickerPackPickerSheet by its type. Each lookup supplies the
 * screen and context as parameters, and the presenter lookup also supplies the navigator.
 */
package fm.here.ui.features.emojipicker

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui

import fm.here.base.koin.authedScope
import fm.here.base.koin.getAuthedScope

import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val StickerPackPickerModule = module {
    // Both factories resolve through the authed scope, so the repository from get() comes from
    // that scope.
    authedScope {
        // Presenter and UI factories are keyed by the screen type
        this@module.factory<Presenter<*>>(TypeQualifier(StickerPackPickerSheet::class)) { (screen: StickerPackPickerSheet, navigator: Navigator, context: CircuitContext) ->
            getAuthedScope().run { StickerPackPickerPresenter(get(), navigator, screen) }
        }
        // Every lookup returns the same StickerPackPickerUi object.
        this@module.factory<Ui<*>>(TypeQualifier(StickerPackPickerSheet::class)) { (screen: StickerPackPickerSheet, context: CircuitContext) ->
            getAuthedScope().run { StickerPackPickerUi }
        }
    }
}
