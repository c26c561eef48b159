/*
 * Renders the in-room settings sheet as a scrolling grid of tiles, and each tile forwards a
 * RoomSettings.Event through state.send. RoomSettingsUi.Content hands off to RoomSettingsContent,
 * which keeps the only local state: whether the audio-device menu is open. The audio tile toggles
 * that flag, and dismissing the popup or picking a device clears it. The popup's width is worked
 * out from the audio tile's measured width so that it spans both grid columns. The popup lists
 * state.audioDeviceTypes with the selected device checked, and icons and labels come from two
 * parallel mappings that group device types into the same buckets.
 */
package fm.here.ui.features.room.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.PopupPositionProvider
import com.slack.circuit.runtime.ui.Ui
import fm.here.core.data.immutableListOf
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.menus.BasicAnimatedMenu
import fm.here.design.menus.GenericPopupPositionProvider
import fm.here.design.menus.rememberGenericPopupPositionProvider
import fm.here.design.padding.consumeContentPadding
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.ui.R
import fm.here.webrtc.rtc.media.audio.AudioDeviceType
import fm.here.webrtc.rtc.media.audio.AudioDeviceType.BLE_HEADSET
import fm.here.webrtc.rtc.media.audio.AudioDeviceType.BLE_SPEAKER
import fm.here.webrtc.rtc.media.audio.AudioDeviceType.BLUETOOTH_A2DP
import fm.here.webrtc.rtc.media.audio.AudioDeviceType.BLUETOOTH_SCO
import fm.here.webrtc.rtc.media.audio.AudioDeviceType.BUILTIN_EARPIECE
import fm.here.webrtc.rtc.media.audio.AudioDeviceType.BUILTIN_SPEAKER
import fm.here.webrtc.rtc.media.audio.AudioDeviceType.BUILTIN_SPEAKER_SAFE
import fm.here.webrtc.rtc.media.audio.AudioDeviceType.USB_ACCESSORY
import fm.here.webrtc.rtc.media.audio.AudioDeviceType.USB_DEVICE
import fm.here.webrtc.rtc.media.audio.AudioDeviceType.USB_HEADSET
import fm.here.webrtc.rtc.media.audio.AudioDeviceType.WIRED_HEADPHONES
import fm.here.webrtc.rtc.media.audio.AudioDeviceType.WIRED_HEADSET
import kotlinx.collections.immutable.PersistentList

object RoomSettingsUi : Ui<RoomSettings.State> {

  @Composable
  override fun Content(
    state: RoomSettings.State,
    modifier: Modifier
  ) {
    RoomSettingsContent(
      state = state,
      modifier = modifier
    )
  }
}

@Composable
internal fun RoomSettingsContent(state: RoomSettings.State,
                        modifier: Modifier = Modifier) {
    // The menu-open flag lives in composition, not in RoomSettings.State, so the presenter never
    // sees it and it resets whenever this content leaves composition.
    var isAudioMenuExpanded by remember { mutableStateOf(value = false) }
    // The background comes before verticalScroll, so the sheet shape stays put while the content
    // scrolls; the paddings come after it and therefore sit inside the scrolled content.
    Column(modifier = modifier
        .background(color = ColorPalette.darkPurple, shape = Shapes.sheet)
        .verticalScroll(rememberScrollState())
        .consumeContentPadding()
        .padding(horizontal = 24.dp)
        .padding(top = 16.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(GridSpacing),
        horizontalAlignment = Alignment.Start) {

        // Each tile in this row has weight 1f, so each takes half the row width minus GridSpacing;
        // the flip-camera tile accepts clicks only while state.isCameraOn is true.
        GridRow {
            // Switch camera
            GridButton(
                icon = Icons.flipCameraIos,
                text = stringResource(R.string.room_settings_flip_camera),
                color = ColorPalette.hereRed,
                onClick = { state.send(RoomSettings.Event.OnSwitchCameraClick) },
                modifier = Modifier.weight(weight = 1f),
                enabled = state.isCameraOn
            )

            // Select audio device
            BoxWithConstraints(modifier = Modifier.weight(weight = 1f)) {
                // A null selected device still shows the speaker icon and label, but the tile is
                // disabled, so the menu cannot be opened until a device is known.
                val audioDeviceType: AudioDeviceType? = state.selectedAudioDeviceType
                GridButton(icon = getAudioDevicePainter(audioDeviceType ?: BUILTIN_SPEAKER),
                    text = getAudioDeviceName(audioDeviceType ?: BUILTIN_SPEAKER),
                    color = Color(0xFFFF72FF),
                    onClick = { isAudioMenuExpanded = !isAudioMenuExpanded },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = state.selectedAudioDeviceType != null,
                    selected = isAudioMenuExpanded)

                // Only one strategy is given, BelowAnchorEndJustified, and the anchor is this
                // BoxWithConstraints around the audio tile.
                val positionProvider = rememberGenericPopupPositionProvider(
                    immutableListOf(GenericPopupPositionProvider.Strategy.BelowAnchorEndJustified)
                )
                // Here maxWidth is the audio tile's column width, which lets the menu cover both
                // columns; picking a device sends OnAudioDeviceSelected and then closes the menu.
                RoomAudioSettings(state = state,
                    anchorWidth = maxWidth,
                    expanded = isAudioMenuExpanded,
                    onDismiss = { isAudioMenuExpanded = false },
                    onDeviceSelected = {
                        state.send(RoomSettings.Event.OnAudioDeviceSelected(it))
                        isAudioMenuExpanded = false },
                    positionProvider = positionProvider)
            }
        }

        // The Edit Room tile is clickable only when state.isOwnerOrHost is true, while the
        // feedback tile is always enabled.
        GridRow {
            // Edit room
            GridButton(
                icon = Icons.gallery,
                text = "Edit Room",
                color = ColorPalette.hereYellow,
                onClick = { state.send(RoomSettings.Event.OnEditRoomClick) },
                modifier = Modifier.weight(weight = 1f),
                enabled = state.isOwnerOrHost,
                selected = false
            )

            // Give feedback
            GridButton(icon = Icons.feed,
                text = stringResource(R.string.group_settings_give_feedback),
                color = ColorPalette.herePurple,
                onClick = { state.send(RoomSettings.Event.OnFeedbackClick) },
                modifier = Modifier.weight(weight = 1f))
        }

        // This row appears only when showWebRtcStats is true, and its single weighted button fills
        // the whole row.
        if (state.showWebRtcStats) {
            GridRow {
                WebRtcStatsButton(onClick = { state.send(RoomSettings.Event.OnWebRtcStatsClick) },
                    modifier = Modifier.weight(weight = 1f))
            }
        }
    }
}

@Composable
private fun WebRtcStatsButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The Row is clickable after the background and before the padding, so the whole pill, padding
    // included, takes taps.
    Row(modifier = modifier
        .background(color = ColorPalette.faintWhite, shape = Shapes.pill)
        .clickable(role = Role.Button, onClick = onClick)
        .padding(horizontal = 32.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Icon(painter = Icons.queryStats,
            contentDescription = null)
        Text(text = stringResource(R.string.room_settings_webrtc_stats),
            modifier = Modifier.weight(weight = 1f),
            maxLines = 1,
            style = MenuTextStyle)
    }
}

/**
 * Top alignment makes tiles of different heights line up at their top edges, and the gap matches
 * the column spacing in RoomSettingsContent.
 */
@Composable
private fun GridRow(
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit
) {
    Row(modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(space = GridSpacing),
        verticalAlignment = Alignment.Top) {
        content()
    }
}

@Composable
private fun GridButton(
    icon: Painter,
    text: String,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    selected: Boolean = false
) {
    // Order matters here. The border is added only when selected. Clip comes before clickable so
    // the ripple stays inside Shapes.sheet. Alpha comes after the background, so when disabled it
    // dims only the icon and text, not the tile.
    Column(modifier = modifier
        .background(color = ColorPalette.faintWhite, shape = Shapes.sheet)
        .then(if (selected) Modifier.border(width = 2.dp, color = ColorPalette.white, shape = Shapes.sheet) else Modifier)
        .clip(shape = Shapes.sheet)
        .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
        .padding(all = 16.dp)
        .then(if (!enabled) Modifier.alpha(alpha = 0.5f) else Modifier),
        verticalArrangement = Arrangement.spacedBy(space = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(painter = icon,
            contentDescription = null,
            modifier = Modifier.size(size = 48.dp),
            tint = color)
        Text(text = text,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = MenuTextStyle)
    }
}

@Composable
private fun RoomAudioSettings(
    state: RoomSettings.State,
    anchorWidth: Dp,
    expanded: Boolean,
    onDismiss: () -> Unit,
    onDeviceSelected: (AudioDeviceType) -> Unit,
    positionProvider: PopupPositionProvider
) {
    // BasicAnimatedMenu supplies a Boolean transition, and visible = { it } shows the content
    // whenever that transition's state is true.
    BasicAnimatedMenu(expanded = expanded,
        onDismiss = onDismiss,
        positionProvider = positionProvider) { transition ->
        // Fade and slide the menu in and out
        transition.AnimatedVisibility(visible = { it },
            enter = fadeIn() + slideInVertically(),
            exit = fadeOut() + slideOutVertically()) {
            // The width equals two tile columns plus the gap between them; for example, 150dp
            // columns give 2 × 150 + 16 = 316dp, the full grid width.
            RoomAudioSettingsContent(selected = state.selectedAudioDeviceType,
                devices = state.audioDeviceTypes,
                onDeviceClick = onDeviceSelected,
                modifier = Modifier.padding(top = 16.dp)
                    .width(width = (2 * anchorWidth) + GridSpacing))
        }
    }
}

@Composable
private fun RoomAudioSettingsContent(selected: AudioDeviceType?,
                                     devices: PersistentList<AudioDeviceType>,
                                     onDeviceClick: (AudioDeviceType) -> Unit,
                                     modifier: Modifier = Modifier) {
    // selectableGroup groups the rows for accessibility, and the clip keeps each row's touch
    // feedback inside the bordered shape.
    LazyColumn(modifier = modifier
        .border(width = 2.dp, color = ColorPalette.white, shape = Shapes.sheet)
        .background(color = ColorPalette.darkPurple, shape = Shapes.sheet)
        .clip(shape = Shapes.sheet)
        .selectableGroup()) {
        // A row is marked selected only when its type equals selected, so a null selection leaves
        // every row unchecked; the index is ignored.
        itemsIndexed(devices) { _, audioDeviceType ->
            AudioItem(icon = getAudioDevicePainter(audioDeviceType),
                text = getAudioDeviceName(audioDeviceType),
                onClick = { onDeviceClick(audioDeviceType) },
                selected = audioDeviceType == selected)
        }
    }
}

@Composable
internal fun AudioItem(icon: Painter,
                       text: String,
                       onClick: () -> Unit,
                       modifier: Modifier = Modifier,
                       selected: Boolean = false) {
    // The text takes weight 1f, which pushes the confirm icon to the end of the row; that icon is
    // drawn only on the selected row.
    Row(modifier = modifier
        .selectable(selected = selected, role = Role.DropdownList, onClick = onClick)
        .padding(horizontal = 32.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(space = 16.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Icon(painter = icon,
            contentDescription = null)
        Text(text = text,
            modifier = Modifier.weight(weight = 1f),
            fontSize = 14.sp,
            fontWeight = FontWeight.W600,
            maxLines = 1)
        if (selected) {
            Icon(painter = Icons.confirm,
                contentDescription = null)
        }
    }
}

@Composable
internal fun getAudioDevicePainter(audioDeviceType: AudioDeviceType): Painter = when (audioDeviceType) {
    BUILTIN_EARPIECE -> Icons.audioEarpiece
    BUILTIN_SPEAKER_SAFE,
    BUILTIN_SPEAKER -> Icons.audioSpeaker
    WIRED_HEADSET,
    WIRED_HEADPHONES -> Icons.audioWiredHeadset
    BLE_HEADSET,
    BLE_SPEAKER,
    BLUETOOTH_SCO,
    BLUETOOTH_A2DP -> Icons.audioBluetooth
    USB_DEVICE,
    USB_HEADSET,
    USB_ACCESSORY -> Icons.audioUSB
    else -> Icons.audioOther
}

@Composable
fun getAudioDeviceName(audioDeviceType: AudioDeviceType): String = when (audioDeviceType) {
    BUILTIN_EARPIECE -> stringResource(R.string.room_settings_audio_earpiece)
    BUILTIN_SPEAKER_SAFE,
    BUILTIN_SPEAKER -> stringResource(R.string.room_settings_audio_speaker)
    WIRED_HEADSET,
    WIRED_HEADPHONES -> stringResource(R.string.room_settings_audio_wired_headphones)
    BLE_HEADSET,
    BLE_SPEAKER,
    BLUETOOTH_SCO,
    BLUETOOTH_A2DP -> stringResource(R.string.room_settings_audio_bluetooth)
    USB_DEVICE,
    USB_HEADSET,
    USB_ACCESSORY -> stringResource(R.string.room_settings_audio_usb)
    else -> stringResource(R.string.room_settings_audio_other)
}

private val MenuTextStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.W700)

/**
 * This spacing is used between rows, between columns, and in the menu width formula, so changing
 * it changes all three together.
 */
private val GridSpacing = 16.dp

@Composable
fun RoomSettingsPreview(
    state: RoomSettings.State = RoomSettings.State.EMPTY.copy(immutableListOf(BUILTIN_SPEAKER,
            BUILTIN_EARPIECE,
            WIRED_HEADPHONES,
            BLUETOOTH_SCO,
            USB_DEVICE),
        BUILTIN_SPEAKER,
        true,
        true,
        true)
) {
    PreviewSurface(padding = 16.dp) {
        RoomSettingsContent(state)
    }
}

@Composable
fun RoomAudioSettingsPreview(selected: AudioDeviceType? = BUILTIN_SPEAKER,
                                            items: PersistentList<AudioDeviceType> = immutableListOf(BUILTIN_SPEAKER,
                                                    BUILTIN_EARPIECE,
                                                    WIRED_HEADPHONES,
                                                    BLUETOOTH_SCO,
                                                    USB_DEVICE)) {
    PreviewSurface(padding = 16.dp) {
        RoomAudioSettingsContent(selected,
            items,
            onDeviceClick = { })
    }
}
