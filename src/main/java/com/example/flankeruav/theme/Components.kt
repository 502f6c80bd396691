/*
 * Shared Compose building blocks for the cyber look: panels, header bar, buttons, badges, section
 * labels and animated fillers, all styled from the Cyber colours and CyberDimens sizes.
 * ModuleButton is built on CyberCard, so any change to CyberCard's shape, border or padding also
 * reaches every dashboard tile. The animated pieces each run their own infinite transition and
 * read its value inside graphicsLayer or a Canvas draw block, so each frame redraws without
 * recomposing the caller.
 */
package com.example.flankeruav.theme

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Dark gradient panel with a 1 dp border. Clickable only when onClick is set; glowColor adds a
 * coloured shadow.
 */
@Composable
fun CyberCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    borderColor: Color = CyberPanelBorder,
    glowColor: Color? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // One shape feeds shadow, clip and border, so the glow, the gradient and the outline all
    // follow the same corners.
    val shape = MaterialTheme.shapes.medium
    // The shadow comes before clip because a shadow placed after clipping would be cut off at the
    // shape edge. The clickable comes after clip so its ripple stays inside the corners. Padding
    // comes last so it sits inside both the border and the click area.
    Column(
        modifier
            .then(if (glowColor != null) Modifier.shadow(8.dp, shape, ambientColor = glowColor, spotColor = glowColor) else Modifier)
            .clip(shape)
            .background(Brush.verticalGradient(listOf(CyberCardGradientStart, CyberCardGradientEnd)))
            .border(CyberDimens.borderWidth, borderColor, shape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(CyberDimens.paddingLg),
        content = content
    )
}

/**
 * Screen header: back button (when onBack is set), title with optional subtitle, then actions.
 * Callers pad for the status bar themselves.
 */
@Composable
fun CyberTopBar(
    title: String,
    subtitle: String? = null,
    onBack: (() -> Unit)? = null,
    backIcon: ImageVector = Icons.AutoMirrored.Filled.ArrowBack,
    backIconTint: Color = CyberPrimary,
    actions: @Composable RowScope.() -> Unit = {}
) {
    // The bar has a fixed height, and the title column takes the width left between the back
    // button and the actions.
    Row(
        Modifier
            .fillMaxWidth()
            .height(CyberDimens.topBarHeight)
            .background(CyberSurface)
            .drawBehind {
                // This comes before the horizontal padding, so size is the full bar and the
                // divider spans it edge to edge at y = size.height, over the background but under
                // the children.
                drawLine(CyberPanelBorder, Offset(0f, size.height), Offset(size.width, size.height), CyberDimens.borderWidth.toPx())
            }
            .padding(horizontal = CyberDimens.paddingXs),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (onBack != null) IconButton(onClick = onBack) { Icon(backIcon, "Back", tint = backIconTint) }
        // weight(1f) lets the title shrink, and one line with an ellipsis keeps a long title from
        // pushing the actions off the bar.
        Column(Modifier.weight(1f).padding(horizontal = CyberDimens.paddingMd)) {
            Text(title, color = CyberPrimary, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (subtitle != null) {
                Text(subtitle, color = CyberTextSecondary, style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        actions()
    }
}

/**
 * Outlined button tinted by glowColor. While isLoading it shows a spinner and ignores clicks.
 */
@Composable
fun GlowButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isLoading: Boolean = false,
    glowColor: Color = CyberPrimary
) {
    val shape = MaterialTheme.shapes.small
    // The two backgrounds stack: an opaque surface first, then glowColor at 15% alpha over it, so
    // the tint looks the same whatever lies behind the button. While loading, the clickable is
    // disabled rather than removed.
    Box(
        modifier
            .height(CyberDimens.buttonHeight)
            .shadow(8.dp, shape, ambientColor = glowColor, spotColor = glowColor)
            .clip(shape)
            .background(CyberSurface)
            .background(glowColor.copy(alpha = 0.15f))
            .border(CyberDimens.borderWidth, glowColor, shape)
            .clickable(enabled = !isLoading, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The Box has no width of its own, so a caller that sets none sees the button shrink to
        // the 20 dp spinner while loading.
        if (isLoading) {
            CircularProgressIndicator(Modifier.size(20.dp), color = glowColor, strokeWidth = 2.dp)
        } else {
            Text(text, color = glowColor, style = MaterialTheme.typography.titleSmall)
        }
    }
}

/**
 * Clickable card with a centred icon over its title, for the dashboard grid.
 */
@Composable
fun ModuleButton(title: String, icon: ImageVector, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Passing onClick makes the card clickable. Children centre themselves through the card's
    // ColumnScope.
    CyberCard(modifier, onClick = onClick) {
        Icon(icon, null, Modifier.size(CyberDimens.iconSizeLg).align(Alignment.CenterHorizontally), tint = CyberPrimary)
        Spacer(Modifier.height(CyberDimens.paddingSm))
        Text(title, Modifier.align(Alignment.CenterHorizontally), color = CyberTextPrimary, style = MaterialTheme.typography.labelMedium)
    }
}

/**
 * Round dot whose alpha pulses between 1 and 0.3.
 */
@Composable
fun PulsingDot(color: Color, dotSize: Dp = 8.dp) {
    // tween(800) with Reverse runs 800 ms from 1 to 0.3 and 800 ms back, a 1.6 s cycle.
    val alpha = rememberInfiniteTransition(label = "pulse")
        .animateFloat(1f, 0.3f, infiniteRepeatable(tween(800), RepeatMode.Reverse), label = "alpha")
    // Alpha is read inside graphicsLayer, so each frame only updates the layer and the dot does
    // not recompose.
    Box(Modifier.size(dotSize).graphicsLayer { this.alpha = alpha.value }.background(color, CircleShape))
}

/**
 * Section label with a short accent bar before it.
 */
@Composable
fun SectionHeader(title: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = CyberDimens.paddingSm), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(3.dp, 14.dp).background(CyberPrimary))
        Spacer(Modifier.width(CyberDimens.paddingSm))
        Text(title, color = CyberPrimary, style = MaterialTheme.typography.labelMedium)
    }
}

/**
 * Placeholder list of itemCount pulsing blocks shown while content loads.
 */
@Composable
fun ShimmerLoading(modifier: Modifier = Modifier, itemCount: Int = 3) {
    // One transition drives every block, so they all fade in step: 0.7 down to 0.3 over 900 ms,
    // then back.
    val alpha = rememberInfiniteTransition(label = "shimmer")
        .animateFloat(0.7f, 0.3f, infiniteRepeatable(tween(900), RepeatMode.Reverse), label = "alpha")
    Column(
        modifier.fillMaxWidth().padding(CyberDimens.paddingLg),
        verticalArrangement = Arrangement.spacedBy(CyberDimens.paddingMd)
    ) {
        // An itemCount of 0 or less draws no blocks and leaves only the padded column.
        repeat(itemCount) {
            // graphicsLayer comes before clip and background, so the alpha fades the whole rounded
            // block.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(72.dp)
                    .graphicsLayer { this.alpha = alpha.value }
                    .clip(MaterialTheme.shapes.medium)
                    .background(CyberSurfaceElevated)
            )
        }
    }
}

/**
 * Small outlined label in the given colour.
 */
@Composable
fun StatusBadge(text: String, color: Color) {
    // Clipping before the background keeps the tint inside the corners. Padding comes last so the
    // text sits inside the border.
    val shape = MaterialTheme.shapes.extraSmall
    Text(
        text,
        Modifier
            .clip(shape)
            .background(color.copy(alpha = 0.15f))
            .border(CyberDimens.borderWidth, color, shape)
            .padding(horizontal = CyberDimens.paddingSm, vertical = 2.dp),
        color = color,
        style = MaterialTheme.typography.labelSmall
    )
}

/**
 * Full-size grid of thin scan lines over CyberBackground; the horizontal lines drift downward.
 */
@Composable
fun AnimatedGridBackground() {
    // LinearEasing with the default restart mode gives a constant speed. The jump from 1 back to 0
    // is invisible because each line has by then moved exactly one step, into its neighbour's
    // place.
    val shift = rememberInfiniteTransition(label = "grid")
        .animateFloat(0f, 1f, infiniteRepeatable(tween(4000, easing = LinearEasing)), label = "shift")
    Canvas(Modifier.fillMaxSize().background(CyberBackground)) {
        // The grid spacing is 32 dp in pixels, for example 64 px at density 2.
        val step = 32.dp.toPx()
        // Vertical lines run from x = 0 to the last whole step. With a width of 360 px and a step
        // of 64 px, 360 / 64 truncates to 5, giving lines at 0 to 320 px.
        for (i in 0..(size.width / step).toInt()) {
            drawLine(CyberScanLine, Offset(i * step, 0f), Offset(i * step, size.height))
        }
        for (i in 0..(size.height / step).toInt() + 1) {
            // At i = 0 the line starts one step above the top, and the extra row keeps the bottom
            // filled. With a step of 64 and a shift of 0.5, i = 0 gives -32 px and i = 1 gives 32
            // px.
            val y = (i - 1 + shift.value) * step
            drawLine(CyberScanLine, Offset(0f, y), Offset(size.width, y))
        }
    }
}
