/*
 * Contract exposing a flow of string lists; implementations decide what it emits.
 */
package com.example.flankeruav.data

import kotlinx.coroutines.flow.Flow

interface DataRepository {
    val data: Flow<List<String>>
}
