// Stand-in for the Firebase SDK class (not the real SDK), kept to the members this app calls.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

/** A collection of documents; as a Query it reads all of them. */
class CollectionReference internal constructor(db: FirebaseFirestore, path: String) : Query(db, path) {
    fun document(documentPath: String): DocumentReference = DocumentReference(db, "$path/$documentPath")

    /** A new document with a generated id. */
    fun document(): DocumentReference = document(UUID.randomUUID().toString().replace("-", "").take(20))

    /** Stores [data] in a new document with a generated id. */
    fun add(data: Any): Task<DocumentReference> {
        val ref = document()
        ref.set(data)
        return Tasks.forResult(ref)
    }
}
