/*
 * Bound mutable property reference to the value of a ProduceStateScope. It lets code that takes a
 * KMutableProperty0, such as ProfileCollector, write the produced state.
 */
package fm.here.ui.features.profile

import androidx.compose.runtime.ProduceStateScope
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ProduceStateValueReference(
    receiver: Any?
) : MutablePropertyReference0Impl(receiver, ProduceStateScope::class.java, "value", "getValue()Ljava/lang/Object;", 0) {

    override fun get(): Any? {
        return (boundReceiver as ProduceStateScope<*>).value
    }

    @Suppress("UNCHECKED_CAST")
    override fun set(value: Any?) {
        (boundReceiver as ProduceStateScope<Any?>).value = value
    }
}
