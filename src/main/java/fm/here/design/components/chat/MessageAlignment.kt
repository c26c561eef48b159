/*
 * Which side of the conversation a message is aligned to.
 */
package fm.here.design.components.chat

enum class MessageAlignment { Start, End }
