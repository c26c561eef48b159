/*
 * Registers the Koin factories that give ImagePickerSheet its presenter and its UI, both keyed by
 * a TypeQualifier on ImagePickerSheet. Each presenter is built from the sheet and navigator passed
 * in as parameters. The UI factory always yields the same ImagePickerUi object.
 */
package fm.here.ui.features.imagepicker

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.getAuthedScope
import fm.here.core.features.gallery.GalleryRepository
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val ImagePickerModule = module {
    // The get() calls inside resolve against whatever getAuthedScope returns, because with makes
    // it the innermost receiver.
    factory<Presenter<*>>(TypeQualifier(ImagePickerSheet::class)) { (sheet: ImagePickerSheet, navigator: Navigator, context: CircuitContext) ->
        with(getAuthedScope()) {
            ImagePickerPresenter(
                context = get(),
                galleryRepository = get<GalleryRepository>(),
                navigator = navigator,
                screen = sheet,
            )
        }
    }
    factory<Ui<*>>(TypeQualifier(ImagePickerSheet::class)) { (sheet: ImagePickerSheet, context: CircuitContext) ->
        with(getAuthedScope()) {
            // ImagePickerUi reads everything it shows from State, so a single object serves every
            // sheet.
            ImagePickerUi
        }
    }
}
