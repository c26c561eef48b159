/*
 * Holds a serializable chat particle effect: image URLs plus emission settings, each defaulted
 * except images when its JSON key is absent.
 */
package fm.here.api.features.chat.data

import fm.here.api.data.Url
import fm.here.api.serializer.EnumSerialNameSerializer
import fm.here.api.serializer.UrlSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName keeps JSON keys like velocity and birthRate while Kotlin names differ, so renaming a
 * property leaves the wire format unchanged.
 */
@Serializable
data class ChatParticles(
	val id: String? = null,
	val name: String = "",
	val images: List<@Serializable(with = UrlSerializer::class) Url>,
	val direction: Direction = Direction.Unknown,
	@SerialName("velocity") val speedBase: Float = 0F,
	@SerialName("velocityRange") val speedRange: Float = 0F,
	val scale: Float = 1F,
	val scaleRange: Float = 0F,
	@SerialName("spin") val spinDegrees: Float = 0F,
	@SerialName("spinRange") val spinRangeDegrees: Float = 0F,
	@SerialName("xAcceleration") val accelerationX: Float = 0F,
	@SerialName("yAcceleration") val accelerationY: Float = 0F,
	@SerialName("lifetime") val lifetimeSeconds: Float = 1F,
	@SerialName("birthRate") val particlesPerSecond: Float = 1F,
	val wave: Wave? = null
) {

	/**
	 * No field has a default, so a wave missing one fails to decode.
	 */
	@Serializable
	data class Wave(
		val xForce: Float,
		val yForce: Float,
		val frequency: Float
	)

	@Serializable(with = Direction.Serializer::class)
	enum class Direction {
		Left,
		Right,
		Up,
		Down,
		Unknown;

		/**
		 * Unknown is passed here and is also the default when direction is absent.
		 */
		object Serializer : EnumSerialNameSerializer<Direction>(Direction::class, Unknown)
	}
}
