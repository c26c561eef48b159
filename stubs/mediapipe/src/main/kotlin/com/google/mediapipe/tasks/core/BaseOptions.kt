// Stand-in for MediaPipe tasks (not served on Maven Central); only the members this app calls.
package com.google.mediapipe.tasks.core

class BaseOptions private constructor(val modelAssetPath: String?) {

    class Builder internal constructor() {
        private var modelAssetPath: String? = null
        fun setModelAssetPath(path: String): Builder = apply { modelAssetPath = path }
        fun build(): BaseOptions = BaseOptions(modelAssetPath)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
