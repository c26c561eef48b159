/*
 * Registers two factories under a qualifier keyed on the EditGroupNameSheet class, one for its
 * presenter and one for its UI. The presenter factory pulls both repositories from the
 * authenticated scope and passes along the sheet's group id and the navigator.
 */
package fm.here.ui.features.groups

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.authedScope
import fm.here.base.koin.getAuthedScope
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.groups.GroupsRepository
import org.koin.core.module.Module
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val EditGroupNameModule: Module = module {
    // Koin destructures the parameters by position, so callers must supply screen, navigator and
    // context in this order.
    factory<Presenter<*>>(qualifier = TypeQualifier(EditGroupNameSheet::class)) { (screen: EditGroupNameSheet, navigator: Navigator, context: CircuitContext) ->
        val scope = getAuthedScope()
        EditGroupNamePresenter(
            scope.get<ChatRepository>(),
            screen.groupId,
            scope.get<GroupsRepository>(),
            navigator,
        )
    }
    factory<Ui<*>>(qualifier = TypeQualifier(EditGroupNameSheet::class)) { (screen: EditGroupNameSheet, context: CircuitContext) ->
        getAuthedScope()
        EditGroupNameUi
    }
}
