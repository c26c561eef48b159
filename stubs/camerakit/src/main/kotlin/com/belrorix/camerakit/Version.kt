// Stand-in for the Camera Kit lens SDK (com.belrorix.camerakit, not served on Maven Central); only the members this app calls.
package com.belrorix.camerakit

/** Versions of the lens core and of each extension, as the SDK's version asset lists them. */
data class Version(val lensCore: String, val extensions: Map<String, String>)
