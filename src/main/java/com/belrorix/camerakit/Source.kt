package com.belrorix.camerakit

import java.io.Closeable

interface Source<P : Processor> {

    object Noop : Source<Processor> {

        /**
         * Closing this does nothing, so it can be closed any number of times.
         */
        override fun attach(processor: Processor): Closeable = Closeable { /* Do nothing */ }

        /**
         * The unchecked cast has no runtime check. Noop's attach ignores its argument, so any
         * processor type is accepted.
         */
        @Suppress("UNCHECKED_CAST")
        fun <P : Processor> get(): Source<P> = this as Source<P>
    }

    /**
     * Attach this [Source] to the [processor] and return a [Closeable] instance, closing which will
     * detach the [Source] from the [processor].
     *
     * @param processor a processor consuming the [Source] output
     * @return a [Closeable] instance, closing which will detach the [Source] from the [processor]
     */
    fun attach(processor: P): Closeable
}
