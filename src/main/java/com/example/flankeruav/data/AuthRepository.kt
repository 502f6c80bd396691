/*
 * Declares suspendable login, logout and password-reset calls, each returning a Result, plus an
 * observable, nullable current-user state.
 */
package com.example.flankeruav.data

import kotlinx.coroutines.flow.StateFlow

interface AuthRepository {
    val currentUser: StateFlow<UserProfile?>
    
    suspend fun login(email: String, password: String): Result<UserProfile>
    
    suspend fun logout(): Result<Unit>
    
    suspend fun sendPasswordResetEmail(email: String): Result<Unit>
}
