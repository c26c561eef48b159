// Stand-in for MediaPipe tasks (not served on Maven Central); only the members this app calls.
package com.google.mediapipe.tasks.core

interface OutputHandler {
    fun interface ResultListener<OutputT, InputT> {
        fun run(result: OutputT, input: InputT)
    }
}

fun interface ErrorListener {
    fun onError(e: RuntimeException)
}
