/*
 * Edges a modal sheet can come from: bottom or end.
 */
package fm.here.design.components

enum class ModalSheetOrigin {
    Bottom,
    End,
}
