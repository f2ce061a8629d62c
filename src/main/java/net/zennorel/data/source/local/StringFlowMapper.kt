/*
 * Adapts a flow of untyped values into a flow of strings that emits null for each empty string.
 * Each collect collects the source again, wrapping the downstream collector.
 */
package net.zennorel.data.source.local

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes the source strings on, with empty strings turned into null.
 */
class StringFlowMapper(private val source: Flow<Any?>) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(StringFlowCollector(collector))
    }

    class StringFlowCollector(private val collector: FlowCollector<String?>) : FlowCollector<Any?> {
        override suspend fun emit(value: Any?) {
            // Each value must be a non-null String; any other value, null included, fails this
            // cast.
            collector.emit((value as String).ifEmpty { null })
        }
    }
}
