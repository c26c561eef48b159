/*
 * Holds a serializable chat skin: a required id and name, plus optional visual parts that become
 * null when missing from input.
 */
package fm.here.api.features.chat.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The particles property is stored under the serialized key "particle", without the trailing s.
 */
@Serializable
public data class ChatSkinOption(
  val id: String,
  val name: String,
  val background: ChatBackground? = null,
  val frame: ChatFrame? = null,
  val decorator: MessageDecorator? = null,
  @SerialName("particle")
  val particles: ChatParticles? = null,
  val fonts: ChatFonts? = null,
)
