/*
 * Registers the Koin factories Circuit uses to build the template picker's presenter and UI for a
 * TemplatePickerScreen. Both factories are keyed by the TemplatePickerScreen type and first
 * resolve the authed scope. The presenter combines Config and RoomTemplatesRepository from that
 * scope with the screen and navigator passed in by the caller.
 */
@file:JvmName("TemplatePickerModuleKt")

package fm.here.ui.features.templatepicker

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.authedScope
import fm.here.base.koin.getAuthedScope
import fm.here.core.features.templates.RoomTemplatesRepository
import fm.here.uicore.config.Config
import org.koin.core.module.Module
import org.koin.core.qualifier.TypeQualifier

val TemplatePickerModule: Module = org.koin.dsl.module {
    // Parameters are destructured by position, so callers must pass screen, navigator and context
    // in that order; context is not used.
    factory<Presenter<*>>(qualifier = TypeQualifier(TemplatePickerScreen::class)) { (screen: TemplatePickerScreen, navigator: Navigator, context: CircuitContext) ->
        val scope = getAuthedScope()
        TemplatePickerPresenter(
            config = scope.get<Config>(),
            navigator = navigator,
            screen = screen,
            templatesRepository = scope.get<RoomTemplatesRepository>(),
        )
    }

    // Here the parameters are screen and then context, and neither is used because the same
    // TemplatePickerUi object is returned for every screen.
    factory<Ui<*>>(qualifier = TypeQualifier(TemplatePickerScreen::class)) { (screen: TemplatePickerScreen, context: CircuitContext) ->
        // The UI takes nothing from the authed scope, but it is still resolved here.
        getAuthedScope()
        TemplatePickerUi
    }
}
