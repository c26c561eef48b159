package fm.here.ui.features.welcome

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import fm.here.design.components.CircleButton
import fm.here.design.components.Icon
import fm.here.design.theme.ColorPalette

// This file holds part of the welcome-screen call UI: a panel that either wraps its
// content in a padded column or in a card, and a circular toggle button with an icon.

@Composable
private fun CallPanel(
    compact: Boolean,
    content: @Composable ColumnScope.() -> Unit
) {
    // Compact mode draws its own full-width dark purple strip with 8dp padding and 4dp spacing.
    if (compact) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = ColorPalette.darkPurple
                )
                .padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
            content = content
        )
    } else {
        // Otherwise the same content lambda goes into a card.
        RevivedCard(content = content)
    }
}

@Composable
private fun CallToggle(
    on: Boolean,
    icon: Painter,
    description: String,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // Disabled toggles are drawn at half opacity on top of whatever background the on state picks,
    // so enabled and on vary independently.
    CircleButton(
        modifier = Modifier.alpha(if (enabled) 1.0f else 0.5f),
        backgroundColor = if (on) ColorPalette.white else ColorPalette.faintWhite,
        enabled = enabled,
        onClick = onClick
    ) {
        // The tint is the inverse of the button background: white background gets a purple icon,
        // faint-white background gets a white icon, keeping the icon visible in both states.
        Icon(
            painter = icon,
            contentDescription = description,
            tint = if (on) ColorPalette.herePurple else ColorPalette.white
        )
    }
}
