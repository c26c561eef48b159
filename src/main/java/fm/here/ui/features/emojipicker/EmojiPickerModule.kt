/*
 * Registers two Koin factories under the EmojiPickerSheet type qualifier. One builds the presenter
 * from the sheet, the navigator and two repositories fetched from the authenticated scope; the
 * other returns the stateless UI object.
 */
package fm.here.ui.features.emojipicker

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.authedScope
import fm.here.base.koin.getAuthedScope
import fm.here.core.features.emoji.EmojiRepository
import fm.here.core.features.profile.UserProfileRepository
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val EmojiPickerModule = module {
    factory<Presenter<*>>(TypeQualifier(EmojiPickerSheet::class)) {
        // Parameters are destructured by position, so callers must pass sheet, navigator and
        // context in this order; the context goes unused.
        val (sheet: EmojiPickerSheet, navigator: Navigator, context: CircuitContext) = it
        EmojiPickerPresenter(
            getAuthedScope().get<EmojiRepository>(),
            navigator,
            sheet,
            getAuthedScope().get<UserProfileRepository>(),
        )
    }

    factory<Ui<*>>(TypeQualifier(EmojiPickerSheet::class)) {
        val (sheet: EmojiPickerSheet, context: CircuitContext) = it
        getAuthedScope()
        EmojiPickerUi
    }
}
