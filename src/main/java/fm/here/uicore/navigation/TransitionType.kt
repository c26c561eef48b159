/*
 * The three navigation transition kinds: push, pop and root replacement.
 */
package fm.here.uicore.navigation

enum class TransitionType {
    Push,
    Pop,
    RootReplace
}
