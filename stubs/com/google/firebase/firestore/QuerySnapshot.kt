// Stand-in for the Firebase SDK class (not the real SDK), kept to the members this app calls.
package com.google.firebase.firestore

/** The documents a query read. */
class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)
