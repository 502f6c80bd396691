/*
 * Collects shared padding, border, icon, button and top-bar sizes as dp values in one object, so
 * components read CyberDimens fields instead of literal numbers.
 */
package com.example.flankeruav.theme

import androidx.compose.ui.unit.dp

// ============================================================================
// Layout Dimensions
// ============================================================================
// Consistent sizing for cyberpunk UI components.
// ============================================================================

object CyberDimens {
    // Padding
    val paddingXs = 4.dp
    /**
     * The padding steps run 4, 8, 12, 16, 24 and 32 dp, each a multiple of 4.
     */
    val paddingSm = 8.dp
    val paddingMd = 12.dp
    val paddingLg = 16.dp
    val paddingXl = 24.dp
    val paddingXxl = 32.dp

    // Card
    val cardElevation = 0.dp
    val borderWidth = 1.dp

    // Icon
    val iconSizeSm = 14.dp
    val iconSizeMd = 18.dp
    val iconSizeLg = 28.dp

    // Button
    val buttonHeight = 48.dp
    val buttonHeightLg = 56.dp

    // Top bar
    val topBarHeight = 56.dp
}
