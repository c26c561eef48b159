/*
 * Renders one chat message, either as large emoji-only text or as a colored bubble that can show
 * an embed above the text and a link preview below it. ChatText makes that choice and caches the
 * emoji check for each text. ChatPlainText resolves colors and font through theme helpers that
 * supply defaults, and it reads LocalMessageDecorator to pad the bubble and to draw layers behind
 * and above the content. The embed and link preview animate in and out as their values switch
 * between null and non-null.
 */
package fm.here.design.components.chat

import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.base.util.hasOnlyEmojis
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.FontOptions
import fm.here.design.theme.MessageColor
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.design.util.AnimatedVisibility

/**
 * Used whenever the caller passes no fontSize.
 */
val DefaultChatFontSize = 16.sp

/**
 * The emoji check runs again only when text changes, because remember is keyed on it.
 */
@Composable
fun ChatText(
    text: String,
    modifier: Modifier = Modifier,
    shape: Shape = Shapes.chatBubbleShape(),
    backgroundColor: Color? = null,
    contentColor: Color? = null,
    embed: Embed? = null,
    fontFamily: String? = null,
    fontSize: TextUnit? = null,
    linkSummary: LinkSummary? = null,
) {
    // Messages made only of emojis are shown large, without a bubble.
    if (remember(text) { hasOnlyEmojis(text) }) {
        // On this path the shape, colors, embed, font and link summary are all ignored.
        ChatEmoji(
            text = text,
            modifier = modifier,
        )
    } else {
        ChatPlainText(
            text = text,
            modifier = modifier,
            shape = shape,
            backgroundColor = backgroundColor,
            contentColor = contentColor,
            embed = embed,
            fontFamily = fontFamily,
            fontSize = fontSize,
            linkSummary = linkSummary,
        )
    }
}

@Composable
private fun ChatEmoji(
    text: String,
    modifier: Modifier = Modifier,
) {
    // The size is fixed at 64sp with a 48dp minimum, and Visible overflow lets large glyphs draw
    // past their bounds instead of being clipped or cut off.
    Text(
        text = text,
        fontSize = 64.sp,
        modifier = modifier.sizeIn(minWidth = 48.dp, minHeight = 48.dp),
        overflow = TextOverflow.Visible,
    )
}

@Composable
private fun ChatPlainText(
    text: String,
    backgroundColor: Color?,
    contentColor: Color?,
    embed: Embed?,
    fontFamily: String?,
    fontSize: TextUnit?,
    linkSummary: LinkSummary?,
    shape: Shape,
    modifier: Modifier = Modifier,
) {
    // Null colors fall back to whatever MessageColor picks as defaults.
    val messageColor = MessageColor.getOrDefault(
        backgroundColor,
        contentColor,
    )
    // Padding comes before background, so a decorator's bubblePadding shrinks the colored shape
    // inward and leaves a margin around it.
    val outerDecorator = LocalMessageDecorator.current
    // propagateMinConstraints passes the incoming minimum size to every child, so the decorator
    // layers and the column are at least that size.
    Box(
        modifier = modifier
            .let { if (outerDecorator != null) it.padding(outerDecorator.bubblePadding) else it }
            .background(messageColor.background, shape),
        contentAlignment = Alignment.TopStart,
        propagateMinConstraints = true
    ) {
        // This layer is drawn first, so it sits beneath the column, and matchParentSize sizes it
        // to the bubble without changing how the bubble is measured.
        LocalMessageDecorator.current?.Inside(Modifier.matchParentSize())
        // IntrinsicSize.Max sizes the column to its widest child's intrinsic width, so the
        // fillMaxWidth text and summary stretch to that width rather than to the whole parent.
        Column(modifier = Modifier.width(IntrinsicSize.Max)) {
            // The embed expands from the bottom edge, which is next to the text.
            AnimatedVisibility(
                embed != null,
                embed,
                enter = expandVertically(expandFrom = Alignment.Bottom),
                exit = shrinkVertically(shrinkTowards = Alignment.Bottom),
            ) { embed ->
                EmbedWebView(
                    embed = embed,
                    modifier = Modifier.background(messageColor.background),
                )
            }
            // Font family and size fall back to the FontOptions default and DefaultChatFontSize.
            Text(
                text = text,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                color = messageColor.content,
                fontFamily = FontOptions.getOrDefault(fontFamily),
                fontSize = fontSize ?: DefaultChatFontSize,
            )
            AnimatedVisibility(
                linkSummary != null,
                linkSummary,
                enter = expandVertically(expandFrom = Alignment.Top),
                exit = shrinkVertically(shrinkTowards = Alignment.Top),
            ) { summary ->
                val orientationColor = if (messageColor.background.luminance() < 0.5f) {
                    ColorPalette.faintWhite
                } else {
                    ColorPalette.faintPurple
                }
                LinkSummary(
                    title = summary.title,
                    description = summary.description,
                    modifier = Modifier.fillMaxWidth()
                        .background(orientationColor)
                        .padding(12.dp),
                    imageUrl = summary.imageUrl,
                    favicon = summary.favicon,
                    textColor = messageColor.content,
                )
            }
        }
        // This layer is drawn last, so it sits on top of the bubble content.
        LocalMessageDecorator.current?.Outside(Modifier.matchParentSize())
    }
}
