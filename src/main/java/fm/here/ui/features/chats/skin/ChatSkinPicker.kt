/*
 * Defines the contract between a chat skin picker screen and its presenter under Circuit. The UI
 * renders one State (Loading, Error or Loaded) and reports user actions as Event values through
 * the send callback held in Loaded. Loaded holds the current choice for each skin part plus an
 * isSaving flag, while SelectedBackground tells a premade background apart from one picked by Uri.
 */
package fm.here.ui.features.chats.skin

import android.net.Uri
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.core.features.chat.data.ChatBackground
import fm.here.core.features.chat.data.ChatFonts
import fm.here.core.features.chat.data.ChatFrame
import fm.here.core.features.chat.data.ChatParticles
import fm.here.core.features.chat.data.ChatSkin
import fm.here.core.features.chat.data.ChatSkinOptions
import fm.here.core.features.chat.data.MessageDecorator

object ChatSkinPicker {

    sealed interface State : CircuitUiState {
        data object Loading : State
        data object Error : State
        /**
         * Every selection except fonts is nullable, matching the Set events below. send comes last
         * so a trailing lambda can supply it, as EMPTY does.
         */
        data class Loaded(
            val options: ChatSkinOptions?,
            val selectedThemeId: String?,
            val background: SelectedBackground?,
            val decorator: MessageDecorator?,
            val particles: ChatParticles?,
            val frame: ChatFrame?,
            val fonts: ChatFonts,
            val isSaving: Boolean,
            val send: (Event) -> Unit,
        ) : State {
            sealed interface SelectedBackground {
                /**
                 * A premade background takes its name from its data, but every Custom background
                 * reports the same constant, so two different Uris give the same name.
                 */
                val name: String
                    get() =
                        when (this) {
                            is Premade -> data.name
                            is Custom -> CUSTOM_UPLOAD_NAME
                        }

                data class Premade(
                    val data: ChatBackground,
                ) : SelectedBackground

                data class Custom(
                    val uri: Uri,
                ) : SelectedBackground

                companion object {
                    const val CUSTOM_UPLOAD_NAME = "custom upload"
                }
            }

            companion object {
                /**
                 * Shared starting state whose send is a no-op, so any event sent from it is
                 * dropped. Fonts start as ChatFonts.Empty because fonts may not be null.
                 */
                val EMPTY =
                    Loaded(
                        options = null,
                        selectedThemeId = null,
                        background = null,
                        decorator = null,
                        particles = null,
                        frame = null,
                        fonts = ChatFonts.Empty,
                        isSaving = false,
                    ) {}

                /**
                 * Factory sharing the type's name so callers read like a constructor; it wraps a
                 * non-null background as Premade and maps null to null, and never produces Custom.
                 */
                fun SelectedBackground(background: ChatBackground?): SelectedBackground? = background?.let {
                    SelectedBackground.Premade(it)
                }
            }
        }
    }

    sealed interface Event : CircuitUiEvent {
        data object GoBack : Event

        data object SaveClick : Event

        data class SetTheme(val value: ChatSkin?) : Event

        /**
         * Takes a ChatBackground rather than a SelectedBackground, so it can only describe a
         * premade choice.
         */
        data class SetBackground(val value: ChatBackground?) : Event

        data class SetDecorator(val value: MessageDecorator?) : Event

        data class SetParticles(val value: ChatParticles?) : Event

        data class SetFrame(val value: ChatFrame?) : Event

        /**
         * Non-null, unlike the other Set events, because Loaded.fonts may not be null.
         */
        data class SetFonts(val value: ChatFonts) : Event

        /**
         * Carries no Uri; the Uri of a Custom background comes from no event in this interface.
         */
        data object OnCustomBackgroundClick : Event
    }
}
