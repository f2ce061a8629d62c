package net.zennorel.data.source.repositories

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import dream.api.Dream

// Only positive ids refer to a stored dream; anything else observes nothing.
fun Flow<Int>.observeAnalyzedDreamFlatMap(repository: GarrodexRepository): Flow<Dream?> =
    flatMapLatest { id ->
        if (id > 0) repository.observeDream(id) else emptyFlow() }
