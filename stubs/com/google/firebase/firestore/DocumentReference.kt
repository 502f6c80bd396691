// Stand-in for the Firebase SDK class (not the real SDK), kept to the members this app calls.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp

/** One document, which may not exist yet. */
class DocumentReference internal constructor(private val db: FirebaseFirestore, private val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(snapshot())

    /** Replaces the whole document with [data], a map or an object whose fields become the document's. */
    @Suppress("UNCHECKED_CAST")
    fun set(data: Any): Task<Void> {
        db.write(path, stored(data, Timestamp.now()) as Map<String, Any?>)
        return Tasks.forResult(null)
    }

    /** Changes the given fields; fails when the document does not exist. */
    @Suppress("UNCHECKED_CAST")
    fun update(data: Map<String, Any?>): Task<Void> {
        val old = db.read(path) ?: return Tasks.forException(FirebaseFirestoreException("No document to update: $path"))
        db.write(path, old + stored(data, Timestamp.now()) as Map<String, Any?>)
        return Tasks.forResult(null)
    }

    fun update(field: String, value: Any?): Task<Void> = update(mapOf(field to value))

    fun delete(): Task<Void> {
        db.write(path, null)
        return Tasks.forResult(null)
    }

    fun addSnapshotListener(listener: (DocumentSnapshot?, FirebaseFirestoreException?) -> Unit): ListenerRegistration =
        db.listen(path) { listener(snapshot(), null) }

    private fun snapshot() = DocumentSnapshot(id, db.read(path))
}
