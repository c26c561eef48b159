/*
 * Drives the chat skin picker. It waits for the group's chat summary, then seeds editable skin
 * parts (background, frame, decorator, particles, fonts) from the chat's current theme, and
 * returns a Loaded state whose event handler edits those parts. Choosing a whole theme overwrites
 * every part, while changing any single part clears the chosen theme, so a save then builds a
 * custom skin. A picked custom image comes back through an answering navigator and is uploaded
 * during save before the group theme is updated, and a successful save pops the screen. Each edit
 * sends a preview analytics event, and a successful save sends the number of changes.
 */
package fm.here.ui.features.chats.skin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import com.slack.circuit.foundation.rememberAnsweringNavigator
import com.slack.circuit.retained.produceRetainedState
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.core.analytics.Analytics
import fm.here.core.analytics.Analytics.ChatSkinCategory
import fm.here.core.data.ImageData
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.chat.data.ChatBackground
import fm.here.core.features.chat.data.ChatFonts
import fm.here.core.features.chat.data.ChatSkin
import fm.here.core.features.chat.data.ChatSkinOptions
import fm.here.core.features.chat.data.ChatSummary
import fm.here.core.features.chat.data.ChatTheme
import fm.here.core.features.chat.data.countChanges
import fm.here.core.features.chat.data.orEmpty
import fm.here.core.features.groups.GroupsRepository
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.ui.features.chats.skin.ChatSkinPicker.Event
import fm.here.ui.features.chats.skin.ChatSkinPicker.State
import fm.here.ui.features.chats.skin.ChatSkinPicker.State.Loaded.SelectedBackground
import fm.here.ui.features.imagepicker.ImagePickerSheet
import fm.here.ui.features.imagepicker.PickedMedia
import fm.here.uicore.util.rememberStateFlowAsState
import fm.here.uicore.util.retainedFlowState
import kotlin.Result
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

class ChatSkinPickerPresenter(
    private val analytics: Analytics,
    private val chatRepository: ChatRepository,
    private val groupsRepository: GroupsRepository,
    private val navigator: Navigator,
    private val onlineStatusRepository: OnlineStatusRepository,
    private val screen: ChatSkinPickerScreen,
) : Presenter<State> {

    @Suppress("LongMethod")
    @Composable
    override fun present(): State {
        val coroutineScope = rememberCoroutineScope()
        // Options start as null and stay null if the fetch fails, and the Loaded state passes them
        // through unchanged, so a failed fetch does not turn into the Error state.
        val chatSkinOptions by produceRetainedState<ChatSkinOptions?>(null) {
            value = chatRepository.fetchChatSkins().getOrNull()
        }
        val chatSummaryResult = rememberStateFlowAsState {
            chatRepository.observe(screen.groupId)
        }.value
        // A null result means the observed flow has not emitted yet, which gives Loading; a failed
        // result gives Error. Because of these early returns, the retained values below are
        // created only once a chat exists.
        val chat = if (chatSummaryResult == null) return State.Loading
        else {
            if (chatSummaryResult.isFailure) return State.Error
            else {
                chatSummaryResult.getOrThrow()
            }
        }

        // Whenever the member list snapshot changes, transformLatest cancels the previous presence
        // subscription and observes the new id set. Each emission is reduced to its size, and the
        // count stays 0 until the first emission.
        val onlineMembersCount by retainedFlowState(0) {
            snapshotFlow { chat.members.all() }
                .transformLatest { ids -> emitAll(onlineStatusRepository.observe(ids.toSet())) }
                .map { ids -> ids.size }
        }

        // The retained initial values are read from the chat only when first created, so later
        // updates to the chat do not reset the user's edits.
        var selectedTheme by rememberRetained { mutableStateOf(chat.theme?.skin) }
        // If the skin has no background, the legacy background is used instead. A legacy image
        // without an original converts to null, which leaves no background selected.
        var newBackground by rememberRetained {
            mutableStateOf<SelectedBackground?>(
                chat.theme?.skin?.background?.let { SelectedBackground.Premade(it) }
                    ?: chat.backgroundLegacy?.toChatBackground()?.let { SelectedBackground.Premade(it) }
            )
        }
        var newDecorator by rememberRetained { mutableStateOf(chat.theme?.skin?.decorator) }
        var newParticles by rememberRetained { mutableStateOf(chat.theme?.skin?.particles) }
        var newFrame by rememberRetained { mutableStateOf(chat.theme?.skin?.frame) }
        // If the skin has no fonts, the legacy primary font becomes the title font and the other
        // two slots are null.
        var newFonts by rememberRetained {
            mutableStateOf(
                chat.theme?.skin?.fonts ?: ChatFonts(
                    section = null,
                    system = null,
                    title = chat.theme?.primaryFontLegacy,
                )
            )
        }
        // Exposed as isSaving. It is set when a save starts and reset only on failure, because
        // success leaves the screen.
        var saving by remember { mutableStateOf(false) }

        // Non-image results and images without a uri are ignored. A picked image becomes a custom
        // background and clears the selected theme, matching what SetBackground does.
        val pickFileShim = rememberAnsweringNavigator(navigator) { result: PickedMedia ->
            if (result is PickedMedia.Image) {
                when (val uri = result.uri) {
                    null -> Unit
                    else -> {
                        presentChangeAnalytics(chat, onlineMembersCount, ChatSkinCategory.Background, "custom upload", newBackground?.name)
                        selectedTheme = null
                        newBackground = SelectedBackground.Custom(uri)
                    }
                }
            }

        }
        // Screens opened through goTo are wrapped so they can return results to pickFileShim. If
        // the answering navigator is the same object as the plain navigator, nothing could be
        // delivered, so this fails at once.
        val goTo = remember(pickFileShim) {
            when {
                navigator !== pickFileShim -> ResultsGoToNavigator(pickFileShim)
                else -> error("No LocalBackStack, which means no results delivery. Need to use a NavigableCircuitContent")
            }
        }

        return State.Loaded(
            options = chatSkinOptions,
            selectedThemeId = selectedTheme?.id,
            background = newBackground,
            particles = newParticles,
            decorator = newDecorator,
            frame = newFrame,
            fonts = newFonts,
            isSaving = saving,
        ) { event ->
            when (event) {
                Event.GoBack -> navigator.pop()
                Event.SaveClick -> {
                    saving = true
                    coroutineScope.launch {
                        // A custom background is uploaded first, and the uploaded value becomes
                        // the original image of a ChatBackground with no id or thumbnail. Premade
                        // and absent backgrounds succeed immediately.
                        val background = when (val it = newBackground) {
                            is SelectedBackground.Custom -> groupsRepository
                                .uploadCustomBackground(chat.groupId, it.uri)
                                .map { value ->
                                    ChatBackground(
                                        id = null, name = "custom upload",
                                        original = value,
                                        thumbnail = null,
                                    )
                                }

                            is SelectedBackground.Premade -> Result.success(it.data)
                            null -> Result.success(null)
                        }
                        when {
                            // A failed upload stops the save before the theme is updated and keeps
                            // all edits, so the user can retry.
                            background.isFailure -> {
                                saving = false
                            }

                            else -> {
                                // A chosen theme is saved unchanged. Otherwise the individual
                                // parts are combined into a skin named "custom", using the
                                // uploaded or premade background.
                                val selectedChatSkin = selectedTheme ?: ChatSkin(
                                    id = null,
                                    name = "custom",
                                    background = background.getOrNull(),
                                    frame = newFrame,
                                    particles = newParticles,
                                    decorator = newDecorator,
                                    fonts = newFonts,
                                )
                                // Changes are counted against the skin in the chat value read at
                                // composition, which is the state before this update.
                                val changes = selectedChatSkin.countChanges(chat.theme?.skin)
                                groupsRepository
                                    .updateGroupTheme(
                                        chat.groupId,
                                        ChatTheme(
                                            null,
                                            skin = selectedChatSkin,
                                        ),
                                    )
                                    .onSuccess {
                                        analytics.chatSkinSaved(
                                            chatId = chat.id.token,
                                            memberCount = chat.members.all().size,
                                            onlineMemberCount = onlineMembersCount,
                                            numChanges = changes,
                                            skin = selectedChatSkin
                                        )
                                        // The screen is left only after both the update and the
                                        // analytics call; on failure the user stays here with
                                        // saving cleared.
                                        navigator.pop()
                                    }
                                    .onFailure { saving = false }

                            }
                        }
                    }
                }

                is Event.SetTheme -> {
                    // Analytics runs before the state changes, so the old name is still the
                    // current theme's name.
                    presentChangeAnalytics(chat, onlineMembersCount, ChatSkinCategory.Theme, event.value?.name, selectedTheme?.name)
                    selectedTheme = event.value
                    // A null theme clears every part, and its fonts fall back through orEmpty
                    // instead of staying null.
                    newBackground = State.Loaded.SelectedBackground(event.value?.background)
                    newFrame = event.value?.frame
                    newDecorator = event.value?.decorator
                    newFonts = event.value?.fonts.orEmpty()
                    newParticles = event.value?.particles
                }

                is Event.SetBackground -> {
                    presentChangeAnalytics(chat, onlineMembersCount, ChatSkinCategory.Background, event.value?.name, newBackground?.name)
                    selectedTheme = null
                    newBackground = State.Loaded.SelectedBackground(event.value)
                }

                // The picked image returns through pickFileShim above.
                Event.OnCustomBackgroundClick -> goTo.goTo(ImagePickerSheet())
                is Event.SetFrame -> {
                    presentChangeAnalytics(chat, onlineMembersCount, ChatSkinCategory.Frame, event.value?.name, newFrame?.name)
                    selectedTheme = null
                    newFrame = event.value
                }

                is Event.SetDecorator -> {
                    presentChangeAnalytics(chat, onlineMembersCount, ChatSkinCategory.Decorator, event.value?.name, newDecorator?.name)
                    selectedTheme = null
                    newDecorator = event.value
                }

                is Event.SetFonts -> {
                    // Each font slot that differs sends its own preview event. For example,
                    // changing only the title sends one TitleFont event, and an identical value
                    // sends none.
                    if (event.value.section != newFonts.section)
                        presentChangeAnalytics(chat, onlineMembersCount, ChatSkinCategory.SectionFont, event.value.section, newFonts.section)
                    if (event.value.system != newFonts.system)
                        presentChangeAnalytics(chat, onlineMembersCount, ChatSkinCategory.SystemFont, event.value.system, newFonts.system)
                    if (event.value.title != newFonts.title)
                        presentChangeAnalytics(chat, onlineMembersCount, ChatSkinCategory.TitleFont, event.value.title, newFonts.title)
                    selectedTheme = null
                    newFonts = event.value
                }

                is Event.SetParticles -> {
                    presentChangeAnalytics(chat, onlineMembersCount, ChatSkinCategory.Particle, event.value?.name, newParticles?.name)
                    selectedTheme = null
                    newParticles = event.value
                }
            }
        }
    }

    /**
     * Sends the total and online member counts along with the category. Null names are sent as
     * empty strings through orEmpty.
     */
    private fun presentChangeAnalytics(chat: ChatSummary, onlineMembersCount: Int, skinCategory: ChatSkinCategory, value: String?, old: String?) {
        analytics.chatSkinPreviewed(
            chatId = chat.id.token,
            memberCount = chat.members.all().size,
            onlineMemberCount = onlineMembersCount,
            category = skinCategory,
            name = value.orEmpty(),
            oldName = old.orEmpty(),
        )
    }

    /**
     * Legacy image data without an original yields null, so the background seeding above falls
     * through to no background.
     */
    private fun ImageData.toChatBackground(): ChatBackground? {
        val original = original ?: return null
        return ChatBackground(
            id = null,
            name = "custom upload",
            original = original,
            thumbnail = thumbnail,
        )
    }
}
