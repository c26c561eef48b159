// Stand-in for the Camera Kit lens SDK (com.belrorix.camerakit, not served on Maven Central); only the members this app calls.
package com.belrorix.camerakit

import android.content.Context
import androidx.lifecycle.LifecycleOwner

object Sessions {
    @JvmStatic
    fun newBuilder(context: Context, lifecycleOwner: LifecycleOwner?): Session.Builder =
        Session.Builder(context.applicationContext ?: context, lifecycleOwner)
}
