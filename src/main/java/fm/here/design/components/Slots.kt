package fm.here.design.components

/**
 * An enum denoting the four top level Slots a composable can implement.
 */
enum class Slots {
    /**
     * Declaration order fixes each entry's ordinal and its position in entries.
     */
    TopBar,
    Banner,
    Content,
    BottomBar,
}
