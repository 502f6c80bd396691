// Stand-in for the Firebase SDK class (not the real SDK), kept to the members this app calls.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** Reads the documents of one collection, optionally ordered by one field. */
open class Query internal constructor(
    internal val db: FirebaseFirestore,
    internal val path: String,
    private val order: Pair<String, Direction>? = null
) {
    enum class Direction { ASCENDING, DESCENDING }

    /** Documents that lack [field] are left out of the result. */
    fun orderBy(field: String, direction: Direction): Query = Query(db, path, field to direction)

    fun get(): Task<QuerySnapshot> = Tasks.forResult(snapshot())

    fun addSnapshotListener(listener: (QuerySnapshot?, FirebaseFirestoreException?) -> Unit): ListenerRegistration =
        db.listen(path) { listener(snapshot(), null) }

    private fun snapshot(): QuerySnapshot {
        val docs = db.readAll(path)
        val (field, direction) = order ?: return QuerySnapshot(docs)
        val sorted = docs.filter { it.get(field) != null }.sortedWith { a, b -> compare(a.get(field)!!, b.get(field)!!) }
        return QuerySnapshot(if (direction == Direction.DESCENDING) sorted.reversed() else sorted)
    }

    @Suppress("UNCHECKED_CAST")
    private fun compare(a: Any, b: Any): Int =
        if (a is Number && b is Number) a.toDouble().compareTo(b.toDouble()) else (a as Comparable<Any>).compareTo(b)
}
