/*
 * Adapts a flow of DTO lists into a flow of domain dream lists by wrapping the downstream
 * collector. Each emitted list is converted element by element with an ISO local date formatter,
 * then sorted before being passed on.
 */
package net.zennorel.data.source.repositories

import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import dream.api.Dream
import dream.api.DreamResponse as DreamDto
import dream.api.toDream

class ObserveDreamsMapFlow(private val upstream: Flow<List<DreamDto>>) : Flow<List<Dream>> {

    override suspend fun collect(collector: FlowCollector<List<Dream>>) {
        upstream.collect(ObserveDreamsMapCollector(collector))
    }

    private class ObserveDreamsMapCollector(private val collector: FlowCollector<List<Dream>>) :
        FlowCollector<List<DreamDto>> {

        override suspend fun emit(value: List<DreamDto>) {
            val dateFormatter = DateTimeFormatter.ISO_LOCAL_DATE
            // Each upstream list yields one new sorted list, and an empty list is forwarded as
            // empty.
            val dreams: List<Dream> =
                value.map { it.toDream(dateFormatter) }.sortedWith(DescendingComparator<Dream>())
            collector.emit(dreams)
        }
    }
}
