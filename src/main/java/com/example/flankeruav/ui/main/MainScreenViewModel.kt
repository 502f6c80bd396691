/*
 * Gathers live telemetry and a mission countdown for the main screen and publishes them as
 * StateFlows. Rotation-vector events, GPS fixes and a one-second battery poll each merge only
 * their own fields into one shared TelemetryState through update and copy. When the sensor, a GPS
 * fix or Firestore is unavailable, random-walk or fixed mock values stand in. A Firestore document
 * supplies the next flight time, and a per-second ticker turns it into the countdown. Listeners
 * registered in init are removed in onCleared, and the endless loops end with viewModelScope.
 */
package com.example.flankeruav.ui.main

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.flankeruav.data.AuthRepository
import com.example.flankeruav.data.FirebaseService
import com.example.flankeruav.data.UserProfile
import com.google.firebase.firestore.ListenerRegistration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.random.Random

class MainScreenViewModel(
    private val context: Context,
    private val authRepository: AuthRepository
) : ViewModel(), SensorEventListener, LocationListener {

    /**
     * Exposes the repository's flow as it is, without copying or transforming it.
     */
    val currentUser: StateFlow<UserProfile?> = authRepository.currentUser

    private val _telemetry = MutableStateFlow(TelemetryState())
    val telemetry: StateFlow<TelemetryState> = _telemetry.asStateFlow()

    private val _nextFlightTime = MutableStateFlow<NextFlightTime?>(null)
    val nextFlightTime: StateFlow<NextFlightTime?> = _nextFlightTime.asStateFlow()

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var missionListener: ListenerRegistration? = null

    /**
     * Recomputes the countdown on every tick and on every change of nextFlightTime.
     * WhileSubscribed(5000) stops the ticker five seconds after the last collector leaves. The
     * value is null while no flight time is known.
     */
    val timeRemaining: StateFlow<TimeLeft?> = nextFlightTime
        .combine(flowOfSeconds()) { nft, _ ->
            if (nft == null) null
            else {
                // For example, a diff of 90,061,000 ms gives 1 day, 25 % 24 = 1 hour, 1501 % 60 =
                // 1 minute and 90061 % 60 = 1 second.
                val diff = nft.dateMillis - System.currentTimeMillis()
                // A flight time that is now or already past gives all zeros with the flag set to
                // true, rather than negative parts.
                if (diff <= 0) TimeLeft(0L, 0L, 0L, 0L, true)
                else {
                    val days    = diff / (1000L * 60 * 60 * 24)
                    val hours   = (diff / (1000L * 60 * 60)) % 24
                    val minutes = (diff / (1000L * 60)) % 60
                    val seconds = (diff / 1000L) % 60

                    TimeLeft(days, hours, minutes, seconds, false)
                }
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    init {
        // 1. Rotation vector sensor
        val rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        // When the device has no rotation sensor, onSensorChanged never fires, so the simulator
        // below is the only thing that writes roll, pitch and yaw.
        if (rotationSensor != null) {
            sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_UI)
        } else {
            // Fallback simulator when Rotation Vector sensor is not available on device
            viewModelScope.launch {
                while (true) {
                    delay(500)
                    // Each half-second step nudges roll by up to ±1 within ±15 and pitch by up to
                    // ±0.5 within -5 to 10. Yaw moves by up to ±0.2, and adding 360 before % 360
                    // keeps it non-negative, so -0.1 becomes 359.9.
                    _telemetry.update { it.copy(
                        roll = (it.roll + Random.nextFloat() * 2f - 1f).coerceIn(-15f, 15f),
                        pitch = (it.pitch + Random.nextFloat() * 1f - 0.5f).coerceIn(-5f, 10f),
                        yaw = (it.yaw + Random.nextFloat() * 0.4f - 0.2f + 360f) % 360f
                    ) }
                }
            }
        }

        // 2. Native GPS LocationListener
        try {
            if (context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    1000L, // update rate 1Hz
                    1f, // min dist 1m
                    this
                )

                // Try getting the last known fix
                val lastLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                // Pushes a cached fix through the same path as live updates. Even a stale fix
                // therefore marks the GPS status as 3D FIX at once.
                lastLoc?.let { onLocationChanged(it) }
            }
        } catch (e: SecurityException) {
            // Location setup is skipped, so altitude and speed stay on the mock path below.
            Log.w("MainScreenViewModel", "Location permission not granted or check threw error: ${e.message}")
        }

        // 3. Battery Polling (every 1 sec)
        viewModelScope.launch {
            while (true) {
                val level = getBatteryPercentage(context)
                // The mock altitude and speed apply only while gpsStatus equals NO GPS FIX.
                // Because onLocationChanged sets the status to 3D FIX and nothing here resets it,
                // the first real fix ends the simulation for good.
                _telemetry.update { it.copy(
                    batteryPct = level,
                    altitude = if (it.gpsStatus == "NO GPS FIX") {
                        // Mock simulated flight altitude when no real GPS fix is acquired
                        (it.altitude + Random.nextFloat() * 0.8f - 0.4f).coerceIn(110f, 130f)
                    } else it.altitude,
                    speed = if (it.gpsStatus == "NO GPS FIX") {
                        // Mock simulated speed
                        (it.speed + Random.nextFloat() * 0.6f - 0.3f).coerceIn(20f, 30f)
                    } else it.speed
                ) }
                // The delay comes after the update, so the battery level is filled in immediately
                // on start.
                delay(1000)
            }
        }

        // 4. Firestore listener for Mission countdown clock
        val firestoreInstance = FirebaseService.getFirestore()
        // Without Firestore, a fixed mock flight four days ahead is set instead. It is computed
        // once, so the countdown still runs down from that moment.
        if (firestoreInstance != null) {
            // The registration is kept so onCleared can detach it. The callback replaces the whole
            // NextFlightTime on each snapshot.
            missionListener = firestoreInstance.collection("config")
                .document("mission")
                .addSnapshotListener { snapshot, error ->
                    if (error != null) {
                        Log.e("MainScreenViewModel", "Firestore countdown listener failed", error)
                        // On an error the previous flight time is left in place, not cleared.
                        return@addSnapshotListener
                    }
                    if (snapshot != null && snapshot.exists()) {
                        val timestamp = snapshot.getTimestamp("next_flight_day")
                        val title = snapshot.getString("mission_title") ?: "Upcoming Flight Day"
                        
                        if (timestamp != null) {
                            // Only whole seconds of the Timestamp are used, and the nanoseconds
                            // are dropped.
                            _nextFlightTime.value = NextFlightTime(
                                dateMillis = timestamp.seconds * 1000L,
                                title = title
                            )
                        } else {
                            // A document without the timestamp field clears the countdown, so
                            // timeRemaining becomes null.
                            _nextFlightTime.value = null
                        }
                    } else {
                        _nextFlightTime.value = null
                    }
                }
        } else {
            // Default test mission scheduled for 4 days + current time in case firebase is missing
            _nextFlightTime.value = NextFlightTime(
                dateMillis = System.currentTimeMillis() + 1000L * 60 * 60 * 24 * 4,
                title = "Autonomous Survey Test (MOCK)"
            )
        }
    }

    // Tick every second to keep the countdown display fresh
    private fun flowOfSeconds(): Flow<Long> = flow {
        // The flow is cold, so each collection starts its own loop. The emitted time is ignored by
        // combine and only acts as a trigger.
        while (true) {
            emit(System.currentTimeMillis())
            delay(1000)
        }
    }

    private fun getBatteryPercentage(context: Context): Int {
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything.
        val batteryStatus: Intent? = context.registerReceiver(null, ifilter)

        val level: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1

        return if (level >= 0 && scale > 0) {
            // For example, a level of 45 on a scale of 50 gives 90. Integer division truncates the
            // result.
            level * 100 / scale
        } else 98 // safe fallback
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_ROTATION_VECTOR) {
            val rotationMatrix = FloatArray(9)
            // getOrientation yields azimuth, pitch and roll in radians, in that order, which is
            // why index 0 is yaw.
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)

            val orientationAngles = FloatArray(3)
            SensorManager.getOrientation(rotationMatrix, orientationAngles)

            // Convert radians to degrees
            val yaw = Math.toDegrees(orientationAngles[0].toDouble()).toFloat()
            val pitch = Math.toDegrees(orientationAngles[1].toDouble()).toFloat()
            val roll = Math.toDegrees(orientationAngles[2].toDouble()).toFloat()

            _telemetry.update {
                // This overwrites whatever the fallback simulator wrote, and it sets status to
                // READY only once real sensor data has arrived.
                it.copy(
                    yaw = (yaw + 360) % 360,
                    pitch = pitch,
                    roll = roll,
                    status = "READY"
                )
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    /**
     * Altitude and speed are taken directly from the fix, in metres and metres per second as
     * Location reports them.
     */
    override fun onLocationChanged(location: Location) {
        _telemetry.update {
            it.copy(
                altitude = location.altitude.toFloat(),
                speed = location.speed,
                gpsStatus = "3D FIX"
            )
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    override fun onProviderEnabled(provider: String) {}
    override fun onProviderDisabled(provider: String) {}

    /**
     * Stops the sensor, GPS and Firestore callbacks registered in init from reaching a cleared
     * ViewModel.
     */
    override fun onCleared() {
        super.onCleared()
        sensorManager.unregisterListener(this)
        locationManager.removeUpdates(this)
        // missionListener stays null when Firestore was missing, so the call is skipped in that
        // case.
        missionListener?.remove()
    }

    fun logout() {
        viewModelScope.launch {
            // Runs in viewModelScope, so the call is cancelled if the ViewModel is cleared before
            // it finishes.
            authRepository.logout()
        }
    }
}
