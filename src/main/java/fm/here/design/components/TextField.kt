/*
 * Renders a single text input on top of BasicTextField, with two overloads: one for a plain String
 * and one for a full TextFieldValue. The String overload keeps its own TextFieldValue so cursor
 * and composition survive recomposition, and it reports only real text changes before handing off
 * to the TextFieldValue overload. That overload draws a background with rounded top corners and a
 * bottom indicator line whose width and colour follow the enabled, focus and status state. It also
 * cuts input to a length limit, moves the label between a placeholder and a small caption, and
 * shows an optional status message under the field. Autofill is attached only when autofill types
 * are given, and a preview composes sample fields in several states.
 */
package fm.here.design.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.design.theme.ColorPalette
import fm.here.design.theme.HereTheme
import fm.here.design.theme.LocalContentColor
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.rememberMergedTextStyle
import fm.here.design.util.Autofill
import fm.here.design.util.autofill

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.launch

import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

/**
 * Default value of the limit parameter of both overloads.
 */
private const val DefaultLimit = 1000
/**
 * Extra characters allowed past the limit before input is cut, so with the default limit text is
 * kept up to 1050 characters.
 */
private const val LimitBuffer = 50

@Composable
fun TextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    textStyle: TextStyle = TextFieldStyle,
    label: String? = null,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    status: TextFieldStatus = TextFieldStatus.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions(),
    maxLines: Int = 1,
    minLines: Int = 1,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    autofillTypes: ImmutableList<Autofill> = persistentListOf(),
    limit: Int = DefaultLimit
) {
    // Created once and never re-keyed, so selection and composition carried by the last edit
    // survive recomposition even though the caller only holds a String.
    val textFieldValueState = remember {
        mutableStateOf(
            TextFieldValue(
                text = value
            )
        )
    }
    // The caller's string always replaces the stored text, so the caller stays the source of truth
    // for content while the stored selection and composition are reused.
    val textFieldValue = textFieldValueState.value.copy(text = value)
    // Re-created whenever the caller passes a new string, so the comparison below is against the
    // latest confirmed text. For example, with value "ab", moving the cursor yields text "ab",
    // which matches, and no callback fires.
    val lastTextValue = remember(value) { mutableStateOf(value) }
    TextField(
        value = textFieldValue,
        onValueChange = remember(lastTextValue, onValueChange) {
            { newTextFieldValueState ->
                textFieldValueState.value = newTextFieldValueState
                // Only report text changes, not selection or composition changes
                val stringChangedSinceLastInvocation =
                    lastTextValue.value != newTextFieldValueState.text
                // Updated before the callback runs, so a repeated event carrying the same text is
                // not reported twice.
                lastTextValue.value = newTextFieldValueState.text
                if (stringChangedSinceLastInvocation) {
                    onValueChange(newTextFieldValueState.text)
                }
            }
        },
        modifier = modifier,
        enabled = enabled,
        readOnly = readOnly,
        textStyle = textStyle,
        label = label,
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        status = status,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        maxLines = maxLines,
        minLines = minLines,
        interactionSource = interactionSource,
        autofillTypes = autofillTypes,
        limit = limit
    )
}

/**
 * Full form of the field, working on a TextFieldValue so callers control selection directly; the
 * String overload funnels into this one.
 */
@Composable
fun TextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    textStyle: TextStyle = TextFieldStyle,
    label: String? = null,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    status: TextFieldStatus = TextFieldStatus.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions(),
    maxLines: Int = 1,
    minLines: Int = 1,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    autofillTypes: ImmutableList<Autofill> = persistentListOf(),
    limit: Int = DefaultLimit
) {
    // Default and Hidden use the ambient content colour; Error and Success switch both the
    // indicator line and the status text to red or emerald.
    val statusColor = when (status) {
        TextFieldStatus.Default,
        TextFieldStatus.Hidden -> LocalContentColor.current

        is TextFieldStatus.Error -> ColorPalette.hereRed
        is TextFieldStatus.Success -> ColorPalette.hereEmerald
    }
    // Only the top corners are rounded, because the bottom edge carries the straight indicator
    // line.
    val shape = RoundedCornerShape(topStart = 4.dp, topEnd = 4.dp)
    // Intrinsic minimum width makes the column take the width of its widest minimum child, so the
    // end-aligned status text lines up with the field's right edge.
    Column(modifier = modifier.width(IntrinsicSize.Min)) {
        val mergedTextStyle = rememberMergedTextStyle(textStyle)

        // Focus read from the interaction source drives both the indicator thickness and where the
        // label appears.
        val isFocused by interactionSource.collectIsFocusedAsState()
        // A maxLines of 1 switches BasicTextField into single-line mode.
        val singleLine = maxLines == 1
        val containerModifier = Modifier.fillMaxWidth()
            .then(
                if (autofillTypes.isNotEmpty()) {
                    // An autofill result replaces the whole text and puts the cursor at its end;
                    // filling "abc" gives selection TextRange(3). This path calls onValueChange
                    // directly, without the limit cut applied to typed input.
                    Modifier.autofill(
                        types = autofillTypes,
                        onFill = remember(value, onValueChange) {
                            { fill ->
                                onValueChange(
                                    value.copy(
                                        text = fill,
                                        selection = TextRange(fill.length)
                                    )
                                )
                            }
                        }
                    )
                } else Modifier
            )
            .background(color = HereTheme.colors.textFieldBackground, shape = shape)
            .drawIndicatorLine(
                indicatorBorder = when {
                    // Disabled gives a 1dp white line at disabled alpha, unfocused gives a 1dp
                    // line in the status colour at half alpha, and focused gives a 2dp line in the
                    // full status colour.
                    !enabled -> BorderStroke(
                        1.dp,
                        ColorPalette.white.copy(alpha = ColorPalette.disabledAlpha)
                    )

                    !isFocused -> BorderStroke(1.dp, statusColor.copy(alpha = .5f))
                    else -> BorderStroke(2.dp, statusColor)
                }
            )
            .defaultMinSize(minWidth = 280.dp, minHeight = 56.dp)

        BasicTextField(
            value = value,
            // Text beyond the limit plus a small buffer is cut off
            onValueChange = remember(limit, onValueChange) {
                {
                    // Keeps the first min(limit + LimitBuffer, length) characters, so with limit
                    // 10 anything past the 60th character is dropped before the caller sees it.
                    onValueChange(
                        it.copy(
                            annotatedString = it.annotatedString.subSequence(
                                startIndex = 0,
                                endIndex = minOf(
                                    limit + LimitBuffer,
                                    it.annotatedString.length
                                )
                            )
                        )
                    )
                }
            },
            modifier = containerModifier,
            enabled = enabled,
            readOnly = readOnly,
            textStyle = mergedTextStyle,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = singleLine,
            maxLines = maxLines,
            minLines = minLines,
            visualTransformation = visualTransformation,
            interactionSource = interactionSource,
            cursorBrush = SolidColor(mergedTextStyle.color.copy(1f)),
            decorationBox = { innerTextField ->
                Row(
                    modifier = if (!enabled)
                        Modifier.alpha(ColorPalette.disabledAlpha)
                    else Modifier,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The spacers on each side are always present, so text stays inset by 16dp
                    // even when no icon is given.
                    leadingIcon?.invoke()
                    Spacer(modifier = Modifier.size(16.dp))
                    // Weight 1f gives the text column all the width left between the icons.
                    Column(modifier = Modifier.weight(1f).padding(vertical = 8.dp)) {
                        // The small caption label appears once the field is focused or has text,
                        // taking over from the placeholder below.
                        if (label != null && (isFocused || value.text.isNotEmpty())) {
                            Text(
                                text = label,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.W400
                            )
                        }
                        // propagateMinConstraints gives the inner text field and the placeholder
                        // the same minimum size, and both start at the top-left corner so they
                        // overlap.
                        Box(
                            propagateMinConstraints = true,
                            contentAlignment = Alignment.TopStart
                        ) {
                            innerTextField()
                            // The placeholder shows only when the field is unfocused and empty, so
                            // the label appears in exactly one place or as caption. Focused shows
                            // the caption, unfocused and empty shows the placeholder, and
                            // unfocused with text shows the caption.
                            val labelText = if (isFocused) null else label
                            if (labelText != null && value.text.isEmpty()) {
                                Text(
                                    text = labelText,
                                    modifier = Modifier.alpha(.5f),
                                    style = textStyle.copy(fontWeight = FontWeight.W500)
                                )
                            }
                        }
                    }
                    Spacer(modifier = Modifier.size(16.dp))
                    trailingIcon?.invoke()
                }
            }
        )
        // Default maps to an empty string, which still lays out a padded Text and so reserves the
        // status row. Hidden maps to null and removes the row.
        val statusText = when (status) {
            TextFieldStatus.Default -> ""
            TextFieldStatus.Hidden -> null
            is TextFieldStatus.Error -> status.message
            is TextFieldStatus.Success -> status.message
        }
        // Error and Success show their own message in the status colour, aligned to the end.
        if (statusText != null) {
            Text(
                text = statusText,
                style = TextFieldStatusStyle,
                modifier = Modifier.align(Alignment.End)
                    .padding(vertical = 4.dp),
                color = statusColor,
                textAlign = TextAlign.End
            )
        }
    }
}

private val TextFieldStatusStyle = TextStyle(
    fontSize = 12.sp,
    fontWeight = FontWeight.Medium,
    lineHeight = 16.sp
)

/**
 * Default textStyle for both overloads; it is merged with the theme through
 * rememberMergedTextStyle before use.
 */
private val TextFieldStyle = TextStyle(
    fontSize = 16.sp,
    fontWeight = FontWeight.W700
)

/**
 * Puts an editable field beside fixed-text samples: one with an icon, one in error status, and one
 * disabled.
 */
@Preview
@Composable
fun TextFieldPreview(
    lightMode: Boolean = !isSystemInDarkTheme()
) = PreviewSurface(lightMode = lightMode) {
    Row {
        // Local state lets the first field actually change as the user types.
        var text by remember { mutableStateOf("") }
        TextField(
            value = text,
            onValueChange = {
                text = it
            },
            modifier = Modifier.weight(1f),
            label = "Hello world!",
            leadingIcon = {
                Icon(
                    painter = painterResource(Resources.drawable.fm_here_compose_design_ic_location),
                    contentDescription = null
                )
            },
            trailingIcon = {
                Icon(
                    painter = painterResource(Resources.drawable.fm_here_compose_design_ic_arrow_right),
                    contentDescription = null
                )
            }
        )
        Spacer(modifier = Modifier.size(24.dp))
        val sampleText = "Hello world"
        val scope = rememberCoroutineScope()
        val interaction = remember { MutableInteractionSource() }
        Column(modifier = Modifier.weight(1f)) {
            // With a constant value and an empty onValueChange, these samples always show the same
            // text.
            TextField(
                value = sampleText,
                onValueChange = { },
                leadingIcon = {
                    Icon(
                        painter = painterResource(Resources.drawable.fm_here_compose_design_ic_location),
                        contentDescription = null
                    )
                },
            )
            Spacer(modifier = Modifier.size(24.dp))
            TextField(
                value = sampleText,
                onValueChange = { },
                interactionSource = interaction,
                status = TextFieldStatus.Error(stringResource(StringResources.LocationPermissionError))
            )
            Spacer(modifier = Modifier.size(24.dp))
            // Once on entering composition, emits a single press at the origin into the
            // interaction source shared with the error field.
            LaunchedEffect(interaction, scope) {
                scope.launch { interaction.emit(PressInteraction.Press(Offset(0f, 0f))) }
            }
            Spacer(modifier = Modifier.size(24.dp))
            FilledButton(text = "Click to focus text field") {}
            Spacer(modifier = Modifier.size(24.dp))
            TextField(
                value = sampleText,
                onValueChange = { },
                enabled = false
            )
        }
    }
}
/**
 * Draws the content first and then a horizontal line across the full width along the bottom edge,
 * so the line sits above the background.
 */
private fun Modifier.drawIndicatorLine(indicatorBorder: BorderStroke): Modifier {
    val strokeWidthDp = indicatorBorder.width

    return drawWithContent {
        drawContent()

        // A hairline width draws nothing at all.
        if (strokeWidthDp == Dp.Hairline) return@drawWithContent

        val strokeWidth = strokeWidthDp.toPx()
        // Centring the stroke half its width above the bottom keeps it inside the bounds; a 56px
        // height with a 2px stroke puts y at 55, covering 54 to 56.
        val y = size.height - strokeWidth / 2
        drawLine(
            brush = indicatorBorder.brush,
            start = Offset(0f, y),
            end = Offset(size.width, y),
            strokeWidth = strokeWidth
        )
    }
}
