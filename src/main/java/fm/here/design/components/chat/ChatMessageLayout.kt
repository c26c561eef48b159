/*
 * Builds one chat message row with a custom Layout. The row holds an optional avatar, a
 * name-and-timestamp line shown only on the first bubble of a run, the message content, two
 * animated state slots and the reactions. Each child is tagged with a MessagePartSlot layout id,
 * and ChatMessageLayoutMeasurePolicy positions the parts using only the run position and
 * alignment. The preview stacks every alignment and run position in a reversed LazyColumn, and
 * tapping a bubble cycles the state of the end-aligned messages.
 */
package fm.here.design.components.chat

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.base.data.degrees
import fm.here.base.util.isEven
import fm.here.base.util.nextFloat
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.FontOptions
import fm.here.design.theme.LocalContentColor
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.design.util.LocalDateTimeFormatter
import fm.here.design.util.PreviewClock

import java.util.Objects

import kotlin.random.Random

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

internal val PositionedReactionSize = 40.dp
/**
 * AvatarSize is the fixed square that the avatar slot is forced into below.
 */
internal val AvatarSize = 32.dp
internal val AvatarSpacer = 8.dp

/**
 * Layout that aligns the content of a chat message with reactions, a display name, and a timestamp.
 *
 * @param alignment defines whether or not the content is towards the leading or trailing edge.
 */
@Composable
fun ChatMessageLayout(
    avatar: (@Composable () -> Unit)?,
    displayName: String?,
    timestamp: String?,
    modifier: Modifier = Modifier,
    alignment: MessageAlignment = MessageAlignment.Start,
    reactions: @Composable ReactionsScope.() -> Unit = {},
    runPosition: RunPosition = RunPosition.Single,
    state: MessageState = MessageState.Default,
    content: @Composable () -> Unit
) {
    // Both AnimatedContent slots take this single transition, so the state icon and the state text
    // cross-fade together whenever state changes.
    val stateTransition = updateTransition(state, label = "state")

    // Children are emitted in a fixed order, but the avatar and section text may be absent, so the
    // measure policy has to find parts by their layoutId and not by index. The policy is given
    // only runPosition and alignment.
    Layout(
        content = {
            if (avatar != null) {
                // With propagateMinConstraints and size(AvatarSize), whatever the avatar lambda
                // draws is stretched to the 32dp square. When avatar is null, no Avatar-slot child
                // is emitted at all.
                Box(modifier = Modifier
                    .layoutId(MessagePartSlot.Avatar)
                    .size(AvatarSize),
                    propagateMinConstraints = true,
                ) {
                    // The avatar lambda may emit nothing, as the preview's empty lambda does, and
                    // the Box still reserves the 32dp square.
                    avatar()
                }
            }

            if (runPosition.isFirst) {
                // Display section text for starting bubbles within a run
                if (!displayName.isNullOrBlank() || !timestamp.isNullOrBlank()) {
                    // FlowRow lets the name and timestamp wrap onto a second line when space is
                    // short. The row appears if either value is non-blank, so displayName "" with
                    // timestamp "3m" still yields a row holding only the timestamp.
                    FlowRow(
                        modifier = Modifier
                            .layoutId(MessagePartSlot.SectionText)
                            .padding(top = 8.dp, bottom = 4.dp),
                        horizontalArrangement = when (alignment) {
                            // Items sit 4dp apart and are packed toward the leading edge, so the
                            // section text lines up with start-aligned bubbles. End packs them
                            // toward the trailing edge instead.
                            MessageAlignment.Start -> Arrangement.spacedBy(4.dp, Alignment.Start)
                            MessageAlignment.End -> Arrangement.spacedBy(4.dp, Alignment.End)
                        },
                        verticalArrangement = Arrangement.Bottom,
                    ) {
                        if (!displayName.isNullOrBlank()) {
                            // The decorator may be null. FontOptions.getOrDefault is then handed a
                            // null sectionFont and picks the family itself.
                            val decorator = LocalMessageDecorator.current
                            Text(
                                text = displayName,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.W600,
                                fontFamily = FontOptions.getOrDefault(decorator?.sectionFont),
                                maxLines = 1,
                            )
                        }
                        // The timestamp is checked separately from the name, so either one can
                        // appear alone.
                        if (!timestamp.isNullOrBlank()) {
                            // The timestamp reuses the current content color at 0.5 alpha to sit
                            // visually below the bolder W600 display name.
                            Text(
                                text = timestamp,
                                fontSize = 12.sp,
                                color = LocalContentColor.current.copy(alpha = 0.5f),
                                fontWeight = FontWeight.W400,
                                fontFamily = FontOptions.getOrDefault(LocalMessageDecorator.current?.sectionFont),
                                maxLines = 1,
                            )
                        }
                    }
                }
            }

            Box(
                modifier = Modifier.layoutId(MessagePartSlot.Content),
                propagateMinConstraints = true
            ) {
                // propagateMinConstraints passes the minimum constraints chosen by the measure
                // policy on to the caller's content, instead of letting the Box absorb them.
                content()
            }

            AnimatedContent(
                stateTransition,
                modifier = Modifier.layoutId(MessagePartSlot.StateIcon),
                transitionSpec = remember { { fadeIn() togetherWith fadeOut() } },
                contentAlignment = Alignment.Center,
                content = { _ ->
                },
            )

            AnimatedContent(
                stateTransition,
                modifier = Modifier.layoutId(MessagePartSlot.StateText),
                transitionSpec = remember { { fadeIn() togetherWith fadeOut() } },
                contentAlignment = Alignment.Center,
                content = { _ ->
                }
            )

            ReactionsScopeImpl.reactions()
        },
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = 4.dp),
        measurePolicy = ChatMessageLayoutMeasurePolicy(
            runPosition = runPosition,
            alignment = alignment,
        )
    )
}

/**
 * Packs a measured placeable's width and height into one value; a placeable measured at 120×64 px
 * gives IntSize(120, 64).
 */
internal val Placeable.size: IntSize get() =
    IntSize(width, height)

/**
 * Renders every alignment and run position with an empty avatar, a fixed name, a formatted preview
 * timestamp and nine emoji reactions. When randomlyPlaceReactions is set, the reactions are
 * scattered instead of laid out normally.
 */
@Preview
@Composable
fun ChatMessageLayoutPreview(
    reactions: ImmutableList<Reaction> = persistentListOf(
        Reaction.Emoji("🍉"),
        Reaction.Emoji("👀"),
        Reaction.Emoji("💦"),
        Reaction.Emoji("🍀"),
        Reaction.Emoji("⭐"),
        Reaction.Emoji("🎲"),
        Reaction.Emoji("🎹"),
        Reaction.Emoji("🎱"),
        Reaction.Emoji("🕘")
    ),
    randomlyPlaceReactions: Boolean = false,
) {
    // A single state is shared by all preview items, and only End-aligned messages read it.
    // Tapping any bubble therefore changes every End-aligned message at once.
    var state by remember { mutableStateOf(MessageState.Default) }

    PreviewSurface {
        // reverseLayout puts the first item at the bottom. Because both loops iterate over
        // reversed entries, the messages read in declaration order from top to bottom.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            reverseLayout = true,
            verticalArrangement = Arrangement.Bottom,
        ) {
            for (align in MessageAlignment.entries.asReversed()) {
                // The index drives the bubble width. Even indices such as 0 and 2 get a narrow
                // 48dp bubble, and odd ones fill the width, so both short and wide content are
                // shown.
                RunPosition.entries.asReversed().forEachIndexed { index, pos ->
                    item {
                        ChatMessageLayout(
                            avatar = {},
                            displayName = "Previewer",
                            timestamp = LocalDateTimeFormatter.current.feedTimestamp(PreviewClock.now()),
                            modifier = Modifier.fillMaxWidth(),
                            alignment = align,
                            reactions = {
                                reactions.forEachIndexed { rIdx, r ->
                                    val modifier =
                                        if (randomlyPlaceReactions) {
                                            // Seeding with a hash of the reaction and its index
                                            // gives each reaction the same sequence on every
                                            // recomposition, so scattered reactions stay put
                                            // instead of jumping around.
                                            val rng =
                                                Random(Objects.hash(r, rIdx))

                                            // The first two floats go in as position arguments.
                                            // The third, from Kotlin's nextFloat in [0, 1), is
                                            // scaled to a rotation in [0, 360) degrees. The last
                                            // argument is nextFloat(.5f, 1f).
                                            Modifier
                                                .positioned(
                                                    rng.nextFloat(),
                                                    rng.nextFloat(),
                                                    (rng.nextFloat() * 360).degrees,
                                                    rng.nextFloat(.5f, 1f),
                                                )
                                        } else {
                                            // With the flag off, every reaction is marked
                                            // unpositioned rather than given coordinates.
                                            Modifier
                                                .unpositioned()
                                        }

                                    // Each reaction is given the modifier chosen above.
                                    Reaction(r, modifier = modifier)
                                }
                            },
                            runPosition = pos,
                            state = if (align == MessageAlignment.End) state else MessageState.Default,
                        ) {
                            // The clip shape depends on both alignment and run position, so each
                            // bubble in a run gets its own corner treatment.
                            Box(
                                modifier = Modifier
                                    .clip(Shapes.chatBubbleShape(align, pos))
                                    .then(
                                        if (index.isEven())
                                            Modifier.width(48.dp)
                                        else
                                            Modifier.fillMaxWidth()
                                    )
                                    .height(64.dp)
                                    .clickable {
                                        // Each tap advances Default to InProgress, InProgress to
                                        // Failed, and Failed back to Default. Three taps return
                                        // the message to where it started.
                                        state = when (state) {
                                            MessageState.Default -> MessageState.InProgress
                                            MessageState.InProgress -> MessageState.Failed
                                            MessageState.Failed -> MessageState.Default
                                        }
                                    }
                                    .background(ColorPalette.hereOrange2)
                            )
                        }
                    }
                }
            }
        }
    }
}
