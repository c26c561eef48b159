/*
 * Converts stored chat reactions into UI reaction models and shows them in a message options
 * bottom sheet with an emoji picker. The sheet builds its rows from each reaction and its creator,
 * and sends chip, picker and profile clicks through a local toggle helper to the caller's
 * onToggle. When the picker is open, it replaces the options sheet completely. The picker loads
 * the emoji data set asynchronously and rebuilds its grid whenever that data or the search text
 * changes.
 */
package fm.here.ui.features.welcome

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import fm.here.api.features.social.service.LocalChatReaction
import fm.here.api.features.social.service.LocalPerson
import fm.here.base.data.UserId
import fm.here.base.data.radians
import fm.here.core.data.Emoji
import fm.here.core.data.toImmutableList
import fm.here.core.data.Reaction
import fm.here.core.data.ReactionOption
import fm.here.core.data.Url
import fm.here.core.features.emoji.loadRevivedEmojis
import fm.here.core.features.emoji.data.EmojiCategoryId
import fm.here.core.features.emoji.data.EmojiDataSet
import fm.here.core.features.emoji.data.Emote
import fm.here.core.features.emoji.data.EmoteType
import fm.here.core.features.profile.UserProfileManager
import fm.here.design.padding.provideContentPadding
import fm.here.design.theme.ColorPalette
import fm.here.ui.R
import fm.here.ui.features.chats.chat.ChatMessageOptions
import fm.here.ui.features.chats.chat.ChatMessageOptionsUi
import fm.here.ui.features.emojipicker.EmojiPicker
import fm.here.ui.features.emojipicker.EmojiPickerUi
import kotlinx.collections.immutable.PersistentList

/**
 * Built once per process and shared by the sheet's quick chips and the picker's Recents section,
 * so both show the same default reactions in the same order.
 */
private val QuickReactions: PersistentList<ReactionOption> =
    UserProfileManager.defaultReactions.values.map { ReactionOption(it) }.toImmutableList()

/** Maps stored reactions to emoji, custom-image or unknown reactions. */
internal fun revivedReactions(reactions: List<LocalChatReaction>): List<Reaction> =
    reactions.map { reaction ->
        val position = reaction.position?.let {
            // The stored angle is wrapped with radians before it goes into the position; a null
            // stored position stays null.
            Reaction.Position(it.x, it.y, it.angle.radians, it.scale)
        }
        // A missing creator name becomes an empty string rather than null.
        val creatorName = reaction.creatorName.orEmpty()
        // The properties are copied into locals so the null checks in the when below can
        // smart-cast them.
        val emoji = reaction.emoji
        val imageUrl = reaction.imageUrl
        // An emoji takes precedence, so a reaction with both an emoji and an image URL becomes an
        // Emoji reaction. A reaction with neither becomes Unknown.
        when {
            emoji != null -> Reaction.Emoji(
                UserId(reaction.creatorId),
                creatorName,
                Emoji(emoji),
                position,
            )
            imageUrl != null -> Reaction.Custom(
                UserId(reaction.creatorId),
                creatorName,
                Url(imageUrl),
                position,
            )
            else -> Reaction.Unknown
        }
    }

/**
 * Returning null drops the reaction from the sheet's rows. An emoji wins over an image, and the
 * image is wrapped as an emote of unknown type.
 */
private fun LocalChatReaction.toOption(): ReactionOption? {
    emoji?.let { return ReactionOption(Emoji(it)) }
    // Image reactions only count as options when they carry a custom reaction id.
    val url = imageUrl?.takeIf { customReaction != null } ?: return null
    return ReactionOption(Emote(Url(url), EmoteType.Unknown, null))
}

/** Bottom sheet with reaction chips, the reacting users and optional reply, copy and edit actions. */
@Composable
fun RevivedMessageOptionsSheet(
    reactions: List<LocalChatReaction>,
    ownId: String,
    people: Map<String, LocalPerson>,
    busy: Boolean,
    onToggle: (emoji: String?, reactionId: String?) -> Unit,
    onOpenProfile: ((LocalPerson) -> Unit)?,
    onDismiss: () -> Unit,
    onCopy: (() -> Unit)? = null,
    onEdit: (() -> Unit)? = null,
    onReply: (() -> Unit)? = null,
) {
    // pickerOpen survives configuration changes, but the pending reaction is kept only in memory
    // and resets if the composable is recreated.
    var pickerOpen by rememberSaveable { mutableStateOf(false) }
    var localPendingReaction by remember { mutableStateOf<ReactionOption?>(null) }
    // The pending option is recorded before the callback runs. For an emote, the custom reaction
    // id comes from the first stored reaction with the same image URL; if none matches, onToggle
    // is not called, but the option still stays pending.
    fun toggle(option: ReactionOption) {
        localPendingReaction = option
        when (option) {
            is ReactionOption.EmojiOption -> onToggle(option.emoji.value, null)
            is ReactionOption.EmoteOption -> reactions
                .firstOrNull { it.imageUrl == option.emote.url.value }
                ?.customReaction
                ?.let { onToggle(null, it) }
        }
    }
    // The early return means the options sheet is not composed while the picker is showing. A pick
    // closes the picker and is ignored while busy.
    if (pickerOpen) {
        RevivedEmojiPickerSheet(
            onPick = {
                pickerOpen = false
                if (!busy) toggle(ReactionOption(Emoji(it)))
            },
            onDismiss = { pickerOpen = false },
        )
        return
    }
    // distinctBy keeps the first row for each key, and the result is then reversed. For example,
    // input [A, B, A2], where A and A2 share a key, becomes [A, B] and then [B, A].
    val rows = reactions
        .mapNotNull { reaction ->
            val option = reaction.toOption() ?: return@mapNotNull null
            // People missing from the map fall back to a minimal person built from the reaction's
            // creator id and name, so their row still appears.
            val person = people[reaction.creatorId]
                ?: LocalPerson(reaction.creatorId, reaction.creatorName, null, null)
            ChatMessageOptions.ReactionRow(revivedUserSummary(person.id, person), option)
        }
        .distinctBy { it.key }
        .asReversed()
        .toImmutableList()
    // The in-progress reaction is paired with the caller's own id, so the UI can attribute it to
    // the current user.
    val state = ChatMessageOptions.State.EMPTY.copy(
        quickReactions = QuickReactions,
        // The pending reaction is only shown while a toggle is in flight.
        reactionInProgress = localPendingReaction
            ?.takeIf { busy }
            ?.let { UserId(ownId) to it },
        reactions = rows,
        userId = UserId(ownId),
        send = { event ->
            when (event) {
        // Emoji and reaction clicks are dropped while busy, so a second toggle cannot start before
        // the first finishes.
        ChatMessageOptions.Event.ShowEmojiPicker -> pickerOpen = true
        is ChatMessageOptions.Event.OnEmojiClick -> if (!busy) toggle(event.emoji)
        is ChatMessageOptions.Event.OnReactionClick -> if (!busy) toggle(event.reaction)
        is ChatMessageOptions.Event.OnProfileClick ->
            people[event.userId.token]?.let { person -> onOpenProfile?.let { onDismiss(); it(person) } }
        // Delete and Save are ignored in this sheet.
        ChatMessageOptions.Event.Delete, ChatMessageOptions.Event.Save -> Unit
            }
        },
    )
    RevivedBottomSheet(onDismiss = onDismiss) {
        Column(Modifier.fillMaxWidth().background(ColorPalette.herePurple)) {
            // The weight without fill lets the content shrink so the action buttons below stay
            // visible.
            ChatMessageOptionsUi.Content(
                state,
                Modifier
                    .fillMaxWidth()
                    .weight(1f, fill = false)
                    .then(
                        if (onCopy == null && onEdit == null && onReply == null) {
                            // Navigation bar insets go on the content only when there are no
                            // action buttons; otherwise the button column takes them.
                            Modifier.provideContentPadding(WindowInsets.navigationBars)
                        } else Modifier
                    ),
            )
            if (onCopy != null || onEdit != null || onReply != null) {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                        .navigationBarsPadding(),
                ) {
                    // Buttons appear in reply, copy, edit order. Each one dismisses the sheet
                    // before it runs its action and is disabled while busy.
                    onReply?.let {
                        RevivedSecondaryButton(
                            stringResource(R.string.revived_reply),
                            { onDismiss(); it() },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !busy,
                        )
                    }
                    onCopy?.let {
                        RevivedSecondaryButton(
                            stringResource(R.string.revived_message_copy),
                            { onDismiss(); it() },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !busy,
                        )
                    }
                    onEdit?.let {
                        RevivedSecondaryButton(
                            stringResource(R.string.revived_message_edit),
                            { onDismiss(); it() },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !busy,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows the emoji picker in its own bottom sheet. The data set is null until loading finishes, and
 * it stays null if loading fails, which leaves the grid empty.
 */
@Composable
private fun RevivedEmojiPickerSheet(onPick: (String) -> Unit, onDismiss: () -> Unit) {
    val resources = LocalResources.current
    val category by produceState<EmojiDataSet?>(initialValue = null) {
        value = loadRevivedEmojis(resources).getOrNull()
    }
    // TextFieldValue.Saver keeps both the query text and its selection across configuration
    // changes.
    var query by rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue()) }
    // Only the query text is a key, so selection or cursor moves do not rebuild the grid.
    val items = remember(category, query.text) {
        category.emojiPickerItems(query.text)
    }
    RevivedBottomSheet(onDismiss = onDismiss) {
        EmojiPickerUi.Content(
            EmojiPicker.State(items, query) {
                // Other picker events are ignored.
                when (it) {
                    is EmojiPicker.Event.SetSearchQuery -> query = it.value
                    is EmojiPicker.Event.OnEmojiClick -> onPick(it.emoji.value)
                    else -> Unit
                }
            },
            Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.7f)
                .provideContentPadding(WindowInsets.navigationBars),
        )
    }
}

/**
 * With no data set loaded, the result is an empty list, both in search and in browse mode.
 */
private fun EmojiDataSet?.emojiPickerItems(query: String): PersistentList<EmojiPicker.State.GridItem> {
    val dataSet = this ?: return emptyList<EmojiPicker.State.GridItem>().toImmutableList()
    val searchQuery = query.trim()
    // Search mode flattens every category and matches the trimmed query case-insensitively against
    // the emoji name or any keyword; for example, " CAT " matches a keyword "cat". Each match uses
    // its first skin, and no headers are added.
    if (searchQuery.isNotEmpty()) {
        return dataSet.categories
            .asSequence()
            .flatMap { it.emojis }
            .filter {
                    it.name.contains(searchQuery, ignoreCase = true) ||
                        it.keywords.any { keyword -> keyword.contains(searchQuery, ignoreCase = true) }
            }
            .map { EmojiPicker.State.SearchItem(it.skins.first().native) }
            .toList()
            .toImmutableList()
    }
    // Browse mode starts with a Recents header and the quick reactions, then adds each category
    // header followed by its emojis in data set order, each using its first skin.
    return buildList<EmojiPicker.State.GridItem> {
        val recents = EmojiPicker.State.HeaderItem.Recents
        add(recents)
        QuickReactions.forEach {
            add(EmojiPicker.State.ReactionItem(recents, it))
        }
        dataSet.categories.forEach { category ->
            val header = category.id.headerItem()
            add(header)
            category.emojis.forEach { emoji ->
                add(EmojiPicker.State.ReactionItem(header, ReactionOption(emoji.skins.first().native)))
            }
        }
    }.toImmutableList()
}

/**
 * Maps each category to the picker header with the same name, and this header groups that
 * category's items in the grid.
 */
private fun EmojiCategoryId.headerItem(): EmojiPicker.State.HeaderItem = when (this) {
    EmojiCategoryId.People -> EmojiPicker.State.HeaderItem.People
    EmojiCategoryId.Nature -> EmojiPicker.State.HeaderItem.Nature
    EmojiCategoryId.Foods -> EmojiPicker.State.HeaderItem.Foods
    EmojiCategoryId.Activity -> EmojiPicker.State.HeaderItem.Activity
    EmojiCategoryId.Places -> EmojiPicker.State.HeaderItem.Places
    EmojiCategoryId.Objects -> EmojiPicker.State.HeaderItem.Objects
    EmojiCategoryId.Symbols -> EmojiPicker.State.HeaderItem.Symbols
    EmojiCategoryId.Flags -> EmojiPicker.State.HeaderItem.Flags
}
