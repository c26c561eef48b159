/*
 * Registers the Koin factories that Circuit uses to build the video editor's presenter and UI for
 * a VideoEditorSheet. The presenter factory receives the sheet and navigator as parameters and
 * takes its other dependencies from the authenticated scope. The UI factory hands back the shared
 * VideoEditorUi object.
 */
package fm.here.ui.features.videoeditor

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.getAuthedScope
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val VideoEditorModule = module {
    // Presenter and UI are keyed by the screen type so Circuit can resolve them per screen.
    factory<Presenter<*>>(TypeQualifier(VideoEditorSheet::class)) { (sheet: VideoEditorSheet, navigator: Navigator, context: CircuitContext) ->
        with(getAuthedScope()) {
            // The editor dependency is resolved with the sheet's URI passed as its Koin parameter,
            // which ties it to the video this sheet opened.
            VideoEditorPresenter(
                screen = sheet,
                coroutineScope = get(),
                videoPlayer = get(),
                navigator = navigator,
                videoEditor = get { parametersOf(sheet.uri) },
            )
        }
    }
    factory<Ui<*>>(TypeQualifier(VideoEditorSheet::class)) { (sheet: VideoEditorSheet, context: CircuitContext) ->
        getAuthedScope()
        // The same VideoEditorUi object is returned for every sheet, and all per-screen data
        // reaches it through state.
        VideoEditorUi
    }
}
