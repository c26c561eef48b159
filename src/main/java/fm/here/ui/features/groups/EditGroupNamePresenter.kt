/*
 * Drives the edit-group-name sheet. It watches the group's current name through the chat
 * repository and keeps the user's edited text, which stays null until the first edit. On save it
 * updates the group through the groups repository and then pops the navigator. An untouched field
 * or an unchanged name closes the sheet without sending a request. The returned state carries the
 * name, the edit, both save flags and a sink for text edits and save clicks.
 */
package fm.here.ui.features.groups

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.text.input.TextFieldValue
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.core.data.GroupId
import fm.here.core.data.UpdatableField
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.groups.GroupsRepository
import fm.here.uicore.util.rememberStateFlowAsState
import kotlinx.coroutines.launch

class EditGroupNamePresenter(
    private val chatRepository: ChatRepository,
    private val groupId: GroupId,
    private val groupsRepository: GroupsRepository,
    private val navigator: Navigator,
) : Presenter<EditGroupName.State> {
    @Composable
    override fun present(): EditGroupName.State {
        val scope = rememberCoroutineScope()
        // Null when the group has not loaded, the lookup failed or the group has no name.
        val groupName = rememberStateFlowAsState {
            chatRepository
                .observe(groupId = groupId)
                .mapState { it?.getOrNull()?.groupName }
        }
        // Retained so an in-progress edit outlives recreation of the composition; null means the
        // user has not typed yet.
        val newGroupName = rememberRetained { mutableStateOf<TextFieldValue?>(null) }
        // True only while an update request is running.
        val isSaving = remember { mutableStateOf(false) }
        val canSave = remember {
            derivedStateOf {
                // Saving is blocked during a request; otherwise an untouched field counts as
                // savable, and edited text must pass the repository's name check.
                when {
                    isSaving.value -> false
                    else -> newGroupName.value?.text.let { it == null || with(GroupsRepository) { it.isValidGroupName() } }
                }
            }
        }

        // The lambda reads the state holders when it is called, so it sees current values even
        // between rebuilds.
        val eventSink: (EditGroupName.Event) -> Unit = remember(newGroupName, groupName, this, scope) {
            sink@{
                when (it) {
                    is EditGroupName.Event.SetNewGroupName -> {
                        newGroupName.value = it.value
                    }

                    EditGroupName.Event.OnSaveClick -> {
                        // Trimmed so that an edit of "  Team " equals a stored "Team" and just
                        // closes the sheet.
                        val newValue = newGroupName.value?.text?.trim()
                        if (newValue == null) {
                            goBack()
                            return@sink
                        }
                        // A group with no name compares as empty, so saving an empty edit for it
                        // closes without a request.
                        val oldValue = groupName.value ?: ""
                        if (newValue != oldValue) {
                            scope.launch {
                                isSaving.value = true
                                val result =
                                    groupsRepository.updateGroup(
                                        groupId = groupId,
                                        name = UpdatableField.update(newValue),
                                    )
                                if (result.isSuccess) {
                                    goBack()
                                }
                                // Only a failure clears the flag so the user can retry; on success
                                // the flag stays set while the sheet is popped.
                                if (result.exceptionOrNull() != null) {
                                    isSaving.value = false
                                }
                            }
                        } else {
                            goBack()
                        }
                    }
                }
            }
        }
        return EditGroupName.State(
            groupName = groupName.value,
            newGroupName = newGroupName.value,
            canSave = canSave.value,
            isSaving = isSaving.value,
            send = eventSink,
        )
    }

    private fun goBack() {
        navigator.pop()
    }
}
