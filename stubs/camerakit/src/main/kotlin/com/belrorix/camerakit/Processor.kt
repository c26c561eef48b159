// Stand-in for the Camera Kit lens SDK (com.belrorix.camerakit, not served on Maven Central); only the members this app calls.
package com.belrorix.camerakit

/** Anything a [Source] can feed. */
interface Processor
