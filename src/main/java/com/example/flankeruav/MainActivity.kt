/*
 * Launch activity: it initializes FirebaseService, asks for location access if fine location is
 * missing, then hosts the App composable edge-to-edge.
 */
package com.example.flankeruav

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.example.flankeruav.data.FirebaseService

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and before setContent, so App() first composes only after
        // this call returns.
        FirebaseService.initialize(applicationContext)
        super.onCreate(savedInstanceState)

        // Only fine location is checked, so a user holding just coarse access is still prompted;
        // the request is asynchronous and the UI is set regardless of the answer.
        if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            ), 1001)
        }

        enableEdgeToEdge()
        setContent {
            App()
        }
    }
}
