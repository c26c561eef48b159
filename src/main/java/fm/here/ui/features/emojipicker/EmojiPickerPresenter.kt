/*
 * Builds the state for an emoji picker sheet. It combines the repository's emoji data set, the
 * recent reactions, the optional emote sets and a saved search query into one flat list of grid
 * items. A non-blank query gives a flat list of matching emojis. Otherwise the list is split into
 * sections, each one led by a header item. Clicks on an emoji or emote pop the navigator with that
 * choice as the result. Adding, creating and removing emotes go to the repository in coroutines
 * tied to this composition.
 */
package fm.here.ui.features.emojipicker

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.TextFieldValue

import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter

import fm.here.base.coroutines.mapState
import fm.here.base.coroutines.stateFlowOf
import fm.here.core.data.ReactionOption
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableSet
import fm.here.core.features.emoji.EmojiRepository
import fm.here.core.features.emoji.data.EmojiCategoryId
import fm.here.core.features.emoji.data.EmojiDataSet
import fm.here.core.features.profile.UserProfileRepository
import fm.here.ui.features.emojipicker.EmojiPicker.EmojiPickerResult.EmojiResult
import fm.here.ui.features.emojipicker.EmojiPicker.EmojiPickerResult.EmoteResult
import fm.here.ui.features.emojipicker.EmojiPicker.Event.OnAddEmoteClick
import fm.here.ui.features.emojipicker.EmojiPicker.Event.OnCreateStickerClick
import fm.here.ui.features.emojipicker.EmojiPicker.Event.OnEmojiClick
import fm.here.ui.features.emojipicker.EmojiPicker.Event.OnEmoteClick
import fm.here.ui.features.emojipicker.EmojiPicker.Event.OnRemoveEmoteConfirmed
import fm.here.ui.features.emojipicker.EmojiPicker.Event.SetSearchQuery
import fm.here.ui.features.stickermaker.StickerMaker
import fm.here.ui.features.stickermaker.StickerMakerScreen
import fm.here.uicore.circuit.rememberAnsweringNavigator
import fm.here.uicore.util.rememberStateFlowAsState

import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.launch

/**
 * The navigator is used to return the picked result, and it also backs the two answering
 * navigators. The screen's emotes flag decides which source feeds the recents and whether emotes
 * are loaded at all.
 */
class EmojiPickerPresenter(
    private val emojiRepository: EmojiRepository,
    private val navigator: Navigator,
    private val screen: EmojiPickerSheet,
    private val userProfileRepository: UserProfileRepository,
) : Presenter<EmojiPicker.State> {

    @Composable
    override fun present(): EmojiPicker.State {
        val scope = rememberCoroutineScope()
        // A failed load becomes an empty data set, so the picker shows no emojis instead of an
        // error. A null value means nothing has arrived yet, and it stays null so the list below
        // stays empty until data comes.
        val emojis by rememberStateFlowAsState {
            emojiRepository.emojis.mapState {
                it?.getOrElse { EmojiDataSet(emptyImmutableList(), emptyImmutableMap()) }
            }
        }
        // With emotes on, recents come from the emoji repository. With emotes off, they come from
        // the profile's recent reactions. Those pass through a set, so a reaction listed twice
        // appears once.
        val recentEmojis by rememberStateFlowAsState {
            if (screen.emotes) {
                emojiRepository.recentReactions
            } else {
                userProfileRepository.observe()
                    .mapState { profileResult ->
                        profileResult.result
                            ?.recentReactions.orEmpty()
                            .map { ReactionOption(it) }
                            .toImmutableSet()
                            .toImmutableList()
                    }
            }
        }
        // A failed emote load is treated like no emotes. When emotes are off, the flow is a fixed
        // null, so every emote section below is skipped.
        val emotes by rememberStateFlowAsState {
            if (screen.emotes) {
                emojiRepository.emotes.mapState { it?.getOrNull() }
            } else stateFlowOf(null)
        }
        // The Saver keeps the text and its selection when the sheet is recreated.
        var searchQuery by rememberSaveable(stateSaver = TextFieldValue.Saver) {
            mutableStateOf(TextFieldValue())
        }
        // A non-blank query shows only matching emojis; otherwise the full sectioned list.
        val pickerItems: PersistentList<EmojiPicker.State.GridItem> = when {
            // Search only looks through category emojis, not recents or emotes. Each emoji is
            // shown by its first skin. For example, the query " Smile " is trimmed to "Smile" and
            // then matched without regard to case against the name and every keyword.
            searchQuery.text.isNotBlank() -> emojis?.categories.orEmpty()
                .asSequence()
                .flatMap { it.emojis }
                .filter { emoji ->
                    val query = searchQuery.text.trim()
                    emoji.name.contains(query, true) || emoji.keywords.any {
                        it.contains(
                            query,
                            true
                        )
                    }
                }
                .map { emoji ->
                    EmojiPicker.State.SearchItem(
                        emoji = emoji.skins.first().native
                    )
                }
                .toList()
                .toImmutableList()
            // Sections are added in this order: recents, default stickers, the user's emotes with
            // a footer, then the emoji categories.
            emojis != null -> buildList<EmojiPicker.State.GridItem> {
                if (recentEmojis.isNotEmpty()) {
                    add(EmojiPicker.State.HeaderItem.Recents)
                    recentEmojis.forEach { option ->
                        add(
                            EmojiPicker.State.ReactionItem(
                                header = EmojiPicker.State.HeaderItem.Recents,
                                reaction = option
                            )
                        )
                    }
                }
                // The sticker header is added only when at least one default exists, so no header
                // ever appears with nothing under it.
                if (!emotes?.defaults.isNullOrEmpty()) {
                    add(EmojiPicker.State.HeaderItem.HereStickers)
                    emotes?.defaults.orEmpty().forEach { emote ->
                        add(
                            EmojiPicker.State.ReactionItem(
                                header = EmojiPicker.State.HeaderItem.HereStickers,
                                reaction = ReactionOption(emote)
                            )
                        )
                    }
                }
                // Unlike the sections above, this one is added whenever the list is non-null, even
                // if it is empty. That way the header and footer still show when the user has no
                // emotes yet. distinct drops any item that equals one already listed.
                emotes?.myEmotes?.let { myEmotes ->
                    add(EmojiPicker.State.HeaderItem.MyEmotes)
                    myEmotes.map { emote ->
                        EmojiPicker.State.ReactionItem(
                            header = EmojiPicker.State.HeaderItem.MyEmotes,
                            reaction = ReactionOption(emote)
                        )
                    }
                        .distinct()
                        .let(::addAll)
                    add(EmojiPicker.State.MyStuffFooterItem)
                }
                emojis?.categories
                    ?.forEach { category ->
                        val header = when (category.id) {
                            EmojiCategoryId.People -> EmojiPicker.State.HeaderItem.People
                            EmojiCategoryId.Nature -> EmojiPicker.State.HeaderItem.Nature
                            EmojiCategoryId.Foods -> EmojiPicker.State.HeaderItem.Foods
                            EmojiCategoryId.Activity -> EmojiPicker.State.HeaderItem.Activity
                            EmojiCategoryId.Places -> EmojiPicker.State.HeaderItem.Places
                            EmojiCategoryId.Objects -> EmojiPicker.State.HeaderItem.Objects
                            EmojiCategoryId.Symbols -> EmojiPicker.State.HeaderItem.Symbols
                            EmojiCategoryId.Flags -> EmojiPicker.State.HeaderItem.Flags
                        }
                        add(header)
                        addAll(
                            category.emojis.map { emoji ->
                                EmojiPicker.State.ReactionItem(
                                    header,
                                    ReactionOption(emoji.skins.first().native)
                                )
                            }
                        )
                    }
            }.toImmutableList()
            else -> emptyImmutableList()
        }
        // Both answering navigators handle their result the same way, by adding the returned emote
        // to the repository. The sheets differ only in how that emote is made.
        val stickerPackPicker = rememberAnsweringNavigator<StickerPackPicker.Result>(navigator) {
            scope.launch { emojiRepository.addEmote(it.emote) }
        }
        val stickerMaker = rememberAnsweringNavigator<StickerMaker.Result>(navigator) {
            scope.launch { emojiRepository.addEmote(it.emote) }
        }
        // The emoji and emote clicks pop this screen, which closes the picker with the chosen
        // result. Setting the query just changes the saved state, and that rebuilds pickerItems on
        // the next composition.
        return EmojiPicker.State(
            items = pickerItems,
            searchQuery = searchQuery,
        ) { event ->
            when (event) {
                is OnEmojiClick -> navigator.pop(EmojiResult(emoji = event.emoji))
                is OnEmoteClick -> navigator.pop(EmoteResult(event.emote))
                is SetSearchQuery -> searchQuery = event.value
                is OnAddEmoteClick -> stickerPackPicker.goTo(StickerPackPickerSheet)
                is OnCreateStickerClick -> stickerMaker.goTo(StickerMakerScreen)
                is OnRemoveEmoteConfirmed -> scope.launch { emojiRepository.removeEmote(event.emote) }
            }
        }
    }
}
