/*
 * A two-value message state: either still in progress or failed.
 */
package fm.here.core.features.chat.data

enum class MessageState {
    InProgress,
    Failed
}
