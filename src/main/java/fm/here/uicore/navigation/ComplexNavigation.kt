/*
 * Applies multi-step back-stack edits as parcelable commands, each run through transact() against
 * a caller-supplied TransactionScope. ResetBackstack sets a new root, then pushes the rest in
 * order. Replace pops the top and pushes one screen. GoToNewScreen pops overlays before pushing.
 * Secondary constructors wrap a Destination in PresentableScreen.
 */
package fm.here.uicore.navigation

import androidx.compose.runtime.Stable
import kotlinx.parcelize.Parcelize

/**
 * Navigation that rewrites the back stack through a [TransactionScope]
 * instead of presenting a single [Destination].
 */
sealed class ComplexNavigation : HereScreen {
    interface TransactionScope {
        val currentScreen: PresentableScreen?

        fun pop(): PresentableScreen?
        fun push(screen: PresentableScreen)
        fun resetRoot(newRoot: PresentableScreen)
    }

    abstract fun TransactionScope.transact()

    @Stable
    @Parcelize
    data class ResetBackstack(
        private val first: PresentableScreen,
        private val rest: List<PresentableScreen>,
    ) : ComplexNavigation() {
        constructor(first: Destination, vararg rest: Destination) :
                this(
                    PresentableScreen(first),
                    rest.map(::PresentableScreen)
                )

        override fun TransactionScope.transact() {
            // The root is reset first so that the screens in rest stack above it, with the last
            // one ending on top.
            resetRoot(first)
            rest.forEach { push(it) }
        }
    }

    @Stable
    @Parcelize
    data class Replace(private val screen: PresentableScreen) : ComplexNavigation() {
        constructor(destination: Destination) : this(PresentableScreen(destination))
        override fun TransactionScope.transact() {
            pop()
            push(screen)
        }
    }

    @Stable
    @Parcelize
    data class GoToNewScreen(private val screen: PresentableScreen) : ComplexNavigation() {
        constructor(destination: Destination) : this(PresentableScreen(destination))
        override fun TransactionScope.transact() {
            // Stops when the stack is empty or the top uses PresentationInfo.Screen. For example,
            // [Screen A, Sheet B, Sheet C] pops C and B, then pushes onto A.
            while (currentScreen != null && currentScreen?.presentationInfo !is PresentationInfo.Screen) {
                pop()
            }
            push(screen)
        }
    }
}
