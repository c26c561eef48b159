// Stand-in for the Camera Kit lens SDK (com.belrorix.camerakit, not served on Maven Central); only the members this app calls.
package com.belrorix.camerakit.extension

interface Extension {
    val name: String

    class Registry(val extensions: List<Extension>) {
        companion object {
            /** The registry of the extension binaries on the class path; this stand-in ships none. */
            @JvmStatic
            fun getOrNull(): Registry? = null
        }
    }
}
