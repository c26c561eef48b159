package fm.here.design.components.chat

/**
 * How a chat frame draws its edges: stretched by tiling along the side, or once at its middle.
 */
enum class EdgeMode { Repeating, Centered }
