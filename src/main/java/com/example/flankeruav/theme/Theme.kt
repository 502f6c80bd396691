/*
 * Builds one dark Material 3 color scheme and a shape scale from the Cyber palette. It then wraps
 * content in MaterialTheme with them and the Typography value, so descendants read colors, shapes
 * and text styles through MaterialTheme rather than the constants directly.
 */
package com.example.flankeruav.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// ============================================================================
// FlankerUAV Cyberpunk Theme
// ============================================================================
// Dark-only theme with neon accents.
// ============================================================================

private val CyberColorScheme = darkColorScheme(
    primary = CyberPrimary,
    onPrimary = Color.Black,
    secondary = CyberSecondary,
    onSecondary = Color.White,
    tertiary = CyberTertiary,
    onTertiary = Color.Black,
    background = CyberBackground,
    onBackground = CyberTextPrimary,
    surface = CyberSurface,
    onSurface = CyberTextPrimary,
    surfaceVariant = CyberSurfaceElevated,
    onSurfaceVariant = CyberTextSecondary,
    error = CyberError,
    onError = Color.White,
    outline = CyberPanelBorder,
    outlineVariant = CyberPanelBorder.copy(alpha = 0.5f)
)

/**
 * Radii rise 2, 4, 8, 12 and 16 dp; Material components pick their own size class, so changing one
 * radius restyles every component using it.
 */
private val CyberShapes = Shapes(
    extraSmall = RoundedCornerShape(2.dp),
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(8.dp),
    large = RoundedCornerShape(12.dp),
    extraLarge = RoundedCornerShape(16.dp)
)

/**
 * There is no darkTheme parameter, so every call applies the same dark palette whatever the system
 * setting.
 */
@Composable
fun FlankerUAVTheme(
    content: @Composable () -> Unit
) {
    // Nested composables resolve roles here, e.g. MaterialTheme.colorScheme.primary yields
    // CyberPrimary and outlineVariant yields the panel border at half alpha.
    MaterialTheme(
        colorScheme = CyberColorScheme,
        shapes = CyberShapes,
        typography = Typography,
        content = content
    )
}
