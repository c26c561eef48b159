package fm.here.ui.features.chats.skin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.core.features.chat.data.MessageDecorator
import fm.here.design.components.chat.ChatText
import fm.here.design.theme.ColorPalette
import kotlinx.collections.immutable.ImmutableList

// Grid of decorator choices: a leading "None" entry, then one item per decorator.
@Composable
private fun DecoratorTabContent(
    decorators: ImmutableList<MessageDecorator>,
    selected: MessageDecorator?,
    onClick: (MessageDecorator?) -> Unit,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
) {
    TabVerticalGrid(
        contentPadding = contentPadding,
        modifier = modifier,
        content = remember<LazyGridScope.() -> Unit>(selected, onClick, decorators) {
            {
                // Fixed key for the "None" entry; the decorator items below pass no key, so their
                // identity follows list position.
                item(key = "none") {
                    // "None" is highlighted exactly when no decorator is chosen.
                    val isSelected = selected == null
                    Column(
                        modifier = Modifier
                            .item(
                                enabled = true,
                                selected = isSelected,
                                onClick = remember(onClick) { { onClick(null) } },
                            )
                            .padding(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The preview bubble renders with no decorator, matching what choosing
                        // "None" produces.
                        ProvideMessageDecorator(null, null) {
                            ChatText(
                                "hey! sup??",
                                modifier = Modifier.fillMaxWidth(),
                                fontSize = 12.sp,
                                backgroundColor = if (isSelected) ColorPalette.hereGray else Color(0xFF323232),
                                contentColor = ColorPalette.white,
                            )
                        }

                        Spacer(Modifier.size(8.dp))

                        ItemLabel("None", selected = isSelected)
                    }
                }
                items(
                    decorators.size,
                ) { index ->
                    val option = decorators.get(index)
                    // Selection relies on MessageDecorator equality, so two equal decorators in
                    // the list would both show as selected.
                    val isSelected = option == selected
                    Column(
                        modifier = Modifier
                            .item(
                                enabled = true,
                                selected = isSelected,
                                onClick = remember(onClick) { { onClick(option) } },
                            )
                            .padding(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Each preview renders with its own decorator so the user sees the effect
                        // before choosing.
                        ProvideMessageDecorator(option, null) {
                            ChatText(
                                "hey! sup??",
                                modifier = Modifier.fillMaxWidth(),
                                fontSize = 12.sp,
                                backgroundColor = if (isSelected) ColorPalette.hereGray else Color(0xFF323232),
                                contentColor = ColorPalette.white,
                            )
                        }

                        Spacer(Modifier.size(8.dp))

                        // Labels use the zero-based position, so the first decorator reads "Option
                        // 0" and the third "Option 2".
                        ItemLabel("Option $index", selected = isSelected)
                    }
                }
            }
        },
    )
}
