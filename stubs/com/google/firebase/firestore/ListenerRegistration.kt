// Stand-in for the Firebase SDK class (not the real SDK), kept to the members this app calls.
package com.google.firebase.firestore

/** Returned by addSnapshotListener; remove() stops further calls. */
fun interface ListenerRegistration {
    fun remove()
}
