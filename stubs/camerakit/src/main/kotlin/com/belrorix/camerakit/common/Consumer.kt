// Stand-in for the Camera Kit lens SDK (com.belrorix.camerakit, not served on Maven Central); only the members this app calls.
package com.belrorix.camerakit.common

fun interface Consumer<T> {
    fun accept(value: T)
}
