/*
 * Base for navigation targets carrying a default PresentationInfo; secondary constructors build a
 * Screen with an orientation or a Sheet with an origin and scrim flag.
 */
package fm.here.uicore.navigation

import fm.here.design.components.ModalSheetOrigin

abstract class Destination(
    val defaultPresentationInfo: PresentationInfo = PresentationInfo.Default,
) : HereScreen {
    /**
     * Defaults to the runtime class's simple name unless overridden.
     */
    open val analyticsTitle: String = javaClass.simpleName

    constructor(orientation: Orientation) : this(
        PresentationInfo.Screen(orientation)
    )

    constructor(
        origin: ModalSheetOrigin,
        showScrim: Boolean = true,
    ) : this(
        PresentationInfo.Sheet(origin, showScrim)
    )

    override fun toString(): String = javaClass.simpleName
}
