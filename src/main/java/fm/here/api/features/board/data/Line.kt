/*
 * Describes one drawn or erased stroke for kotlinx.serialization as a nullable colour, a mode and
 * its list of points; the mode is stored under the key drawState.
 */
package fm.here.api.features.board.data

import fm.here.api.data.Color
import fm.here.api.serializer.ColorSerializer
import fm.here.api.serializer.EnumSerialNameSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class Line(
  @Serializable(ColorSerializer::class)
  val color: Color?,
  @SerialName("drawState")
  val mode: Mode,
  val points: List<BoardElement.Vector>,
) {
  @Serializable(Mode.Serializer::class)
  enum class Mode {
    DRAW,
    ERASE,
    UNKNOWN,
    ;

    // Unrecognised serial names decode as UNKNOWN.
    object Serializer : EnumSerialNameSerializer<Mode>(Mode::class, UNKNOWN)
  }
}
