/*
 * Defines the UI contract for a YouTube search screen. The presenter builds State from config, the
 * current query and a pager of video items, and the UI reports actions back through send. Picking
 * a video is returned to the caller as a Result, which is written to a Parcel by hand.
 */
package fm.here.ui.features.room.mediaplayer

import android.os.Parcel
import android.os.Parcelable
import androidx.paging.Pager
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import com.slack.circuit.runtime.screen.PopResult
import fm.here.core.features.youtube.data.YouTubeSearchResult
import fm.here.core.features.youtube.data.YouTubeVideoItem
import fm.here.core.util.previewPager
import fm.here.uicore.config.Config

object YouTubeSearch {
    data class State(
        val config: Config,
        val query: String,
        val pager: Pager<String, YouTubeVideoItem>,
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        companion object {
            /**
             * Sample state for previews; its send ignores all events.
             */
            val EMPTY = State(
                config = Config.EMPTY,
                query = "",
                pager = previewPager(),
                send = {},
            )
        }
    }

    sealed interface Event : CircuitUiEvent {
        data class OnVideoClicked(val videoItem: YouTubeVideoItem) : Event
        data class Search(val query: String) : Event
    }

    /**
     * Returned when the screen pops; being Parcelable lets it be saved and restored.
     */
    data class Result(
        val result: YouTubeSearchResult,
    ) : PopResult, Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Only the wrapped result is written, so createFromParcel must read exactly that one
            // value back.
            parcel.writeParcelable(result, flags)
        }

        companion object CREATOR : Parcelable.Creator<Result> {
            override fun createFromParcel(parcel: Parcel): Result {
                return Result(
                    result = parcel.readParcelable(Result::class.java.classLoader)!!
                )
            }

            override fun newArray(size: Int): Array<Result?> {
                return arrayOfNulls(size)
            }
        }
    }
}
