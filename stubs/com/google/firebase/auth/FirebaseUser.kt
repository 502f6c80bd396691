// Stand-in for the Firebase SDK class (not the real SDK), kept to the members this app calls.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** A signed-in user. */
class FirebaseUser internal constructor(val uid: String, val email: String?, val displayName: String?) {
    /** A made-up token; forceRefresh changes nothing here. */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = Tasks.forResult(GetTokenResult("stand-in-token-$uid"))
}
