/*
 * Holds two observable states, the list of printed parts and the centre-of-gravity target config,
 * and fills them from local preferences or from Firestore depending on
 * FirebaseService.isMockMode(). loadData must run first: in mock mode it fills both flows once
 * from stored JSON, seeding sample parts when nothing is stored; otherwise it attaches snapshot
 * listeners that push each remote change into the flows. Writes follow the same split: mock mode
 * edits the flow and rewrites the preferences, while remote mode writes to Firestore and, for
 * parts, relies on the listener to echo the change back. triggerNotification posts an
 * authenticated JSON request on the IO dispatcher.
 */
package com.example.flankeruav.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.ListenerRegistration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/**
 * The mode check is repeated inside each method, so the branch is chosen per call, not once at
 * construction.
 */
class DefaultPrintingRepository(
    private val context: Context,
    private val authRepository: AuthRepository
) : PrintingRepository {

    /**
     * Stores JSON strings under the keys "parts_list" and "cg_config"; only the mock-mode paths
     * read or write it.
     */
    private val sharedPrefs: SharedPreferences = context.getSharedPreferences("mock_printing", Context.MODE_PRIVATE)

    /**
     * Only this class writes the mutable flow; callers get the read-only view. It stays empty
     * until loadData or a write fills it.
     */
    private val _printingParts = MutableStateFlow<List<PrintingPart>>(emptyList())
    override val printingParts: StateFlow<List<PrintingPart>> = _printingParts.asStateFlow()

    /**
     * Holds PrintingCGConfig() defaults until loadData or saveCGConfig replaces them.
     */
    private val _cgConfig = MutableStateFlow(PrintingCGConfig())
    override val cgConfig: StateFlow<PrintingCGConfig> = _cgConfig.asStateFlow()

    /**
     * loadData removes these before registering new ones, so repeated calls do not stack duplicate
     * listeners; nothing else in this class removes them.
     */
    private var partsListener: ListenerRegistration? = null
    private var configListener: ListenerRegistration? = null

    // Serialization setup
    private val json = Json {
        // Lets stored JSON that carries extra keys still decode instead of throwing.
        ignoreUnknownKeys = true
        // A null or invalid value for a property that has a default decodes as that default rather
        // than failing.
        coerceInputValues = true
        // Writes properties even when they equal their defaults, so the stored JSON is complete.
        encodeDefaults = true
    }

    // Helper to get field robustly as Double
    private fun DocumentSnapshot.getDoubleSafe(field: String): Double {
        // Firestore numbers can arrive as Long or Double, both covered by Number; a string such as
        // "12.5" parses to 12.5, while "abc", a missing field or any other type gives 0.0, so a
        // missing value cannot be told apart from zero.
        return when (val value = get(field)) {
            is Number -> value.toDouble()
            is String -> value.toDoubleOrNull() ?: 0.0
            else -> 0.0
        }
    }

    /**
     * Returns as soon as the listeners are registered; data then arrives asynchronously through
     * their callbacks.
     */
    override suspend fun loadData() {
        if (FirebaseService.isMockMode()) {
            loadMockData()
            return
        }

        // Without a Firestore instance nothing is loaded and both flows keep their current values.
        val firestore = FirebaseService.getFirestore() ?: return

        // Parts Listener
        partsListener?.remove()
        // Listens to the whole collection, and each snapshot rebuilds the full list, so remote
        // deletions also disappear locally.
        partsListener = firestore.collection("printing_parts")
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    // On a listener error the flow keeps the last good list.
                    Log.e("PrintingRepository", "Snapshot listener failed", error)
                    return@addSnapshotListener
                }
                if (snapshot != null) {
                    // A document that throws while being built is logged and dropped, so one bad
                    // document does not blank the list; missing text fields become "" and a
                    // missing status becomes "not_started".
                    val parts = snapshot.documents.mapNotNull { doc ->
                        try {
                            PrintingPart(
                                id = doc.id,
                                name = doc.getString("name") ?: "",
                                printer = doc.getString("printer") ?: "",
                                status = doc.getString("status") ?: "not_started",
                                designed_weight_g = doc.getDoubleSafe("designed_weight_g"),
                                actual_weight_g = doc.getDoubleSafe("actual_weight_g"),
                                print_time_hours = doc.getDoubleSafe("print_time_hours"),
                                cg_x_mm = doc.getDoubleSafe("cg_x_mm"),
                                cg_y_mm = doc.getDoubleSafe("cg_y_mm"),
                                cg_z_mm = doc.getDoubleSafe("cg_z_mm")
                            )
                        } catch (e: Exception) {
                            Log.e("PrintingRepository", "Error parsing printing part document", e)
                            null
                        }
                    }
                    _printingParts.value = parts
                }
            }

        // Configuration Listener
        configListener?.remove()
        // The config lives in a single document, config/printing_cg.
        configListener = firestore.collection("config").document("printing_cg")
            .addSnapshotListener { doc, error ->
                if (error != null) {
                    Log.e("PrintingRepository", "Snapshot config listener failed", error)
                    return@addSnapshotListener
                }
                try {
                    // If the document does not exist the flow keeps its current value instead of
                    // resetting.
                    if (doc != null && doc.exists()) {
                        // A missing reference name falls back to "Wing Main Spar"; missing targets
                        // read as 0.0 through getDoubleSafe.
                        val config = PrintingCGConfig(
                            reference_point_name = doc.getString("reference_point_name") ?: "Wing Main Spar",
                            target_cg_x_mm = doc.getDoubleSafe("target_cg_x_mm"),
                            target_cg_y_mm = doc.getDoubleSafe("target_cg_y_mm"),
                            target_cg_z_mm = doc.getDoubleSafe("target_cg_z_mm")
                        )
                        _cgConfig.value = config
                    }
                } catch (e: Exception) {
                    Log.e("PrintingRepository", "Error parsing printing CG config document", e)
                }
            }
    }

    /**
     * Runs synchronously on the caller's thread and loads only once; later mock writes keep the
     * flows current themselves.
     */
    private fun loadMockData() {
        // Load parts list
        val partsRaw = sharedPrefs.getString("parts_list", null)
        if (partsRaw != null) {
            try {
                _printingParts.value = json.decodeFromString(ListSerializer(PrintingPart.serializer()), partsRaw)
            } catch (e: Exception) {
                // Stored text that fails to decode is replaced on screen by fresh sample parts but
                // not saved, so the bad string stays until the next write overwrites it.
                _printingParts.value = getSeededMockParts()
            }
        } else {
            // On first run the samples are persisted immediately, because their ids are random and
            // would differ on every later load otherwise.
            val seeded = getSeededMockParts()
            _printingParts.value = seeded
            saveMockPartsToPrefs(seeded)
        }

        // Load config
        val configRaw = sharedPrefs.getString("cg_config", null)
        // With no stored config the flow keeps its current value; a decode failure resets it to
        // defaults.
        if (configRaw != null) {
            try {
                _cgConfig.value = json.decodeFromString(PrintingCGConfig.serializer(), configRaw)
            } catch (e: Exception) {
                _cgConfig.value = PrintingCGConfig()
            }
        }
    }

    /**
     * Builds five sample parts with new random ids on every call; parts not yet printed carry an
     * actual weight of 0.0.
     */
    private fun getSeededMockParts(): List<PrintingPart> {
        return listOf(
            PrintingPart(
                id = UUID.randomUUID().toString(),
                name = "Fuselage Nose Core",
                printer = "Prusa i3 MK3S+",
                status = "completed",
                designed_weight_g = 120.0,
                actual_weight_g = 122.5,
                print_time_hours = 8.5,
                cg_x_mm = 0.0,
                cg_y_mm = 0.0,
                cg_z_mm = 10.0
            ),
            PrintingPart(
                id = UUID.randomUUID().toString(),
                name = "Left Wing Rib Set",
                printer = "Ender 3 V2",
                status = "completed",
                designed_weight_g = 85.0,
                actual_weight_g = 84.2,
                print_time_hours = 5.0,
                cg_x_mm = -150.0,
                cg_y_mm = 20.0,
                cg_z_mm = 0.0
            ),
            PrintingPart(
                id = UUID.randomUUID().toString(),
                name = "Right Wing Rib Set",
                printer = "Ender 3 V2",
                status = "completed",
                designed_weight_g = 85.0,
                actual_weight_g = 84.8,
                print_time_hours = 5.0,
                cg_x_mm = 150.0,
                cg_y_mm = 20.0,
                cg_z_mm = 0.0
            ),
            PrintingPart(
                id = UUID.randomUUID().toString(),
                name = "Tail Boom Mounts",
                printer = "Bambu Lab X1C",
                status = "printing",
                designed_weight_g = 65.0,
                actual_weight_g = 0.0,
                print_time_hours = 4.0,
                cg_x_mm = 0.0,
                cg_y_mm = -200.0,
                cg_z_mm = 5.0
            ),
            PrintingPart(
                id = UUID.randomUUID().toString(),
                name = "Canopy Hatch cover",
                printer = "Bambu Lab X1C",
                status = "not_started",
                designed_weight_g = 45.0,
                actual_weight_g = 0.0,
                print_time_hours = 3.2,
                cg_x_mm = 0.0,
                cg_y_mm = -40.0,
                cg_z_mm = 12.0
            )
        )
    }

    /**
     * Rewrites the whole list each time; apply() persists asynchronously, after the flow has
     * already been updated by the caller.
     */
    private fun saveMockPartsToPrefs(parts: List<PrintingPart>) {
        sharedPrefs.edit().putString("parts_list", json.encodeToString(ListSerializer(PrintingPart.serializer()), parts)).apply()
    }

    private fun saveMockConfigToPrefs(config: PrintingCGConfig) {
        sharedPrefs.edit().putString("cg_config", json.encodeToString(PrintingCGConfig.serializer(), config)).apply()
    }

    /**
     * Returns a Result rather than throwing for Firestore failures.
     */
    override suspend fun addPart(
        name: String,
        printer: String,
        status: String,
        designedWeight: Double,
        actualWeight: Double,
        printTime: Double,
        cgX: Double,
        cgY: Double,
        cgZ: Double
    ): Result<Unit> {
        // Firestore assigns its own document id on add, and the listener later supplies it as
        // doc.id, so the id is generated only in mock mode.
        val newId = if (FirebaseService.isMockMode()) UUID.randomUUID().toString() else ""
        val part = PrintingPart(
            id = newId,
            name = name,
            printer = printer,
            status = status,
            designed_weight_g = designedWeight,
            actual_weight_g = actualWeight,
            print_time_hours = printTime,
            cg_x_mm = cgX,
            cg_y_mm = cgY,
            cg_z_mm = cgZ
        )

        if (FirebaseService.isMockMode()) {
            // Assigning a new list, rather than mutating the current one, is what makes the
            // StateFlow emit.
            val currentList = _printingParts.value.toMutableList()
            currentList.add(part)
            _printingParts.value = currentList
            saveMockPartsToPrefs(currentList)
            return Result.success(Unit)
        }

        return try {
            // A missing Firestore instance becomes a failure result instead of an exception.
            val firestore = FirebaseService.getFirestore() ?: return Result.failure(Exception("Firestore not initialized"))
            // The id is not written as a field; created_at uses the device clock and is not read
            // back by the listener.
            val data = mapOf(
                "name" to part.name,
                "printer" to part.printer,
                "status" to part.status,
                "designed_weight_g" to part.designed_weight_g,
                "actual_weight_g" to part.actual_weight_g,
                "print_time_hours" to part.print_time_hours,
                "cg_x_mm" to part.cg_x_mm,
                "cg_y_mm" to part.cg_y_mm,
                "cg_z_mm" to part.cg_z_mm,
                "created_at" to Timestamp.now()
            )
            // Suspends until the write completes; the flow is not touched here, and the new part
            // appears when the listener fires.
            firestore.collection("printing_parts").add(data).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * In mock mode value must be a String for name, printer and status and a Number for the other
     * fields, otherwise the cast throws out of the method; an unknown field or id leaves the list
     * unchanged but still rewrites the preferences and returns success.
     */
    override suspend fun updatePartField(id: String, field: String, value: Any): Result<Unit> {
        if (FirebaseService.isMockMode()) {
            val updated = _printingParts.value.map { part ->
                if (part.id == id) {
                    when (field) {
                        "name" -> part.copy(name = value as String)
                        "printer" -> part.copy(printer = value as String)
                        "status" -> part.copy(status = value as String)
                        "designed_weight_g" -> part.copy(designed_weight_g = (value as Number).toDouble())
                        "actual_weight_g" -> part.copy(actual_weight_g = (value as Number).toDouble())
                        "print_time_hours" -> part.copy(print_time_hours = (value as Number).toDouble())
                        "cg_x_mm" -> part.copy(cg_x_mm = (value as Number).toDouble())
                        "cg_y_mm" -> part.copy(cg_y_mm = (value as Number).toDouble())
                        "cg_z_mm" -> part.copy(cg_z_mm = (value as Number).toDouble())
                        else -> part
                    }
                } else part
            }
            _printingParts.value = updated
            saveMockPartsToPrefs(updated)
            return Result.success(Unit)
        }

        return try {
            val firestore = FirebaseService.getFirestore() ?: return Result.failure(Exception("Firestore not initialized"))
            // The field name and value go to Firestore unchanged, so the name must match a stored
            // key; updating a document that does not exist fails and comes back as a failure
            // result.
            firestore.collection("printing_parts").document(id).update(field, value).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * In mock mode an unknown id leaves the list as it is and still returns success.
     */
    override suspend fun deletePart(id: String): Result<Unit> {
        if (FirebaseService.isMockMode()) {
            val updated = _printingParts.value.filter { it.id != id }
            _printingParts.value = updated
            saveMockPartsToPrefs(updated)
            return Result.success(Unit)
        }

        return try {
            val firestore = FirebaseService.getFirestore() ?: return Result.failure(Exception("Firestore not initialized"))
            firestore.collection("printing_parts").document(id).delete().await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun saveCGConfig(config: PrintingCGConfig): Result<Unit> {
        if (FirebaseService.isMockMode()) {
            _cgConfig.value = config
            saveMockConfigToPrefs(config)
            return Result.success(Unit)
        }

        return try {
            val firestore = FirebaseService.getFirestore() ?: return Result.failure(Exception("Firestore not initialized"))
            // set replaces the whole document with the config object's properties.
            firestore.collection("config").document("printing_cg").set(config).await()
            // The flow changes only after the write succeeds; the config listener will also
            // deliver the same value.
            _cgConfig.value = config
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * In mock mode it waits 1000 ms and succeeds without sending anything.
     */
    override suspend fun triggerNotification(type: String): Result<Unit> = withContext(Dispatchers.IO) {
        if (FirebaseService.isMockMode()) {
            delay(1000)
            return@withContext Result.success(Unit)
        }

        var conn: HttpURLConnection? = null
        return@withContext try {
            val auth = FirebaseService.getAuth() ?: return@withContext Result.failure(Exception("Auth not initialized"))
            val user = auth.currentUser ?: return@withContext Result.failure(Exception("User not authenticated"))
            // Passing true forces a fresh token from the server instead of a cached one, so this
            // step needs network access.
            val tokenResult = user.getIdToken(true).await()
            val token = tokenResult.token ?: return@withContext Result.failure(Exception("Failed to get ID token"))

            val url = URL("https://print-alerts.example/api/printing/notify")
            conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("Authorization", "Bearer $token")
            // Enabling output is required to send a body; writing it makes the connection send the
            // request.
            conn.doOutput = true
            // JSONObject escapes the value so it cannot break the request body
            val postData = JSONObject().put("type", type).toString()
            // For type "x" the body is {"type":"x"}; use closes the stream once it is written.
            conn.outputStream.use { os ->
                os.write(postData.toByteArray(Charsets.UTF_8))
            }
            // Reading the response code completes the request and waits for the server's status.
            val responseCode = conn.responseCode
            // Any 2xx status counts as success, and the response body is not read.
            if (responseCode in 200..299) {
                Result.success(Unit)
            } else {
                // The error stream can be null, which gives an empty message; a 403 with body
                // "forbidden" yields "API Alert Failed: forbidden".
                val error = conn.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
                Result.failure(Exception("API Alert Failed: $error"))
            }
        } catch (e: Exception) {
            // Connection and I/O exceptions, as well as token failures, become failure results
            // instead of propagating.
            Result.failure(e)
        } finally {
            // Releases the socket and the unread response stream, whatever the outcome.
            conn?.disconnect()
        }
    }
}
