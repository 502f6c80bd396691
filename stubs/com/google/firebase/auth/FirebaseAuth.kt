// Stand-in for the Firebase SDK class (not the real SDK), kept to the members this app calls.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

/**
 * Sign-in service stand-in with no credential store: any non-blank email and password sign in,
 * and the uid is derived from the email so the same email always gets the same uid.
 */
class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (email.isBlank() || password.isBlank()) return Tasks.forException(IllegalArgumentException("Email and password must not be empty"))
        val user = FirebaseUser(UUID.nameUUIDFromBytes(email.toByteArray()).toString().replace("-", ""), email, null)
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    /** Sends nothing; the task succeeds. */
    fun sendPasswordResetEmail(email: String): Task<Void> = Tasks.forResult(null)

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
