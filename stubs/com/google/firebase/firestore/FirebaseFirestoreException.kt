// Stand-in for the Firebase SDK class (not the real SDK), kept to the members this app calls.
package com.google.firebase.firestore

/** A failed Firestore operation. */
class FirebaseFirestoreException internal constructor(message: String) : Exception(message)
