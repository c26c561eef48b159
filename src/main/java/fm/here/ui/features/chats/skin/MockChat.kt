/*
 * Renders a fixed, non-scrolling preview of a chat styled by a loaded ChatSkinPicker state.
 * MockChat stacks three layers in one rounded, shadowed Box: a reversed list of mock messages
 * wrapped in the state's decorator and fonts, then a top bar in the title font, then optional
 * particles over both.
 */
package fm.here.ui.features.chats.skin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fm.here.core.features.chat.data.toImageData
import fm.here.ui.features.chats.chat.itemUnreadLine
import fm.here.design.components.defaultBackground
import fm.here.design.media.MediaSource
import fm.here.design.media.MediaSource.AssetType
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.FontOptions
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.ProvideTextStyle
import fm.here.ui.features.chats.skin.ChatSkinPicker.State.Loaded.SelectedBackground
import fm.here.uicore.data.toDesign

/**
 * Fades dark purple from 75% opacity at the top to fully transparent at the bottom.
 */
internal val TopBarScrim = Brush.verticalGradient(
    listOf(
        ColorPalette.darkPurple.copy(alpha = 0.75f),
        ColorPalette.darkPurple.copy(alpha = 0f)
    )
)

@Composable
fun MockChat(
    state: ChatSkinPicker.State.Loaded,
    modifier: Modifier = Modifier
) {
    // Shadow comes before clip so it is drawn outside the rounded shape; clipping first would cut
    // the shadow off.
    Box(
        modifier
            .shadow(16.dp, RoundedCornerShape(20.dp))
            .clip(RoundedCornerShape(20.dp))
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        ProvideMessageDecorator(
            state.decorator,
            state.fonts,
        ) {
            // Scrolling is turned off so the preview always shows the same view of the mock
            // messages.
            LazyColumn(
                Modifier.fillMaxSize().defaultBackground()
                    .let {
                        // A null background stays null; only a selected one is converted to a
                        // MediaSource.
                        it.chatBackground(
                            state.background
                                ?.let(SelectedBackground::toDesign)
                        )
                    }
                    .chatFrame(state.frame),
                contentPadding = PaddingValues(16.dp),
                reverseLayout = true,
                userScrollEnabled = false
            ) {
                // Because the layout is reversed, the newest message is the lowest item on screen.
                // The items below it in the code stack upward.
                item { MockDoggieMessage() }
                item { MockMeHiMessage() }
                // The unread divider is added by its helper as its own list item, not inside item
                // {}.
                itemUnreadLine()
                item { MockKittyReactionsMessage() }
                item { MockKittyAddedMessage() }
                item { MockHelloMessage() }
            }
        }
        // The top bar gets the chosen title font here, while the messages get theirs through the
        // decorator provider above.
        ProvideTextStyle(TextStyle(fontFamily = FontOptions.getOrDefault(state.fonts.title))) {
            MockTopBar()
        }
        // Particles are drawn only when selected, and last, so they sit above the messages and top
        // bar.
        state.particles?.let {
            ChatParticles(it, Modifier.fillMaxSize())
        }
    }
}

/**
 * Custom backgrounds convert from their uri, premade ones from their data; both use the ChatAsset
 * type.
 */
private fun SelectedBackground.toDesign(): MediaSource = when (this) {
    is SelectedBackground.Custom -> this.uri.toDesign(AssetType.ChatAsset)
    is SelectedBackground.Premade -> this.data.toImageData().toDesign(AssetType.ChatAsset)
}

@Preview
@Composable
private fun MockChatPreview() = PreviewSurface {
    MockChat(ChatSkinPicker.State.Loaded.EMPTY)
}
