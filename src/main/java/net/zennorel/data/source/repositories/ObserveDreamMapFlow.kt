/*
 * Adapts a flow of nullable dream DTOs into a flow of domain dreams by wrapping the downstream
 * collector, which converts each value as it arrives.
 */
package net.zennorel.data.source.repositories

import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import dream.api.Dream
import dream.api.DreamResponse as DreamDto
import dream.api.toDream

class ObserveDreamMapFlow(private val upstream: Flow<DreamDto?>) : Flow<Dream?> {

    override suspend fun collect(collector: FlowCollector<Dream?>) {
        upstream.collect(ObserveDreamMapCollector(collector))
    }

    private class ObserveDreamMapCollector(private val collector: FlowCollector<Dream?>) :
        FlowCollector<DreamDto?> {

        override suspend fun emit(value: DreamDto?) {
            val dateFormatter = DateTimeFormatter.ISO_LOCAL_DATE
            // The safe call forwards null rather than dropping it, so observers still see an
            // absent dream.
            collector.emit(value?.toDream(dateFormatter))
        }
    }
}
