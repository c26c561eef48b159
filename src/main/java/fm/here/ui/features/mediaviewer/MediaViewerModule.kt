/*
 * Registers Koin factories that build the media viewer's presenter and UI, both keyed by the
 * MediaViewerOverlay type. Each factory reads its Circuit arguments from the parameter holder by
 * position, so callers must pass them in that order.
 */
package fm.here.ui.features.mediaviewer

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.screen.Screen
import com.slack.circuit.runtime.ui.Ui

import fm.here.base.koin.getAuthedScope

import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

public val MediaViewerModule: Module = module {
  factory<Presenter<*>>(TypeQualifier(MediaViewerOverlay::class)) { holder: ParametersHolder ->
    val screen = holder.elementAt<Screen>(0, MediaViewerOverlay::class)
    val navigator = holder.elementAt<Navigator>(1, Navigator::class)
    val context = holder.elementAt<CircuitContext>(2, CircuitContext::class)
    getAuthedScope()

    // The cast assumes this factory is resolved only for MediaViewerOverlay screens; any other
    // screen throws ClassCastException here.
    MediaViewerPresenter((screen as MediaViewerOverlay).source, navigator)
  }
  factory<Ui<*>>(TypeQualifier(MediaViewerOverlay::class)) { holder: ParametersHolder ->
    val screen = holder.elementAt<Screen>(0, MediaViewerOverlay::class)
    val context = holder.elementAt<CircuitContext>(1, CircuitContext::class)
    screen as MediaViewerOverlay
    getAuthedScope()

    // The UI is a single object, so every resolution returns the same instance, while the
    // presenter above is created anew on each call.
    MediaViewerUi
  }
}
