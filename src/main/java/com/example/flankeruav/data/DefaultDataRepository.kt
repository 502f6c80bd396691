/*
 * Supplies a fixed data stream that emits one single-item list and then completes.
 */
package com.example.flankeruav.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class DefaultDataRepository : DataRepository {
    override val data: Flow<List<String>> = flow {
        emit(listOf("Android"))
    }
}
