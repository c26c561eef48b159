/*
 * Renders a chat from a Chat.State and supplies preview data for it. ChatUi hands the state to
 * ChatContent, which shows an error text, a spinner, or, for a loaded chat, a scaffold. That
 * scaffold has the top bar and user boids above, the pending-message composer below and the themed
 * message list between them. A lazy list state and a coroutine scope are held at that level so
 * that sending a message can scroll the list. The preview builds a Loaded state by copying EMPTY
 * defaults and filling in generated members and messages.
 */
package fm.here.ui.features.chats.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.core.data.Emoji
import fm.here.core.data.FontSize
import fm.here.core.data.MessageStyle
import fm.here.core.data.Reaction
import fm.here.core.data.ReactionOption
import fm.here.core.data.Url
import fm.here.core.data.immutableListOf
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.data.toImmutableSet
import fm.here.core.data.toUri
import fm.here.core.features.chat.data.ChatMessage
import fm.here.core.features.chat.data.MessageContent
import fm.here.core.features.chat.data.MessageId
import fm.here.core.features.profile.UserProfileManager
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Scaffold
import fm.here.design.components.Text
import fm.here.design.components.defaultBackground
import fm.here.design.components.profile.Mood
import fm.here.design.components.profile.UserSummary
import fm.here.design.media.MediaSource
import fm.here.uicore.data.toDesign
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.PreviewClock
import fm.here.design.util.safeDrawingWithoutIme
import fm.here.ui.R
import fm.here.ui.features.chats.ChatMessagesList
import fm.here.ui.features.chats.ChatTopBar
import fm.here.ui.features.chats.skin.ChatParticles
import fm.here.ui.features.chats.skin.ProvideMessageDecorator
import fm.here.ui.features.chats.skin.chatBackground
import fm.here.ui.features.chats.skin.chatFrame
import fm.here.ui.features.lobby.boids.UserBoids
import fm.here.ui.features.lobby.boids.rememberUserBoidsState
import kotlin.time.Duration.Companion.days
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.launch

/**
 * Circuit Ui for Chat.State that only forwards to ChatContent, so previews can call ChatContent
 * directly with a hand-built state.
 */
object ChatUi : Ui<Chat.State> {
  @Composable
  override fun Content(state: Chat.State, modifier: Modifier) {
    ChatContent(state, modifier)
  }
}

@Composable
fun ChatContent(state: Chat.State, modifier: Modifier = Modifier) {
    when (state) {
        is Chat.State.Error -> Box(Modifier.defaultBackground(), contentAlignment = Alignment.Center) {
            Text("Oops ${state.why}")
        }
        is Chat.State.Loading -> Box(Modifier.defaultBackground(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(androidx.compose.ui.Modifier.size(32.dp))
        }
        is Chat.State.Loaded -> {
            // Send callbacks are plain lambdas, so this composition-bound scope is what lets them
            // launch the suspending scroll animation.
            val scope = rememberCoroutineScope()
            // Hoisted here because both the message list and the composer's send callback need it:
            // the list renders with it, and the callback scrolls it.
            val messagesState = rememberLazyListState()
            Scaffold(
                modifier = modifier
                    .fillMaxSize(),
                insets = WindowInsets.safeDrawingWithoutIme,
                topBar = { contentPadding ->
                    Column {
                        ChatTopBar(state, contentPadding)
                        // Boid state is remembered against the set of user ids taken from
                        // boidUsers' keys, while the full map is passed to UserBoids alongside it.
                        val userBoids = rememberUserBoidsState(
                            state.boidUsers.keys.toImmutableSet()
                        )
                        // The boid area sits under the top bar and takes a quarter of the
                        // available height via fillMaxHeight(0.25f).
                        UserBoids(
                            userBoids,
                            state.boidUsers,
                            {
                                // fromBoid = true marks profile clicks that come from the boid
                                // area rather than from elsewhere in the chat.
                                state.send(Chat.Event.OnProfileClick(it, fromBoid = true))
                            },
                            Modifier
                                .fillMaxWidth()
                                .fillMaxHeight(0.25f)
                        )
                    }
                },
                bottomBar = { contentPadding ->
                    PendingMessagesContent(
                        state.pendingMessagesState,
                        contentPadding,
                        onMessageSent = {
                            scope.launch {
                                // After each sent message the list animates back to its first
                                // item.
                                messagesState.animateScrollToItem(0)
                            }
                        },
                        Modifier,
                        true
                    )
                },
            ) { contentPadding ->
                ProvideMessageDecorator(
                    decorator = state.theme?.skin?.decorator,
                    fonts = state.theme?.skin?.fonts
                ) {
                    // Wrapped in ProvideMessageDecorator so messages pick up the skin's decorator
                    // and fonts; both are null when the state has no theme or skin.
                    ChatMessagesList(
                        state,
                        messagesState,
                        Modifier
                            .fillMaxSize()
                            .chatBackground(state.background?.toDesign(MediaSource.AssetType.ChatAsset))
                            .chatFrame(state.theme?.skin?.frame),
                        contentPadding
                    )
                }
                // Particles are composed after the list, and only when the theme's skin defines
                // them.
                state.theme?.skin?.particles?.let {
                    ChatParticles(it, Modifier.fillMaxSize())
                }
            }
        }
    }
}

/**
 * With the defaults, isDm = true keeps only the first two members, "Previewer" (id "other") and
 * "Hank" (id "123"). Messages then treat members[0] as self and members[1] as creator, so the
 * viewer is "Previewer", not the member with id "self".
 */
@Preview
@Composable
fun ChatContentPreview(
    isDm: Boolean = false,
    mood: Mood? = null,
    members: PersistentList<UserSummary> = previewMembers(mood).let { if (isDm) it.take(2).toImmutableList() else it },
    messages: PersistentList<ChatMessage> =
        previewMessages(selfId = members[0].id, creatorId = members[1].id)
) = PreviewSurface {
    // Starts from Loaded.EMPTY and overrides only what the preview needs. The messages state gets
    // a user map keyed by id and the viewer id members[0].id, so message authors can be resolved.
    ChatContent(
        Chat.State.Loaded.EMPTY.copy(
            name = if (isDm) "Jeeser Zone" else "Bestie Zone",
            isDm = isDm,
            members = members,
            messagesState = ChatMessages.State.EMPTY.copy(
                messages = messages,
                users = members.associateBy { it.id }.toImmutableMap(),
                userId = members[0].id
            ),
            pendingMessagesState = PendingMessages.State.EMPTY.copy(
                quickReactions = UserProfileManager.defaultReactions.values.map {
                    // Each default reaction is wrapped as a quick-reaction option, and
                    // showChatQuickReactions is set so that the row is visible in the preview.
                    ReactionOption(it)
                }.toImmutableList(),
                showChatQuickReactions = true
            )
        )
    )
}

/**
 * Composable only so that it can be called from composable defaults; it builds fixed data.
 */
@Composable
private fun previewMembers(mood: Mood?): PersistentList<UserSummary> {
    // Used only for the last entry, "Me", which the default preview parameters do not pick as the
    // viewer.
    val selfId = UserId("self")
    val otherId = UserId("other")
    val avatarUrl = Url("http://media.example/fake.png")
    // Order matters: index 0 becomes the viewer and index 1 the creator in ChatContentPreview's
    // defaults. Only index 0 gets an avatar and the mood, and the others get distinct default
    // colours.
    return immutableListOf(
        UserSummary.EMPTY.copy(
            id = otherId,
            displayName = "Previewer",
            username = "previewer",
            avatar = MediaSource.Remote(avatarUrl.toUri(), MediaSource.AssetType.ChatAsset),
            mood = mood
        ),
        UserSummary.EMPTY.copy(
            id = UserId("123"),
            defaultColor = ColorPalette.hereRed,
            displayName = "Hank"
        ),
        UserSummary.EMPTY.copy(
            id = UserId("456"),
            defaultColor = ColorPalette.hereGreen,
            displayName = "Bill"
        ),
        UserSummary.EMPTY.copy(
            id = UserId("789"),
            defaultColor = ColorPalette.hereMagenta,
            displayName = "Jimmy"
        ),
        UserSummary.EMPTY.copy(
            id = selfId,
            defaultColor = ColorPalette.hereOrange,
            displayName = "Me"
        )
    )
}

/**
 * Composable because the last text message reads a string resource.
 */
@Composable
fun previewMessages(
    selfId: UserId,
    creatorId: UserId,
): PersistentList<ChatMessage> {
    // Every message below is stamped one day before this time, so all of them share one createdAt
    // and updatedAt.
    val now = PreviewClock.now()
    // This style is applied only to the self-authored text message, so the preview shows a
    // custom-styled bubble next to unstyled ones.
    val style = MessageStyle(
        content = ColorPalette.hereOrange2,
        background = ColorPalette.herePurple,
        fontFamily = null,
        fontSize = FontSize(14f)
    )
    // A single emoji reaction attached to the same self message.
    val reactions = immutableListOf(
        Reaction.Emoji.EMPTY.copy(
            emoji = Emoji("\uD83D\uDE02")
        )
    )
    // Six messages, all built with the EMPTY id, are given ids "0" to "5" by mapIndexed, so every
    // preview message ends up with a distinct id. The trailing ChatMessage.EMPTY gets id "5" but
    // keeps its other EMPTY fields.
    return listOf(
        ChatMessage.EMPTY.copy(
            userId = creatorId,
            createdAt = now - 1.days,
            updatedAt = now - 1.days,
            content = MessageContent.Invite.EMPTY
        ),
        ChatMessage(
            id = MessageId.EMPTY,
            userId = selfId,
            createdAt = now - 1.days,
            updatedAt = now - 1.days,
            content = MessageContent.Text(
                message = "This is from me!",
                style = style,
                reactions = reactions
            )
        ),
        ChatMessage(
            id = MessageId.EMPTY,
            userId = creatorId,
            createdAt = now - 1.days,
            updatedAt = now - 1.days,
            content = MessageContent.Image(Url("http://media.example/fake.png"))
        ),
        ChatMessage(
            id = MessageId.EMPTY,
            userId = creatorId,
            createdAt = now - 1.days,
            updatedAt = now - 1.days,
            content = MessageContent.Text("Middle of a chain", null)
        ),
        ChatMessage(
            id = MessageId.EMPTY,
            userId = creatorId,
            createdAt = now - 1.days,
            updatedAt = now - 1.days,
            content = MessageContent.Text(stringResource(R.string.lorem_ipsum), null)
        ),
        ChatMessage.EMPTY
    ).mapIndexed { index, message -> message.copy(id = MessageId(index.toString())) }
        .toImmutableList()
}
