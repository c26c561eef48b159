/*
 * Converts chat message decorators between the api model and the core model, in both directions.
 * Going from api to core drops the whole decorator when its image, content type or anchor has no
 * core counterpart. Going from core to api returns a non-null result, because the core branches
 * list every core value with no fallback case. Insets and translations become Compose Dp values
 * through .dp and are read back through .value, so the numbers round-trip unchanged.
 */
package fm.here.core.features.chat.data

import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp
import fm.here.api.features.chat.data.MessageDecorator
import fm.here.core.data.toApi
import fm.here.core.data.toCore

// Returns null when the image, content type or anchor has no core counterpart.
fun MessageDecorator.toCore(): fm.here.core.features.chat.data.MessageDecorator? {
    // Each ?: return null leaves the whole function, not just that argument, so one field that
    // can't be mapped discards the decorator. A null imageSize is simply carried over as null.
    return fm.here.core.features.chat.data.MessageDecorator(
        id = id,
        name = name,
        image = image.toCore() ?: return null,
        imageSize = imageSize?.toCore(),
        contentType = contentType.toCore() ?: return null,
        anchor = anchor.toCore() ?: return null,
        inset = insets.toCore(),
        offset = offset.toCore()
    )
}


fun MessageDecorator.ContentType.toCore(): fm.here.core.features.chat.data.MessageDecorator.ContentType? =
    when (this) {
        MessageDecorator.ContentType.Inside -> fm.here.core.features.chat.data.MessageDecorator.ContentType.Inside
        MessageDecorator.ContentType.Outside -> fm.here.core.features.chat.data.MessageDecorator.ContentType.Outside
        // Unknown becomes null, which makes the decorator conversion above give up on this
        // decorator.
        MessageDecorator.ContentType.Unknown -> null
    }


fun MessageDecorator.Anchor.toCore(): fm.here.core.features.chat.data.MessageDecorator.Anchor? =
    when (this) {
        MessageDecorator.Anchor.Top -> fm.here.core.features.chat.data.MessageDecorator.Anchor.Top
        MessageDecorator.Anchor.Bottom -> fm.here.core.features.chat.data.MessageDecorator.Anchor.Bottom
        MessageDecorator.Anchor.Left -> fm.here.core.features.chat.data.MessageDecorator.Anchor.Left
        MessageDecorator.Anchor.Right -> fm.here.core.features.chat.data.MessageDecorator.Anchor.Right
        // Same as content type: an Unknown anchor yields null and drops the decorator.
        MessageDecorator.Anchor.Unknown -> null
    }

/**
 * Each side keeps its number and only gains the Dp unit, so left 8 becomes 8.dp. The DpRect is
 * used as four insets, not as a rectangle's corners.
 */
fun MessageDecorator.Insets.toCore(): DpRect = DpRect(
    left = left.dp,
    right = right.dp,
    top = top.dp,
    bottom = bottom.dp
)

fun MessageDecorator.Translation.toCore(): DpOffset = DpOffset(
    x = x.dp,
    y = y.dp
)

/**
 * Reverses the api-to-core mapping. Note that the core field inset fills the api field insets.
 */
fun fm.here.core.features.chat.data.MessageDecorator.toApi(): MessageDecorator =
    MessageDecorator(
        id = id,
        name = name,
        image = image.toApi(),
        imageSize = imageSize?.toApi(),
        contentType = contentType.toApi(),
        anchor = anchor.toApi(),
        insets = inset.toApi(),
        offset = offset.toApi()
    )

fun fm.here.core.features.chat.data.MessageDecorator.ContentType.toApi(): MessageDecorator.ContentType =
    when (this) {
        fm.here.core.features.chat.data.MessageDecorator.ContentType.Inside -> MessageDecorator.ContentType.Inside
        fm.here.core.features.chat.data.MessageDecorator.ContentType.Outside -> MessageDecorator.ContentType.Outside
    }


fun fm.here.core.features.chat.data.MessageDecorator.Anchor.toApi(): MessageDecorator.Anchor =
    when (this) {
        fm.here.core.features.chat.data.MessageDecorator.Anchor.Top -> MessageDecorator.Anchor.Top
        fm.here.core.features.chat.data.MessageDecorator.Anchor.Bottom -> MessageDecorator.Anchor.Bottom
        fm.here.core.features.chat.data.MessageDecorator.Anchor.Left -> MessageDecorator.Anchor.Left
        fm.here.core.features.chat.data.MessageDecorator.Anchor.Right -> MessageDecorator.Anchor.Right
    }

/**
 * .value reads the raw number back out, so 8.dp gives 8 again, matching the inset conversion
 * above.
 */
fun DpRect.toApi(): MessageDecorator.Insets = MessageDecorator.Insets(
    left = left.value,
    right = right.value,
    top = top.value,
    bottom = bottom.value
)

fun DpOffset.toApi(): MessageDecorator.Translation = MessageDecorator.Translation(
    x = x.value,
    y = y.value
)
