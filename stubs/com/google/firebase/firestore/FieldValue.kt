// Stand-in for the Firebase SDK class (not the real SDK), kept to the members this app calls.
package com.google.firebase.firestore

/** A marker the store replaces with a value when the document is written. */
class FieldValue private constructor() {
    companion object {
        /** Becomes a Timestamp of the write time. */
        @JvmStatic
        fun serverTimestamp(): FieldValue = FieldValue()
    }
}
