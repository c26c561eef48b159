package fm.here.ui.features.welcome

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import fm.here.design.components.Button
import fm.here.design.components.RadioButton
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.ui.R
import fm.here.ui.features.room.settings.getAudioDeviceName

// Audio output picker: lists the output devices as radio rows and ends with
// a button that closes the picker.
@Composable
private fun AudioOutputSection(
    state: State<RevivedCallController.State>,
    audioPicker: MutableState<Boolean>,
    controller: RevivedCallController,
) {
    // selectableGroup marks the rows as one radio group for accessibility.
    Column(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .background(ColorPalette.herePurple)
            .verticalScroll(rememberScrollState())
            .padding(20.dp)
            .selectableGroup(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.revived_call_audio_output),
        )
        // With no outputs, only the title and the Done button appear.
        for (device in state.value.audioOutputs) {
            // Selection is matched by equality with selectedAudioOutput, so at most one row shows
            // as selected, or none if the selected device isn't in the list.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier.fillMaxWidth()
                    .selectable(
                        selected = device == state.value.selectedAudioOutput,
                        onClick = remember(controller, device, audioPicker) {
                            {
                                // Selecting a device also closes the picker, so one tap both
                                // switches output and dismisses.
                                controller.selectAudioOutput(device)
                                audioPicker.value = false
                            }
                        },
                        role = Role.RadioButton,
                    )
                    .padding(vertical = 12.dp),
            ) {
                // onClick is null so the whole Row's selectable is the only click target and
                // accessibility node; a handler here would add a second one.
                RadioButton(
                    device == state.value.selectedAudioOutput,
                    onClick = null,
                )

                Text(text = device.getAudioDeviceName())
            }
        }
        // Done closes the picker without changing the selection.
        Button(
            onClick = remember(audioPicker) {
                {
                    audioPicker.value = false
                }
            },
        ) {
            Text(
                text = stringResource(id = R.string.revived_call_audio_output_done),
            )
        }
    }
}
