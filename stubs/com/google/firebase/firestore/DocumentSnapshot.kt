// Stand-in for the Firebase SDK class (not the real SDK), kept to the members this app calls.
package com.google.firebase.firestore

import com.google.firebase.Timestamp

/** A document's fields as read; [data] is null when the document does not exist. */
class DocumentSnapshot internal constructor(val id: String, val data: Map<String, Any?>?) {
    fun exists(): Boolean = data != null

    fun get(field: String): Any? = data?.get(field)

    fun getString(field: String): String? = get(field) as? String

    fun getTimestamp(field: String): Timestamp? = get(field) as? Timestamp
}
