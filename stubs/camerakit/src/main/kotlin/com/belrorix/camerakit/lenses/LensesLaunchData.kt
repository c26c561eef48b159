// Stand-in for the Camera Kit lens SDK (com.belrorix.camerakit, not served on Maven Central); only the members this app calls.
package com.belrorix.camerakit.lenses

object LensesLaunchData {
    /** A builder with no entries to add, so it builds empty launch data. */
    @JvmStatic
    fun newBuilder(): LensesComponent.Lens.LaunchData.Builder =
        object : LensesComponent.Lens.LaunchData.Builder {
            override fun build(): LensesComponent.Lens.LaunchData = LensesComponent.Lens.LaunchData.Empty
        }
}
