package fm.here.ui.features.room

import kotlinx.coroutines.flow.FlowCollector

/** Emits 0 when the flow starts */
internal suspend fun FlowCollector<Int>.emitZero() = emit(0)
