package com.example.flankeruav

import androidx.compose.runtime.Composable
import com.example.flankeruav.theme.FlankerUAVTheme

/**
 * The app root: the theme around the navigation host.
 */
@Composable
fun App() {
    FlankerUAVTheme {
        MainNavigation()
    }
}
