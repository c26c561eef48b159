package fm.here.design.components

/** Possible values of [ModalSheetState]. */
enum class ModalSheetValue {
    /**
     * The only two anchor values; there is no half-expanded state.
     */
    Hidden, Expanded
}
