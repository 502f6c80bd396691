package com.example.flankeruav.data

/**
 * Plain value holder for a user's uid, email, display name and role.
 */
data class UserProfile(
    val uid: String,
    val email: String,
    val displayName: String,
    val role: String
)
