// Stand-in for the Firebase SDK class (not the real SDK), kept to the members this app calls.
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import java.lang.reflect.Modifier
import java.util.Date

/**
 * An in-memory, process-wide Firestore: documents are kept by path ("collection/id") and every
 * listener on a changed document or its collection is called again after the write.
 */
class FirebaseFirestore private constructor() {
    private val docs = LinkedHashMap<String, Map<String, Any?>>()
    private val listeners = mutableListOf<Pair<String, () -> Unit>>()

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    internal fun read(path: String): Map<String, Any?>? = synchronized(this) { docs[path] }

    /** The documents directly inside a collection, in insertion order. */
    internal fun readAll(collectionPath: String): List<DocumentSnapshot> = synchronized(this) {
        docs.filterKeys { it.substringBeforeLast('/') == collectionPath }
            .map { (path, data) -> DocumentSnapshot(path.substringAfterLast('/'), data) }
    }

    /** Stores [data] under [path] (null deletes it) and fires the listeners of that document and its collection. */
    internal fun write(path: String, data: Map<String, Any?>?) {
        val fire = synchronized(this) {
            if (data == null) docs.remove(path) else docs[path] = data
            listeners.filter { it.first == path || it.first == path.substringBeforeLast('/') }
        }
        fire.forEach { it.second() }
    }

    /** Calls [onChange] now and after each change under [path] until the registration is removed. */
    internal fun listen(path: String, onChange: () -> Unit): ListenerRegistration {
        val entry = path to onChange
        synchronized(this) { listeners += entry }
        onChange()
        return ListenerRegistration { synchronized(this) { listeners.remove(entry) } }
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

/**
 * A value as Firestore hands it back: whole numbers as Long, fractions as Double, Date and
 * serverTimestamp() as a Timestamp of [now], and any other object as a map of its fields.
 */
internal fun stored(value: Any?, now: Timestamp): Any? = when (value) {
    null, is String, is Boolean, is Timestamp -> value
    is Byte, is Short, is Int, is Long -> (value as Number).toLong()
    is Float, is Double -> (value as Number).toDouble()
    is FieldValue -> now
    is Date -> Timestamp(value)
    is Map<*, *> -> value.entries.associate { it.key.toString() to stored(it.value, now) }
    is Collection<*> -> value.map { stored(it, now) }
    else -> stored(value.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
        .associate { it.isAccessible = true; it.name to it.get(value) }, now)
}
