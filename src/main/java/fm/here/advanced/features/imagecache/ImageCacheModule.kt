/*
 * Registers Koin factories under the ImageCacheScreen type qualifier so Circuit can build this
 * screen's presenter and UI. The presenter gets ImageLoaders from the root scope and the navigator
 * passed in at creation.
 */
package fm.here.advanced.features.imagecache

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.getRootScope
import fm.here.design.media.ImageLoaders
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val ImageCacheModule =
	module {
		factory<Presenter<*>>(TypeQualifier(ImageCacheScreen::class)) {
			(screen: ImageCacheScreen, navigator: Navigator, context: CircuitContext) ->
			ImageCachePresenter(
				imageLoaders = getRootScope().get<ImageLoaders>(),
				navigator = navigator,
			)
		}

		// Each request returns the same ImageCacheUi value rather than a new instance.
		factory<Ui<*>>(TypeQualifier(ImageCacheScreen::class)) {
			(screen: ImageCacheScreen, context: CircuitContext) ->
			getRootScope()
			ImageCacheUi
		}
	}
