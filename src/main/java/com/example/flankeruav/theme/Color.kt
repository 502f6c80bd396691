/*
 * Defines the app's dark palette as top-level Color constants packed as 0xAARRGGBB. Later groups
 * reuse earlier colors, either by aliasing them or by copying them with a new alpha, so editing a
 * base color also shifts its status, gradient, input and scan-line variants.
 */
package com.example.flankeruav.theme

import androidx.compose.ui.graphics.Color

// ============================================================================
// CyberColor
// ============================================================================

// ── Backgrounds ──
val CyberBackground = Color(0xFF0B0E17)
val CyberSurface = Color(0xFF161B26)
val CyberSurfaceElevated = Color(0xFF1C2333)
val CyberPanelBorder = Color(0xFF222B3C)

// ── Primary (Laser Blue) ──
val CyberPrimary = Color(0xFF00C8FF)
val CyberSecondary = Color(0xFF0091EA)
val CyberTertiary = Color(0xFFFFAB00)
val CyberSuccess = Color(0xFF00E676)
val CyberError = Color(0xFFFF1744)

// ── Text ──
val CyberTextPrimary = Color(0xFFFFFFFF)
val CyberTextSecondary = Color(0xFF80DEEA)
val CyberTextMuted = Color(0xFF708090)

// ── Glow ──
val CyberGlowCyan = Color(0x4000C8FF)
/**
 * The leading 0x40 alpha byte is 64/255, about 25% opacity, so these glows tint whatever lies
 * beneath them.
 */
val CyberGlowGreen = Color(0x4000E676)
val CyberGlowRed = Color(0x40FF1744)
val CyberGlowAmber = Color(0x40FFAB00)

// ── Gradient ──
val CyberGradientStart = CyberBackground
val CyberGradientEnd = Color(0xFF111827)

// ── Card Gradient ──
val CyberCardGradientStart = Color(0xA6161B26)
/**
 * An alpha of 0xA6 (166/255, about 65%) keeps cards slightly see-through.
 */
val CyberCardGradientEnd = Color(0xA61A2236)

// ── Border ──
val CyberBorderGlass = Color(0x661E1E2E)

// ── Status ──
val StatusGo = CyberSuccess
/**
 * These alias the same Color values, so changing CyberSuccess also changes StatusGo.
 */
val StatusNoGo = CyberError
val StatusWarning = CyberTertiary
val StatusActive = CyberPrimary

// ── Input ──
val CyberInputBackground = Color(0xFF0F172A)
/**
 * copy replaces the opaque alpha, so the focused input is 50% and the unfocused one 30% of the
 * same hue.
 */
val CyberInputBackgroundFocused = CyberInputBackground.copy(alpha = 0.5f)
val CyberInputBackgroundUnfocused = CyberInputBackground.copy(alpha = 0.3f)

// ── Scan Line ──
val CyberScanLine = CyberPrimary.copy(alpha = 0.12f)
