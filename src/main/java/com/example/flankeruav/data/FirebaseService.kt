/*
 * Decides at startup whether the app uses real Firebase or runs in mock mode, and hands out Auth
 * and Firestore instances to match. initialize reads the google_app_id string resource; a missing
 * resource, an id matching the placeholder pattern, or a failed FirebaseApp initialization all
 * leave mock mode on. getAuth and getFirestore return null while mock mode is on, so initialize
 * must succeed before either can return a real instance.
 */
package com.example.flankeruav.data

import android.content.Context
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Singleton wrapper for Firebase initialization.
 * Guards if Firebase credentials (API Key / App ID) in google-services.json are placeholders.
 */
object FirebaseService {
    private const val TAG = "FirebaseService"

    // Placeholder Firebase credentials
    const val PROJECT_ID = "dummy-project-id"
    const val API_KEY = "dummy-api-key"
    const val APP_ID = "dummy-app-id"
    const val STORAGE_BUCKET = "dummy-bucket"
    const val MESSAGING_SENDER_ID = "dummy-sender"

    /**
     * Starts true, so every getter returns null until initialize succeeds.
     */
    private var isMockMode = true

    fun isMockMode(): Boolean = isMockMode

    fun initialize(context: Context) {
        // Check string resources for the google_app_id used in google-services.json
        val resId = context.resources.getIdentifier("google_app_id", "string", context.packageName)
        // getIdentifier yields 0 when no such resource exists, which skips straight to mock mode.
        if (resId != 0) {
            val appId = context.resources.getString(resId)
            if (appId.contains("0000000000000000000000")) {
                Log.w(TAG, "google-services.json contains dummy configuration. Running in Mock Mode.")
                isMockMode = true
                return
            }
            try {
                // Skips initializeApp when an app already exists, so repeated calls reuse that app
                // yet still clear mock mode.
                if (FirebaseApp.getApps(context).isEmpty()) {
                    FirebaseApp.initializeApp(context)
                    Log.i(TAG, "Firebase successfully initialized via google-services.json.")
                }
                isMockMode = false
                return
            } catch (e: Exception) {
                Log.e(TAG, "Failed to initialize Firebase via google-services.json resources, checking credentials", e)
            }
        }

        // Fall back to mock mode when no usable configuration was found
        Log.w(TAG, "Firebase credentials are dummy keys. Running in Mock Mode.")
        isMockMode = true
    }

    fun getAuth(): FirebaseAuth? {
        if (isMockMode) return null
        return FirebaseAuth.getInstance()
    }

    fun getFirestore(): FirebaseFirestore? {
        if (isMockMode) return null
        return FirebaseFirestore.getInstance()
    }
}
