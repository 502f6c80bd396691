/*
 * Supplies four fixed checklist templates and saves and loads submitted checklist sessions,
 * choosing storage on every call from FirebaseService.isMockMode(). In mock mode all sessions live
 * as one JSON array under the "sessions" key in a private SharedPreferences file, and each submit
 * reads the whole array, prepends the new session and writes it all back. Otherwise sessions are
 * documents in the Firestore collection "checklist_sessions", written with snake_case field names
 * that getSubmittedSessions maps back onto ChecklistSessionData properties, so both methods must
 * agree on those names. Submission always overwrites the operator and timestamp with the signed-in
 * user's email and the current time.
 */
package com.example.flankeruav.data

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.Query
import java.util.UUID
import kotlinx.coroutines.tasks.await
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Implements ChecklistRepository. The context is used only to open the preferences file, and
 * authRepository only to read the current user's email when a session is submitted.
 */
class DefaultChecklistRepository(
    private val context: Context,
    private val authRepository: AuthRepository
) : ChecklistRepository {

    /**
     * Opened once per repository instance in MODE_PRIVATE. It is read and written only on the
     * mock-mode paths, and only under the "sessions" key, whose value is a JSON array of
     * ChecklistSessionData.
     */
    private val sharedPrefs: SharedPreferences =
        context.getSharedPreferences("mock_checklists", Context.MODE_PRIVATE)

    /**
     * Built once when the repository is constructed and never modified. It holds four templates,
     * and each item id is unique within its template through its prefix and two-digit number. The
     * isMandatory flag is carried on each item as given, and nothing in this class reads it.
     */
    private val templates: List<ChecklistTemplate> = listOf(
            ChecklistTemplate(
                id = "gcs-pre-flight",
                name = "GCS Pre-Flight Checklist",
                category = "PRE-FLIGHT",
                items = listOf(
                    ChecklistItem(id = "gcs-01", label = "Power & System: Check main and RC battery voltage levels.", isMandatory = true),
                    ChecklistItem(id = "gcs-02", label = "Power & System: Verify stable telemetry link and Jury server connection.", isMandatory = true),
                    ChecklistItem(id = "gcs-03", label = "Power & System: Confirm RC modes are correctly assigned and functional (e.g., Manual, Stabilize, RTL).", isMandatory = true),
                    ChecklistItem(id = "gcs-04", label = "Power & System: Ensure system is Disarmed when not actively flying or testing.", isMandatory = true),
                    ChecklistItem(id = "gcs-05", label = "Sensors & Calibration: Confirm IMU/accelerometer calibrations are complete and recent.", isMandatory = true),
                    ChecklistItem(id = "gcs-06", label = "Sensors & Calibration: Check for good compass health and minimal interference.", isMandatory = true),
                    ChecklistItem(id = "gcs-07", label = "Sensors & Calibration: Verify Airspeed sensor is calibrated and providing plausible readings.", isMandatory = true),
                    ChecklistItem(id = "gcs-08", label = "Sensors & Calibration: Test servo or motor control authority and direction.", isMandatory = true),
                    ChecklistItem(id = "gcs-09", label = "Failsafes & Boundaries: Home point is set correctly (not default/old location).", isMandatory = true),
                    ChecklistItem(id = "gcs-10", label = "Failsafes & Boundaries: Virtual fence is enabled and set to correct mission boundaries.", isMandatory = true),
                    ChecklistItem(id = "gcs-11", label = "Failsafes & Boundaries: Verify Battery Failsafe (Push warning), RC Loss Action (RTL), and RTL Altitude are correctly configured.", isMandatory = true),
                    ChecklistItem(id = "gcs-12", label = "Mission & Software: Set and review the mission plan.", isMandatory = true),
                    ChecklistItem(id = "gcs-13", label = "Mission & Software: Confirm the initial target waypoint is correct (not set to Home).", isMandatory = true),
                    ChecklistItem(id = "gcs-14", label = "Mission & Software: Confirm required ROS2 nodes are running: `mavros`, `camera_node`, `vision_processing_node`.", isMandatory = true),
                    ChecklistItem(id = "gcs-15", label = "Mission & Software: Jury server connection", isMandatory = false),
                    ChecklistItem(id = "gcs-16", label = "Mission & Software: Check pitch and roll limit degrees", isMandatory = true),
                )
            ),
            ChecklistTemplate(
                id = "uav-pre-flight",
                name = "UAV Pre-Flight Checklist",
                category = "PRE-FLIGHT",
                items = listOf(
                    ChecklistItem(id = "uav-01", label = "MECH: Flight Controller (Pixhawk Mounting) - Arrow points exactly to nose. (Ref: Flight Controller)", isMandatory = true),
                    ChecklistItem(id = "uav-02", label = "MECH: FC SD card (Pixhawk memory) - Inserted. (Ref: Flight Controller)", isMandatory = true),
                    ChecklistItem(id = "uav-03", label = "POWER: Battery (Battery Voltage) - Cell variance < 0.05V. Total > 16.7V (4S). Li-ion (Ref: Power Specs)", isMandatory = true),
                    ChecklistItem(id = "uav-04", label = "POWER: ESCs (Startup Sync) - Plug Li-ion. Listen: Two distinct synchronized startup tones. (Ref: ESC Manual)", isMandatory = true),
                    ChecklistItem(id = "uav-05", label = "POWER: Servo power (UBEC Voltage) - Measure Servo Rail voltage: 4.9V - 5.3V. connect to pix (Ref: Avionics)", isMandatory = true),
                    ChecklistItem(id = "uav-06", label = "LOGIC: Comms (Telemetry Link) - Connects to Mission Planner. (Ref: GCS)", isMandatory = true),
                    ChecklistItem(id = "uav-07", label = "LOGIC: Sensors (Artificial Horizon) - Pitch/Roll plane; Horizon moves correctly in GCS. (Ref: GCS)", isMandatory = true),
                    ChecklistItem(id = "uav-08", label = "LOGIC: GPS (M8N Lock) - 3D Fix | HDOP < 1.5 | Satellites > 10. (Ref: GPS Specs)", isMandatory = true),
                    ChecklistItem(id = "uav-09", label = "LOGIC: Safety (Geofence) - Parameters set. (Ref: GCS)", isMandatory = true),
                    ChecklistItem(id = "uav-10", label = "ACTUATION: Servos (Manual Control) - Elevators Flaps Ailerons Rudder ALL move freely. Flaps/Elevators move together with same angle. (Ref: Actuators)", isMandatory = true),
                    ChecklistItem(id = "uav-11", label = "ACTUATION: Flight Controller (Stabilization (FBWA)) - Pitch Nose Down -> Elevator moves UP (Correction) etc. (Ref: Autopilot)", isMandatory = true),
                    ChecklistItem(id = "uav-12", label = "ACTUATION: Servos (Digital Noise) - Emax ES09MD: should not jitter/scream at idle should move freely. (Ref: Actuators)", isMandatory = true)
                    ),
                ),

            ChecklistTemplate(
                id = "pre-field",
                name = "Pre-Field Checklist",
                category = "PRE-FIELD TEST",
                items = listOf(
                    ChecklistItem(id = "pf-01", label = "LAB / Simulation - SITL Verification: Mission logic and tracking algorithms verified in Gazebo/AirSim before field deployment (Rationale: Catch code flaws before flight)", isMandatory = false),
                    ChecklistItem(id = "pf-02", label = "MECH / Airframe - Structural Integrity: Frame arms rigid. No delamination on carbon fiber. No play in folding joints. (Rationale: Prevent mid-air structural failure)", isMandatory = false),
                    ChecklistItem(id = "pf-03", label = "MECH / Airframe - Hatch Latch Mechanism: CRITICAL: Verify reliability of latch-lock mechanism; apply secondary safety tape over avionics/battery bays to counter E1.1 aerodynamic forces. (Rationale: Prevent hatch delamination/loss)", isMandatory = true),
                    ChecklistItem(id = "pf-04", label = "MECH / Wings - Wing Screws: Main wing retention bolts tightened to spec. Safety clips/tape applied if using snap-locks. (Rationale: Prevent wing detachment)", isMandatory = false),
                    ChecklistItem(id = "pf-05", label = "MECH / Wings - Main Wing Carbon Tube: CRITICAL: Verify main wing carbon tube is perfectly centered and locked with zero lateral play to resolve E1.1 tube shifting issue. (Rationale: Maintain aerodynamic symmetry and CG)", isMandatory = true),
                    ChecklistItem(id = "pf-06", label = "MECH / Propulsion - Motor Mounts: CRITICAL: Motor mounts level and tight. No rotational play on the boom. Threadlocker verified on all metal screws. (Rationale: Prevent thrust vector misalignment)", isMandatory = true),
                    ChecklistItem(id = "pf-07", label = "MECH / Control - Control Horns & Marking: Horns firmly screwed to surfaces (backplate secure). Control horn locations clearly marked on parts per E1.2 specification. (Rationale: Ensure linear control authority)", isMandatory = false),
                    ChecklistItem(id = "pf-08", label = "MECH / Control - Pushrods Alignment: CRITICAL: Check pushrods are straight and rigid with no flexing or misalignment induced during transport. (Rationale: Eliminate control surface slop/unwanted movement)", isMandatory = true),
                    ChecklistItem(id = "pf-09", label = "MECH / Control - Servo Bays & Clearances: Servos tightly screwed into bays. Ensure zero wiggle. Verify servo arms have full travel clearance without interfering with bays. (Rationale: Prevent servo binding or high-current stall)", isMandatory = false),
                    ChecklistItem(id = "pf-10", label = "MECH / Control - Servo Cable Channels: Verify servo cables are routed smoothly through channels without pinching or physical strain. (Rationale: Prevent intermittent short circuits)", isMandatory = false),
                    ChecklistItem(id = "pf-11", label = "MECH / Payload - Internals Check: The Shake Test: Shake fuselage gently—NO sound of shifting components or loose batteries allowed. (Rationale: Maintain CG and prevent component damage)", isMandatory = false),
                    ChecklistItem(id = "pf-12", label = "MECH / Camera/LiDAR - Global Shutter Camera & LiDAR: Global Shutter Camera and LiDAR/Optical Flow mounts rigid. Lenses clean. (Rationale: Ensure accurate YOLO26 tracking and landing altitude)", isMandatory = false),
                    ChecklistItem(id = "pf-13", label = "MECH / Balance - CG Checking: CRITICAL: Lift at Center of Gravity marks. Aircraft balances level or slightly nose-heavy (never tail-heavy). (Rationale: Ensure pitch stability)", isMandatory = true),
                    ChecklistItem(id = "pf-14", label = "MECH / Props - Prop Inspection: (DO NOT MOUNT YET) Inspect blades for stress marks cracks or chips. Hub threads clean. (Rationale: Prevent prop explosion)", isMandatory = false),
                    ChecklistItem(id = "pf-15", label = "AVIONICS / Power - Voltage Check: Main Li-ion > 4.15V/cell. RC Battery > 7.4V. Telemetry/GCS Battery > 50%. (Rationale: Avoid brownouts or sudden power loss)", isMandatory = false),
                    ChecklistItem(id = "pf-16", label = "AVIONICS / Power - ESC & BEC Isolation: CRITICAL: Verify oversized 60A ESCs are properly ventilated. Ensure unnecessary internal BEC is safely isolated/disabled to prevent electrical noise. (Rationale: Mitigate EMI on Pixhawk power rail)", isMandatory = true),
                    ChecklistItem(id = "pf-17", label = "AVIONICS / FC - Mounting: Pixhawk/Cube arrow aligned with nose. Dampening foam intact (not compressed). (Rationale: Prevent EKF attitude estimation drift)", isMandatory = false),
                    ChecklistItem(id = "pf-18", label = "AVIONICS / Comms - Telemetry Link: SiK Radio/ELRS Link Quality > 90%. Ground station receiving heartbeat. (Rationale: Ensure uninterrupted telemetry stream)", isMandatory = false),
                    ChecklistItem(id = "pf-19", label = "AVIONICS / Sensors - Calibration: Accelerometer level. Compass interference < 15%. LiDAR reading accurate altitude. (Rationale: Ensure proper navigation metrics)", isMandatory = false),
                    ChecklistItem(id = "pf-20", label = "SOFTWARE / Jetson - Node Status: ROS 2 Humble running. ros2 node list confirms camera mavros and vision nodes active. (Rationale: Verify software stack readiness)", isMandatory = false),
                    ChecklistItem(id = "pf-21", label = "SOFTWARE / AI - Inference: YOLO26 / IMM Tracking outputting bounding boxes on GCS stream smoothly. (Rationale: Ensure autonomous lock-on functionality)", isMandatory = false),
                    ChecklistItem(id = "pf-22", label = "SOFTWARE / Safety - Geofence: CRITICAL: Geofence parameters uploaded to Flight Controller. Action set to RTL or Brake. (Rationale: Compliance with TEKNOFEST and SHY-IHA regulations)", isMandatory = true),
                    ChecklistItem(id = "pf-23", label = "SOFTWARE / Mission - Waypoints: Mission loaded. Verify Home is updated to current field location. Intercept logic standby. (Rationale: Ensure accurate autonomous path navigation)", isMandatory = false),
                    ChecklistItem(id = "pf-24", label = "FLIGHT / Control - Surface Direction: MANUAL: Sticks move surfaces correctly. STABILIZE: Gyro corrects against movement (Pitch nose down -> Elev up). (Rationale: Ensure correct control loop feedback orientation)", isMandatory = false),
                    ChecklistItem(id = "pf-25", label = "FLIGHT / Safety - Kill Switch: CRITICAL: Physical switch on transmitter immediately stops motors/triggers safety logic. (Rationale: Ultimate fail-safe operation)", isMandatory = true),
                    ChecklistItem(id = "pf-26", label = "FLIGHT / Propulsion - Prop Installation: Install props now. Verify CW/CCW rotation matches motor mapping. Tighten locking nuts. (Rationale: Ensure correct thrust direction)", isMandatory = false),
                )
            ),

    
            ChecklistTemplate(
                id = "deployment",
                name = "Field Deployment Checklist",
                category = "DEPLOYMENT",
                items = listOf(
                    ChecklistItem(id = "fd-01", label = "UAV: DragonFly Fuselage (1.0), DragonFly Wings (2.0), CF ∅ 8mm (solid) 100cm (1/uav), CF ∅ 8mm (solid) 50cm (1/uav)", isMandatory = true),
                    ChecklistItem(id = "fd-02", label = "Logistics: Water (1 Box), Snacks, Table (1.0), Chairs (4.0)", isMandatory = false),
                    ChecklistItem(id = "fd-03", label = "SAFETY: Fire Extinguisher (1.0), Goggles (1.0), Gloves (2.0), Garbage Bags (1.0), First Aid Kit", isMandatory = true),
                    ChecklistItem(id = "fd-04", label = "AVIONICS: Pixhawk Cube Orange+ FC (1.0), GPS Here4 Modules (2.0), Telemetry Radio (868MHz) (1.0), RC Transmitter (TX16S) (2.0), Servos (Emax ES09MD) (3/uav), Servo Extension Cables (3/uav), Y Splitter Cables (2/uav), UBEC 5V/12V (1/uav), LED Status Strips, MicroSD Cards (Spare) (1.0), Hobbywing Skywalker 60A ESC (2/uav)", isMandatory = true),
                    ChecklistItem(id = "fd-05", label = "POWER: Main Li-ion Battery 9900mah (2.0), RC Transmitter Battery (3.0), Testing/GCS Battery (1.0), LED Charging Cable (1.0), Balance Charger Adapter (1.0)", isMandatory = true),
                    ChecklistItem(id = "fd-06", label = "PROPULSION: Propellers (CW/CCW) (3/uav), Propeller Tight Screws/Nuts (1 set)", isMandatory = true),
                    ChecklistItem(id = "fd-07", label = "DIAGNOSTICS: Digital Multimeter (1.0), Servo Tester (1.0), Tachometer (1.0), Anemometer (1.0)", isMandatory = false),
                    ChecklistItem(id = "fd-08", label = "TOOLS: Screwdriver Box (1.0), Heavy Duty Screwdriver (1.0), Allen Key Set (1.0), English Wrenches (2.0), Wrench Extensions (4/7/10) (1.0), Pliers (Needle & Regular) (2.0), Wire Clipper (1.0), Wire Stripper (1.0), Scissors (1.0), Tweezers (1.0), Utility Cutter (2.0), Metal Files (2.0), Sandpaper (Grit 240/400) (2.0), Portable Soldering Iron (1.0), Soldering Iron + Flux (1.0)", isMandatory = true),
                    ChecklistItem(id = "fd-09", label = "ADHESIVES: Super Glue (Cyanoacrylate) (1.0), Duck Tape (2.0), Blenderm / Safety Tape (1.0), Velcro Straps (3 straps)", isMandatory = true),
                    ChecklistItem(id = "fd-10", label = "HARDWARE: Zip Ties (Assorted sizes) (1 bag), M3x30 Wing Screws (4.0), M3x10 Bay Screws (28.0), M3x15 Motor Mount Screws (8.0), M4x70 Main Motor Screws (2.0), M3 Stop Nuts (12.0), M4 Stop Nuts (2.0), M3 Threaded Inserts (28.0), M2.2x12 Horn Screws (21.0), Control Surface Horns (7.0), Servo Pushrod 15 cm (3.0), Servo Pushrod 20 cm (4.0)", isMandatory = true),
                    ChecklistItem(id = "fd-11", label = "SPARES: Airframe Fuselage Segments (1 set), Airframe Hatches (Battery/Av) (1 set), CF Rod (∅ 10mm outer) (2.0), CF Rod (∅ 6mm outer) (2.0), 3D Printed Self-Aligning Pins (1 bag)", isMandatory = false),
                )
            )
        )

    /**
     * Returns the same list instance on every call, with no copying. It does not depend on mock
     * mode, because templates are never stored in preferences or Firestore.
     */
    override fun getTemplates(): List<ChecklistTemplate> {
        return templates
    }

    /**
     * Both storage paths return sessions newest first. Every exception raised while reading or
     * mapping is caught and returned as Result.failure, so callers must check the Result rather
     * than rely on a throw.
     */
    override suspend fun getSubmittedSessions(): Result<List<ChecklistSessionData>> {
        if (FirebaseService.isMockMode()) {
            // When the key has never been written, the "[]" default decodes to an empty list, so a
            // fresh install yields an empty success rather than a failure. The second elvis only
            // satisfies getString's nullable return type.
            val sessionsJson = sharedPrefs.getString("sessions", "[]") ?: "[]"
            return try {
                // This uses the default Json configuration, so malformed text or a stored key that
                // ChecklistSessionData does not declare makes decoding throw, and the catch below
                // turns that into a failure.
                val list = Json.decodeFromString(ListSerializer(ChecklistSessionData.serializer()), sessionsJson)
                // Sorting here makes the order independent of how the array was stored. For
                // example, stored timestamps 100, 300 and 200 come back as 300, 200, 100. Sessions
                // with equal timestamps keep their stored order because the sort is stable.
                Result.success(list.sortedByDescending { it.submittedAtMs })
            } catch (e: Exception) {
                Result.failure(e)
            }
        } else {
            return try {
                // A null Firestore instance is turned into an exception inside the try, so it
                // surfaces as Result.failure like any other error instead of crashing the caller.
                val db = FirebaseService.getFirestore()
                    ?: throw IllegalStateException("Firestore not initialized")
                // Firestore sorts on the server by the stored "submitted_at" timestamp.
                // Firestore's orderBy also leaves out documents that lack that field, so only
                // documents carrying "submitted_at" are returned.
                val snap = db.collection("checklist_sessions")
                    .orderBy("submitted_at", Query.Direction.DESCENDING)
                    .get()
                    .await()
                // Each document is mapped defensively, so a missing or wrongly typed field falls
                // back to a default instead of throwing. A single malformed document therefore
                // does not fail the whole list.
                val list = snap.documents.map { doc ->
                    val d = doc.data ?: emptyMap<String, Any>()
                    // The id is the Firestore document id, not a stored field. Firestore returns
                    // whole numbers as Long and fractional numbers as Double, so the casts use
                    // those types. For example, a stored total_items of 16 becomes 16, and a
                    // completion_pct of 0.75 becomes 0.75f. If "submitted_at" cannot be read as a
                    // Timestamp (for example, a server timestamp still pending locally),
                    // submittedAtMs falls back to the current time. Each checked item is converted
                    // with toString.
                    ChecklistSessionData(
                        id = doc.id,
                        checklistId = d["checklist_id"]?.toString() ?: "",
                        checklistName = d["checklist_name"]?.toString() ?: "Checklist",
                        category = d["checklist_type"]?.toString() ?: "",
                        submittedBy = d["submitted_by"]?.toString() ?: "",
                        submittedAtMs = doc.getTimestamp("submitted_at")?.toDate()?.time ?: System.currentTimeMillis(),
                        checkedItems = (d["checked_items"] as? List<*>)?.map { it.toString() } ?: emptyList(),
                        totalItems = (d["total_items"] as? Long)?.toInt() ?: 0,
                        completedItems = (d["completed_items"] as? Long)?.toInt() ?: 0,
                        completionPct = (d["completion_pct"] as? Double)?.toFloat() ?: 0f,
                        allComplete = d["all_complete"] as? Boolean ?: false,
                        notes = d["notes"]?.toString() ?: "",
                        clearForFlight = d["clear_for_flight"] as? Boolean ?: false
                    )
                }
                // The list keeps the order returned by the query, so no client-side sort is needed
                // on this path.
                Result.success(list)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    override suspend fun submitSession(session: ChecklistSessionData): Result<String> {
        // A missing user or a user without an email both produce "Unknown Operator", so submission
        // never fails just because nobody is signed in.
        val currentUser = authRepository.currentUser.value
        val operatorName = currentUser?.email ?: "Unknown Operator"

        // The copy replaces whatever the caller put in submittedBy and submittedAtMs, so those two
        // fields in the argument are always ignored. The id is kept unless it is empty.
        val updatedSession = session.copy(
            id = session.id.ifEmpty { UUID.randomUUID().toString() },
            submittedBy = operatorName,
            submittedAtMs = System.currentTimeMillis()
        )

        // The mock path is a read-modify-write of the whole stored array and has no locking. Two
        // overlapping submits can each read the same list, and the later write then drops the
        // earlier session.
        return if (FirebaseService.isMockMode()) {
            // If reading fails (for example, the stored JSON does not decode), getOrNull gives
            // null and the list starts empty. The write below then replaces the stored array with
            // just this one session.
            val currentSessions = getSubmittedSessions().getOrNull()?.toMutableList() ?: mutableListOf()
            // Inserting at index 0 keeps the stored array newest first, although the read path
            // sorts again in any case.
            currentSessions.add(0, updatedSession)
            // encodeDefaults = true writes properties even when they equal their default values,
            // so every field is present in the stored JSON. apply() commits the write
            // asynchronously, and the in-memory preferences are updated immediately, so a read
            // that follows right away sees the new session.
            sharedPrefs.edit().putString("sessions", Json { encodeDefaults = true }.encodeToString(ListSerializer(ChecklistSessionData.serializer()), currentSessions)).apply()
            // The mock path returns success with the id assigned above, without waiting for the
            // asynchronous disk write to finish.
            Result.success(updatedSession.id)
        } else {
            try {
                // This handles a null Firestore instance the same way as getSubmittedSessions, so
                // it becomes Result.failure.
                val db = FirebaseService.getFirestore()
                    ?: throw IllegalStateException("Firestore not initialized")
                
                // These keys must match the names read back in getSubmittedSessions. Note that
                // "checklist_type" stores category. "submitted_at" takes the server's clock rather
                // than updatedSession.submittedAtMs, so the stored time can differ from the local
                // stamp. "session_date" is written here but is not read back by this class.
                val docData = hashMapOf(
                    "checklist_id" to updatedSession.checklistId,
                    "checklist_name" to updatedSession.checklistName,
                    "checklist_type" to updatedSession.category,
                    "submitted_by" to updatedSession.submittedBy,
                    "submitted_at" to FieldValue.serverTimestamp(),
                    "session_date" to FieldValue.serverTimestamp(),
                    "checked_items" to updatedSession.checkedItems,
                    "total_items" to updatedSession.totalItems,
                    "completed_items" to updatedSession.completedItems,
                    "completion_pct" to updatedSession.completionPct,
                    "all_complete" to updatedSession.allComplete,
                    "clear_for_flight" to updatedSession.clearForFlight,
                    "notes" to updatedSession.notes
                )
                
                // add() creates a document with a Firestore-generated id, and await suspends until
                // the returned Task completes. A failed write resumes with an exception, which the
                // catch turns into Result.failure.
                val docRef = db.collection("checklist_sessions").add(docData).await()
                // The returned id is the new document's id, which is the same value that
                // getSubmittedSessions later reports as the session id.
                Result.success(docRef.id)
            } catch (e: Exception) {
                // Any error from obtaining Firestore or from the write ends here, and nothing is
                // stored locally as a fallback.
                Result.failure(e)
            }
        }
    }
}
