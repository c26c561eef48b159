/*
 * Renders the lobby. LobbyUi hands the state to LobbyContent, which fills the screen, paints the
 * state's background image under a palette tint when one is set, and hosts a nested navigation
 * host that starts at the groups screen and sends its navigation events back through state.send.
 */
package fm.here.ui.features.lobby

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import com.slack.circuit.runtime.ui.Ui
import fm.here.design.media.rememberImagePainter
import fm.here.design.theme.ColorPalette
import fm.here.ui.features.lobby.groups.GroupsScreen
import fm.here.uicore.navigation.SubNavHost
import fm.here.uicore.util.crashContext

object LobbyUi : Ui<Lobby.State> {
    @Composable
    override fun Content(
        state: Lobby.State,
        modifier: Modifier,
    ) {
        LobbyContent(state, modifier)
    }
}

/**
 * Equals 1.5, so the width is one and a half times the height.
 */
const val LobbyTileAspectRatio: Float = 3f / 2

@Composable
internal fun LobbyContent(
    state: Lobby.State,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .crashContext("lobby content")
            .fillMaxSize()
            .let { viewModifier ->
                val url = state.lobbyBackground
                // With no background, the modifier passes through unchanged and nothing is painted
                // behind the content.
                if (url != null) {
                    // SrcOver draws the tint colour on top of the cropped image, and
                    // sizeToIntrinsics set to false stops the image size from affecting the box
                    // size.
                    viewModifier.paint(
                        painter = rememberImagePainter(url, ContentScale.Crop),
                        sizeToIntrinsics = false,
                        colorFilter = ColorFilter.tint(ColorPalette.faintPurple, BlendMode.SrcOver),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    viewModifier
                }
            },
        propagateMinConstraints = true,
    ) {
        // propagateMinConstraints makes the nested host at least as large as the full box, and
        // remember(state) keeps the same event callback until the state object changes.
        SubNavHost(
            GroupsScreen(),
            onNavEvent = remember(state) { { state.send(Lobby.Event.SubNavHostEvent(it)) } }
        )
    }
}
