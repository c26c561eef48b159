package com.belrorix.camerakit

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.belrorix.camerakit.common.Consumer
import com.belrorix.camerakit.lenses.LensesComponent

/**
 * Returns a [Session] builder associated with the specified [Context] instance.
 * If the [Context] is a [LifecycleOwner], it is passed to the builder as well.
 *
 * @return a [Session] builder instance
 */
@Suppress("FunctionName")
fun Session.Companion.newBuilder(context: Context): Session.Builder =
    Sessions.newBuilder(context, context as? LifecycleOwner)

/**
 * Returns a new [Session] instance associated with the specified [Context] instance,
 * applying [builderBlock] to the builder before building it.
 *
 * @return a new [Session] instance
 * @see [Session.newBuilder]
 * @see [Session.Builder.build]
 */
@Suppress("FunctionName")
operator fun Session.Companion.invoke(
    context: Context,
    builderBlock: Session.Builder.() -> Unit = {}
): Session {
    // The context is passed to the builder as a LifecycleOwner only when it implements that
    // interface; otherwise null is passed.
    val builder = Session.newBuilder(context)
    // The block runs before build, so everything it configures is in effect when the session is
    // built. The default block leaves the builder unchanged.
    builderBlock.invoke(builder)
    return builder.build()
}

/**
 * Applies the given block to the [LensesComponent.Builder] of the receiver [Session.Builder].
 *
 * @param withBuilder - builder block to configure the [LensesComponent]
 * @return a reference to the receiving builder instance
 */
@Suppress("unused")
fun Session.Builder.configureLenses(withBuilder: LensesComponent.Builder.() -> Unit = {}) =
    configureLenses(Consumer<LensesComponent.Builder> { withBuilder.invoke(it) })
