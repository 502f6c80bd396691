package com.example.flankeruav.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.tasks.await

/**
 * Mock mode (no FirebaseAuth) signs any email in locally; otherwise FirebaseAuth checks the
 * credentials. An admin@ address gets the "admin" role, any other "engineer".
 */
class DefaultAuthRepository : AuthRepository {

    // In Firebase mode a user already signed in on this device starts signed in here too.
    private val _currentUser = MutableStateFlow(
        FirebaseService.getAuth()?.currentUser?.let { profileOf(it.uid, it.email ?: "", it.displayName) }
    )
    override val currentUser: StateFlow<UserProfile?> = _currentUser.asStateFlow()

    override suspend fun login(email: String, password: String): Result<UserProfile> = runCatching {
        val auth = FirebaseService.getAuth()
        val profile = if (auth == null) {
            profileOf("mock-${email.substringBefore('@')}", email, null)
        } else {
            val user = auth.signInWithEmailAndPassword(email, password).await().user!!
            profileOf(user.uid, user.email ?: email, user.displayName)
        }
        _currentUser.value = profile
        profile
    }

    override suspend fun logout(): Result<Unit> = runCatching {
        FirebaseService.getAuth()?.signOut()
        _currentUser.value = null
    }

    override suspend fun sendPasswordResetEmail(email: String): Result<Unit> = runCatching {
        FirebaseService.getAuth()?.sendPasswordResetEmail(email)?.await()
        Unit
    }

    /** displayName falls back to the part of the email before '@'. */
    private fun profileOf(uid: String, email: String, displayName: String?) = UserProfile(
        uid = uid,
        email = email,
        displayName = displayName?.takeIf { it.isNotBlank() } ?: email.substringBefore('@'),
        role = if (email.startsWith("admin@")) "admin" else "engineer"
    )
}
