package com.example.flankeruav.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Monospace style with a line height 6 sp above the font size.
 */
private fun mono(size: Int, weight: FontWeight = FontWeight.Normal, spacing: Float = 0.5f) = TextStyle(
    fontFamily = FontFamily.Monospace,
    fontWeight = weight,
    fontSize = size.sp,
    lineHeight = (size + 6).sp,
    letterSpacing = spacing.sp
)

/**
 * Terminal-like monospace scale. Sizes sit below Material's defaults because monospace glyphs run
 * wider.
 */
val Typography = Typography(
    displayLarge = mono(28, FontWeight.Bold, 2f),
    displayMedium = mono(24, FontWeight.Bold, 1.5f),
    displaySmall = mono(22, FontWeight.Bold, 1f),
    headlineLarge = mono(20, FontWeight.Bold),
    headlineMedium = mono(18, FontWeight.Bold),
    headlineSmall = mono(16, FontWeight.Bold),
    titleLarge = mono(18, FontWeight.Bold, 1f),
    titleMedium = mono(15, FontWeight.Bold),
    titleSmall = mono(13, FontWeight.Bold),
    bodyLarge = mono(15),
    bodyMedium = mono(13),
    bodySmall = mono(12),
    labelLarge = mono(13, FontWeight.Medium, 1f),
    labelMedium = mono(12, FontWeight.Medium, 1f),
    labelSmall = mono(11, FontWeight.Medium, 1f)
)
