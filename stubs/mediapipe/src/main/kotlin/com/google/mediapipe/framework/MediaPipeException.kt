// Stand-in for MediaPipe tasks (not served on Maven Central); only the members this app calls.
package com.google.mediapipe.framework

class MediaPipeException(message: String) : RuntimeException(message)
