/*
 * Lists three message states: default, in progress and failed.
 */
package fm.here.design.components.chat

enum class MessageState {
    Default,
    InProgress,
    Failed,
}
