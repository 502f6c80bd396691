/*
 * Runs the app's repositories and main-screen view model against Firestore and FirebaseAuth, after
 * FirebaseService.initialize has been given a context whose resources answer google_app_id. The
 * Before method sets that context up and checks that mock mode is off, and the After method
 * initializes again with the plain application context. FirebaseFirestore and FirebaseAuth are
 * process-wide singletons here, so documents and sign-in state carry over between tests. For that
 * reason each test uses its own ids or names and picks its records with single. Most tests sign in
 * through signedIn first, because the repositories stamp the signed-in email on what they write.
 */
package com.example.flankeruav.data

import android.content.ContextWrapper
import android.content.res.Resources
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.example.flankeruav.ui.main.MainScreenViewModel
import com.example.flankeruav.ui.main.NextFlightTime
import com.google.firebase.FirebaseApp
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The repositories in Firebase mode, entered as the app does: FirebaseService.initialize with a
 * context whose google_app_id is a real (non-placeholder) id. Firestore and Auth are the stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class FirebaseModeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Login derives the uid from this email, so every test signs in as the same user, and the
     * email comes back as submittedBy and updatedBy.
     */
    private val email = "pilot@team.example"

    /** The app's context, except that its resources hold a google_app_id. */
    private val firebaseContext = object : ContextWrapper(app) {
        // Built from the app's own assets, display metrics and configuration, so every lookup
        // except the overridden ones answers as the app would.
        private val res = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            // Both overrides are needed: a lookup of google_app_id by name gives APP_ID_RES, and
            // only that id makes getString return APP_ID.
            override fun getIdentifier(name: String, defType: String?, defPackage: String?) =
                if (name == "google_app_id") APP_ID_RES else super.getIdentifier(name, defType, defPackage)

            override fun getString(id: Int) = if (id == APP_ID_RES) APP_ID else super.getString(id)
        }

        // Returns the same Resources object on every call.
        override fun getResources() = res
    }

    /**
     * getOrThrow makes a failed login throw here, so a test stops before it builds a repository
     * with nobody signed in.
     */
    private suspend fun signedIn() = DefaultAuthRepository().apply { login(email, "secret").getOrThrow() }

    @Before
    fun firebaseMode() {
        FirebaseService.initialize(firebaseContext)
        // Fails if the resource overrides did not reach FirebaseService.
        assertFalse(FirebaseService.isMockMode())
        assertEquals(APP_ID, FirebaseApp.getInstance().options.applicationId)
    }

    @After
    fun mockMode() = FirebaseService.initialize(app)

    @Test
    fun checklistSessionsAreReadBackNewestFirst() = runBlocking {
        val repo = DefaultChecklistRepository(app, signedIn())
        val first = ChecklistSessionData(checklistId = "gcs-pre-flight", checklistName = "GCS Pre-Flight Checklist", category = "PRE-FLIGHT",
            submittedBy = "", checkedItems = listOf("gcs-01"), totalItems = 16, completedItems = 1, completionPct = 0.0625f,
            allComplete = false, notes = "", clearForFlight = false)
        val second = first.copy(checklistId = "deployment", checklistName = "Field Deployment Checklist", category = "DEPLOYMENT",
            checkedItems = listOf("fd-01", "fd-03"), totalItems = 2, completedItems = 2, completionPct = 1f, allComplete = true,
            notes = "All packed", clearForFlight = true)
        val firstId = repo.submitSession(first).getOrThrow()
        // Keeps the two write times apart so the strict comparison below can hold; with equal
        // times the order check alone could still pass.
        Thread.sleep(5)
        val secondId = repo.submitSession(second).getOrThrow()

        val read = repo.getSubmittedSessions().getOrThrow()
        assertEquals(listOf(secondId, firstId), read.map { it.id })
        assertTrue(read[0].submittedAtMs > read[1].submittedAtMs)
        // submitted with submittedBy empty, the session comes back with the signed-in email, and
        // its time comes from the store.
        assertEquals(second.copy(id = secondId, submittedBy = email, submittedAtMs = read[0].submittedAtMs), read[0])
        assertEquals(first.copy(id = firstId, submittedBy = email, submittedAtMs = read[1].submittedAtMs), read[1])
    }

    @Test
    fun flightReportIsReadBackWithItsFields() = runBlocking {
        val repo = DefaultFlightLogRepository(app, signedIn())
        val report = FlightReportData(
            observer = "Ali Demir", dateMs = 1_700_000_000_000L, location = "North Field", operators = listOf("Ali Demir", "Can Ozturk"),
            flight_count = 2, weather = WeatherLog(wind_speed_ms = 3.5, wind_direction = "NE", temp_min_c = 18.0, temp_max_c = 24.5, humidity = "40%"),
            objective = "Tracking test", flight_modes_used = listOf("FBWA", "AUTO"), waypoints_used = true, drones = listOf(FlightDrone(2, "Falcon")),
            flights = listOf(IndividualFlightLog(flight_number = 2, drone_number = 2, takeoff_time = "10:05", duration_minutes = 14, total_weight_kg = 2.5,
                crashed = true, crash_description = "Wing clip", battery = BatteryLog(brand = "Molicel", voltage_before = 16.8, voltage_after = 15.1, charge_level_before_pct = 90))),
            total_flight_time_minutes = 14, max_altitude_m = 95.5, is_emergency = true, mission_success = false, checklist_ids = listOf("c-1"),
            submittedAtMs = 0
        )
        val id = repo.submitFlightReport(report).getOrThrow()

        // The store is shared between tests, so the report is picked out by its id rather than by
        // its position.
        val back = repo.getFlightReports().getOrThrow().single { it.id == id }
        assertEquals(report.copy(id = id, submittedBy = email, submittedAtMs = back.submittedAtMs), back)
        // It was submitted with submittedAtMs 0, so a positive value shows the time is set when
        // the report is written.
        assertTrue(back.submittedAtMs > 0)
    }

    @Test
    fun stockChangeOnStoredItemSetsNeedLevel() = runBlocking {
        val doc = FirebaseFirestore.getInstance().collection("inventory_items").document("fm-servo")
        // Written straight to the store, without the repository. The store keeps 10 as a Long and
        // 120.5 as a Double.
        doc.set(mapOf("product" to "Test Servo", "category" to "AVIONICS", "current_stock" to 10, "min_stock" to 4, "price_per_unit" to 120.5))
        val repo = DefaultInventoryRepository(app, signedIn())

        // With stock 4 and a minimum of 4, the read-back need level is expected to be CHECK.
        assertTrue(repo.updateStock("fm-servo", 4).isSuccess)
        val item = repo.getInventoryItems().getOrThrow().single { it.id == "fm-servo" }
        // 120.5 comes back from the Double as the Float 120.5f, which Float can hold exactly.
        assertEquals(listOf(4, 4, "CHECK", email, 120.5f), with(item) { listOf(currentStock, minStock, needLevel, updatedBy, pricePerUnit) })
        // The store returns tasks that are already complete, so result can be read without
        // waiting.
        val stored = doc.get().result
        assertEquals("CHECK", stored.getString("need_level"))
        // The store turns serverTimestamp markers into a Timestamp of the write time.
        assertTrue(stored.get("updated_at") is Timestamp)
        // update() never creates a document, so an unknown item fails.
        assertTrue(repo.updateStock("fm-missing", 1).isFailure)
    }

    @Test
    fun printingPartsAndCgConfigFollowTheStore() = runBlocking {
        val auth = signedIn()
        // loadData fills printingParts and cgConfig, so those reads need it to run first.
        val repo: PrintingRepository = DefaultPrintingRepository(app, auth).apply { loadData() }
        repo.addPart("FM Nose Cone", "Ender 3 V2", "printing", 40.0, 0.0, 2.5, 0.0, 120.0, 5.0).getOrThrow()
        val part = repo.printingParts.value.single { it.name == "FM Nose Cone" }
        assertEquals(PrintingPart(part.id, "FM Nose Cone", "Ender 3 V2", "printing", 40.0, 0.0, 2.5, 0.0, 120.0, 5.0), part)

        repo.updatePartField(part.id, "status", "completed").getOrThrow()
        // The Int 42 is stored as a Long and read back as the Double 42.0 in actual_weight_g.
        repo.updatePartField(part.id, "actual_weight_g", 42).getOrThrow()
        assertEquals(part.copy(status = "completed", actual_weight_g = 42.0), repo.printingParts.value.single { it.id == part.id })

        repo.deletePart(part.id).getOrThrow()
        assertTrue(repo.printingParts.value.none { it.id == part.id })

        val config = PrintingCGConfig("Nose Bulkhead", 12.5, -3.0, 7.25)
        repo.saveCGConfig(config).getOrThrow()
        // A second repository reads the config back from the store.
        assertEquals(config, DefaultPrintingRepository(app, auth).apply { loadData() }.cgConfig.value)
    }

    @Test
    fun missionCountdownFollowsTheStoreUntilItsViewModelIsCleared() {
        // The view model is created before this document is written. The store calls its listeners
        // synchronously on each write, so the value can be checked right after set.
        val mission = FirebaseFirestore.getInstance().collection("config").document("mission")
        val store = ViewModelStore()
        val vm = ViewModelProvider.create(store, viewModelFactory { initializer { MainScreenViewModel(app, DefaultAuthRepository()) } })[MainScreenViewModel::class]
        mission.set(mapOf("next_flight_day" to Timestamp(1_900_000_000, 0), "mission_title" to "Night Survey"))
        // Timestamp(1_900_000_000, 0) in seconds is 1_900_000_000_000 in milliseconds.
        val shown = NextFlightTime(1_900_000_000_000L, "Night Survey")
        assertEquals(shown, vm.nextFlightTime.value)

        // Clearing the store clears the view model, so the later write is expected to leave
        // nextFlightTime as it was.
        store.clear()
        mission.set(mapOf("next_flight_day" to Timestamp(1_900_086_400, 0), "mission_title" to "Moved"))
        assertEquals(shown, vm.nextFlightTime.value)
    }

    @Test
    fun signInAndSignOutGoThroughFirebaseAuth() = runBlocking {
        val auth = DefaultAuthRepository()
        // A blank password is rejected, so this login fails and signs nobody in.
        assertTrue(auth.login(email, "").isFailure)
        val profile = auth.login(email, "secret").getOrThrow()
        val user = FirebaseAuth.getInstance().currentUser!!
        assertEquals(UserProfile(user.uid, email, "pilot", "engineer"), profile)
        // A new repository starts with the user FirebaseAuth already has.
        assertEquals(profile, DefaultAuthRepository().currentUser.value)
        // Nothing is sent; the call only has to report success.
        assertTrue(auth.sendPasswordResetEmail(email).isSuccess)

        auth.logout().getOrThrow()
        assertNull(auth.currentUser.value)
        // Logout signs FirebaseAuth out as well, so later tests start with no current user.
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    private companion object {
        /**
         * Used only by the two resource overrides, which tie the name google_app_id to this id and
         * this id to APP_ID.
         */
        const val APP_ID_RES = 0x7f0effff
        const val APP_ID = "1:123456789:android:abcdef"
    }
}
