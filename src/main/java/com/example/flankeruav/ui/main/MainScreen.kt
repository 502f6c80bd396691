/*
 * Renders the app's main dashboard in Jetpack Compose. From top to bottom it shows an optional
 * demo-mode strip, a title bar with a logout button, and a scrolling body. The body holds a
 * countdown card, a live telemetry card, a radar panel and four module buttons, and a bottom bar
 * showing the operator stays pinned below it. MainScreen collects four state flows from
 * MainScreenViewModel and passes plain values down to TelemetryMetric and CountdownWidget, which
 * keep no state of their own apart from one remembered date string. Telemetry numbers are eased
 * through animateFloatAsState before they are formatted, so each new reading slides from the value
 * already on screen. User actions leave the screen only as callbacks: logout goes to the view
 * model, and each module button hands a NavKey to onNavigate.
 */
package com.example.flankeruav.ui.main

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Airplay
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Inventory as InventoryIcon
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation3.runtime.NavKey

import com.example.flankeruav.Checklists
import com.example.flankeruav.FlightLogs
import com.example.flankeruav.Inventory
import com.example.flankeruav.Printing
import com.example.flankeruav.data.FirebaseService
import com.example.flankeruav.theme.CyberCard
import com.example.flankeruav.theme.CyberDimens
import com.example.flankeruav.theme.ModuleButton
import com.example.flankeruav.theme.PulsingDot
import com.example.flankeruav.theme.SectionHeader
import com.example.flankeruav.theme.CyberBackground
import com.example.flankeruav.theme.CyberError
import com.example.flankeruav.theme.CyberPanelBorder
import com.example.flankeruav.theme.CyberPrimary
import com.example.flankeruav.theme.CyberSecondary
import com.example.flankeruav.theme.CyberSuccess
import com.example.flankeruav.theme.CyberSurface
import com.example.flankeruav.theme.CyberTertiary
import com.example.flankeruav.theme.CyberTextMuted
import com.example.flankeruav.theme.CyberTextSecondary

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ─── MainScreen ───────────────────────────────────────────────────────────────

@Composable
fun MainScreen(
    viewModel: MainScreenViewModel,
    onNavigate: (NavKey) -> Unit,
    modifier: Modifier = Modifier
) {
    // collectAsState without an initial value reads each view model flow's current value as
    // Compose state, so every new emission recomposes MainScreen and the children it feeds.
    // Telemetry drives the HUD, currentUser drives the bottom bar, and the two flight values are
    // used only by CountdownWidget.
    val telemetry by viewModel.telemetry.collectAsState()
    val currentUser by viewModel.currentUser.collectAsState()
    val nextFlightTime by viewModel.nextFlightTime.collectAsState()
    // timeRemaining is passed through unchanged; CountdownWidget shows a loading line whenever
    // this value is null while a next flight is set.
    val timeRemaining by viewModel.timeRemaining.collectAsState()

    var activeSegment by remember { mutableStateOf<String?>(null) }

    // ── Animated values for smooth telemetry transitions ────────────────────
    val animatedRoll by animateFloatAsState(
        targetValue = telemetry.roll,
        animationSpec = tween(durationMillis = 300, easing = LinearOutSlowInEasing),
        label = "roll"
    )
    // Each animation restarts toward its new target whenever that telemetry value changes,
    // starting from the value currently on screen, so a reading that arrives mid-animation bends
    // the motion rather than jumping. For example, a roll moving from 10 to 20 passes through
    // intermediate values for 300 ms and settles exactly on 20.
    val animatedPitch by animateFloatAsState(
        targetValue = telemetry.pitch,
        animationSpec = tween(durationMillis = 300, easing = LinearOutSlowInEasing),
        label = "pitch"
    )
    val animatedYaw by animateFloatAsState(
        targetValue = telemetry.yaw,
        animationSpec = tween(durationMillis = 300, easing = LinearOutSlowInEasing),
        label = "yaw"
    )
    val animatedAltitude by animateFloatAsState(
        targetValue = telemetry.altitude,
        animationSpec = tween(durationMillis = 300, easing = LinearOutSlowInEasing),
        label = "altitude"
    )
    val animatedSpeed by animateFloatAsState(
        targetValue = telemetry.speed,
        animationSpec = tween(durationMillis = 300, easing = LinearOutSlowInEasing),
        label = "speed"
    )
    // batteryPct is converted to Float here only for the progress bar; the battery text below
    // shows the raw batteryPct, so during this 500 ms ease the number already reads the new
    // percentage while the bar is still moving toward it.
    val animatedBattery by animateFloatAsState(
        targetValue = telemetry.batteryPct.toFloat(),
        animationSpec = tween(durationMillis = 500, easing = FastOutSlowInEasing),
        label = "battery"
    )

    val infiniteTransition = rememberInfiniteTransition(label = "radarSweep")
    val radarRotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 4000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "radarAngle"
    )

    // ── Countdown segment pulse animation ───────────────────────────────────
    val pulseAlpha by rememberInfiniteTransition(label = "segmentPulse").animateFloat(
        initialValue = 0.3f,
        targetValue = 0.8f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulseAlpha"
    )

    // The background sits on the outer Box, which has no insets, so the dark colour extends behind
    // the status and navigation bars while the inner Column's padding keeps content clear of them.
    Box(modifier = modifier.fillMaxSize().background(CyberBackground)) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The strip is added only when FirebaseService.isMockMode() returns true; it sits
            // above the title bar and outside the scrolling body, so scrolling never hides it.
            if (FirebaseService.isMockMode()) {
                // Zero corner radius together with fillMaxWidth makes the banner a flat strip
                // running edge to edge.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(0.dp),
                    colors = CardDefaults.cardColors(containerColor = CyberTertiary.copy(alpha = 0.15f)),
                    border = BorderStroke(1.dp, CyberTertiary.copy(alpha = 0.4f))
                ) {
                    Text(
                        text = "⚠️ DEMO MODE - SIMULATED TELEMETRY",
                        color = CyberTertiary,
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = CyberDimens.paddingLg, vertical = 6.dp),
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Top bar
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = CyberDimens.paddingLg, vertical = CyberDimens.paddingMd),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // SpaceBetween on the enclosing Row pushes this title block to the start edge and
                // the logout button to the end edge.
                Column {
                    Text(
                        text = "FLANKER UAV",
                        color = CyberPrimary,
                        style = MaterialTheme.typography.displayMedium
                    )
                    Text(
                        text = "MISSION CONTROL TERMINAL",
                        color = CyberTextSecondary,
                        style = MaterialTheme.typography.labelMedium
                    )
                }

                // Logout Icon Button
                IconButton(
                    onClick = { viewModel.logout() },
                    modifier = Modifier
                        .border(1.dp, CyberError.copy(alpha = 0.3f), RoundedCornerShape(4.dp))
                        .background(CyberError.copy(alpha = 0.05f))
                        .size(36.dp)
                ) {
                    // The contentDescription gives screen readers a label for this icon-only
                    // button. Its click handler only calls viewModel.logout(); onNavigate is not
                    // called here on logout.
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ExitToApp,
                        contentDescription = "Logout Operator Session",
                        tint = CyberError,
                        modifier = Modifier.size(18.dp)
                    )
                }
            }

            // Scrollable Main Dashboard Body
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = CyberDimens.paddingLg)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(CyberDimens.paddingLg),
                horizontalAlignment = Alignment.Start
            ) {
                // ── Countdown Widget ────────────────────────────────────────
                CountdownWidget(
                    nextFlightTime = nextFlightTime,
                    timeRemaining = timeRemaining
                )

                // Telemetry Card
                CyberCard(modifier = Modifier.fillMaxWidth()) {
                    // The card stacks a status header, a divider, two rows of three metrics and
                    // then a thin battery bar, in that order.
                    Column(
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Status Header
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = "LIVE TELEMETRY // HUD",
                                color = CyberPrimary,
                                style = MaterialTheme.typography.titleSmall
                            )

                            // Blinking LED Dot Indicator
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                PulsingDot(color = CyberSuccess, dotSize = 6.dp)
                                Spacer(modifier = Modifier.width(6.dp))
                                // status and gpsStatus are interpolated exactly as the telemetry
                                // carries them. The green dot beside them is always drawn in
                                // CyberSuccess, whatever these strings say.
                                Text(
                                    text = "SYS_STATUS: ${telemetry.status} // ${telemetry.gpsStatus}",
                                    color = CyberSuccess,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                        }

                        HorizontalDivider(color = CyberPanelBorder, modifier = Modifier.padding(vertical = CyberDimens.paddingMd))

                        // 2x3 Grid metrics (ROLL, PITCH, YAW, ALTITUDE, SPEED, BATTERY)
                        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            // Each metric takes weight(1f), so the three share the row width
                            // equally whatever their text length, which keeps the columns of both
                            // rows aligned.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start
                            ) {
                                // Locale.US fixes the decimal separator as a dot on every device.
                                // "%.1f" rounds to one decimal place, so an animated roll of 12.34
                                // shows as "12.3°".
                                TelemetryMetric(
                                    label = "ROLL",
                                    value = String.format(Locale.US, "%.1f°", animatedRoll),
                                    modifier = Modifier.weight(1f)
                                )
                                // The "%+" flag forces a sign, so pitch reads "+3.1°" for 3.14 and
                                // "-2.0°" for -2.0. Roll and yaw, by contrast, show a sign only
                                // when negative.
                                TelemetryMetric(
                                    label = "PITCH",
                                    value = String.format(Locale.US, "%+.1f°", animatedPitch),
                                    modifier = Modifier.weight(1f)
                                )
                                TelemetryMetric(
                                    label = "YAW",
                                    value = String.format(Locale.US, "%.1f°", animatedYaw),
                                    modifier = Modifier.weight(1f)
                                )
                            }

                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start
                            ) {
                                // Altitude and speed use the same one-decimal rounding with a
                                // fixed unit suffix; for example, 120.07 becomes "120.1 M".
                                TelemetryMetric(
                                    label = "ALTITUDE",
                                    value = String.format(Locale.US, "%.1f M", animatedAltitude),
                                    modifier = Modifier.weight(1f)
                                )
                                TelemetryMetric(
                                    label = "SPEED",
                                    value = String.format(Locale.US, "%.1f M/S", animatedSpeed),
                                    modifier = Modifier.weight(1f)
                                )
                                // The threshold is strict: 19 shows red, while 20 and above show
                                // green. The same comparison is repeated for the bar colour below,
                                // so both must change together to stay consistent.
                                TelemetryMetric(
                                    label = "BATTERY",
                                    value = "${telemetry.batteryPct}%",
                                    modifier = Modifier.weight(1f),
                                    color = if (telemetry.batteryPct < 20) CyberError else CyberSuccess
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(CyberDimens.paddingSm))

                        // Battery bar representation
                        val batteryColor = if (telemetry.batteryPct < 20) CyberError else CyberSuccess
                        // The percentage is mapped to the indicator's 0–1 range by dividing by
                        // 100, so 75 becomes 0.75. It is passed as a lambda, so the indicator
                        // reads the animated battery value when it draws.
                        LinearProgressIndicator(
                            progress = { animatedBattery / 100f },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(4.dp)
                                .clip(RoundedCornerShape(2.dp)),
                            color = batteryColor,
                            trackColor = CyberPanelBorder
                        )
                    }
                }

                // Radar representation Card
                CyberCard(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(180.dp)
                ) {
                    // The Box centres content by default, but its only child overrides that with
                    // align(TopStart). The label therefore sits in the top-left corner of the
                    // fixed 180 dp panel.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(4.dp))
                            .background(Color.Black.copy(alpha = 0.4f)),
                        contentAlignment = Alignment.Center
                    ) {
                        // Baseline SONAR indicator
                        Text(
                            text = "RADAR SCANNER // SECTOR 7_G",
                            modifier = Modifier
                                .align(Alignment.TopStart)
                                .padding(8.dp),
                            color = CyberPrimary.copy(alpha = 0.5f),
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }

                // Section header for navigation hubs
                SectionHeader("SYS_MODULES // OPERATOR_ACTIONS")

                // 2x2 Navigation Hub Grid
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Navigation is delegated: each button passes its NavKey object to onNavigate,
                    // and this screen keeps no back stack of its own. With weight(1f) on both
                    // buttons, each takes an equal share of the row after the 12 dp gap.
                    ModuleButton(
                        title = "CHECKLISTS",
                        icon = Icons.AutoMirrored.Filled.List,
                        onClick = { onNavigate(Checklists) },
                        modifier = Modifier.weight(1f)
                    )

                    ModuleButton(
                        title = "FLIGHT LOGS",
                        icon = Icons.Default.Airplay,
                        onClick = { onNavigate(FlightLogs) },
                        modifier = Modifier.weight(1f)
                    )
                }

                // The bottom padding on this last row leaves room between the final buttons and
                // the end of the scroll area, because spacedBy adds gaps only between children,
                // not after the last one.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = CyberDimens.paddingLg),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    ModuleButton(
                        title = "INVENTORY",
                        icon = Icons.Default.InventoryIcon,
                        onClick = { onNavigate(Inventory) },
                        modifier = Modifier.weight(1f)
                    )

                    ModuleButton(
                        title = "3D PRINTING",
                        icon = Icons.Default.Build,
                        onClick = { onNavigate(Printing) },
                        modifier = Modifier.weight(1f)
                    )
                }
            }

            // Bottom Status Bar
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp),
                colors = CardDefaults.cardColors(containerColor = CyberSurface),
                border = BorderStroke(1.dp, CyberPanelBorder)
            ) {
                // This bar stays pinned because the body Column above uses weight(1f). That body
                // receives all the height left after the title bar and this bar, so it is the only
                // part that scrolls.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(CyberDimens.paddingLg),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column {
                        // Falls back to "Operator" when there is no current user or the user's
                        // displayName is null.
                        Text(
                            text = "OPERATOR: ${currentUser?.displayName ?: "Operator"}",
                            color = Color.White,
                            style = MaterialTheme.typography.titleSmall
                        )
                        // Kotlin's uppercase() is locale-invariant, so "pilot" becomes "PILOT" on
                        // any device. A missing user or a null role shows "ENGINEER" instead.
                        Text(
                            text = "ROLE: ${currentUser?.role?.uppercase() ?: "ENGINEER"}",
                            color = CyberTextSecondary,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                    Text(
                        text = "V1.0.0 // FLKR-SYS",
                        color = CyberTextMuted,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    }
}

// ─── Telemetry Metric Component ───────────────────────────────────────────────

@Composable
fun TelemetryMetric(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    color: Color = Color.White
) {
    // The caller's modifier comes first and padding is appended, so a weight passed by the parent
    // row still applies, with the 4 dp vertical padding inside the weighted cell. The value colour
    // defaults to white, and only the battery metric overrides it.
    Column(
        modifier = modifier.padding(vertical = 4.dp)
    ) {
        Text(
            text = label,
            color = CyberTextSecondary,
            style = MaterialTheme.typography.labelSmall
        )
        Spacer(modifier = Modifier.height(2.dp))
        Text(
            text = value,
            color = color,
            style = MaterialTheme.typography.headlineLarge
        )
    }
}

// ─── Countdown Widget Components ──────────────────────────────────────────────

/**
 * Countdown widget with days, hours, minutes, seconds.
 * Shows nothing when there is no next flight.
 */
@Composable
fun CountdownWidget(
    nextFlightTime: NextFlightTime?,
    timeRemaining: TimeLeft?
) {
    // Returning before anything is emitted means the widget adds no layout node at all. In the
    // spacedBy body Column it then takes no slot and adds no gap, so the telemetry card becomes
    // the first item.
    if (nextFlightTime == null) return

    CyberCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            // Header
            Text(
                text = "NEXT MISSION COUNTDOWN",
                color = CyberSecondary,
                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
            )
            Spacer(modifier = Modifier.height(4.dp))

            // Flight title and date
            Text(
                text = nextFlightTime.title,
                color = Color.White,
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(modifier = Modifier.height(2.dp))
            // Keying remember on dateMillis means the SimpleDateFormat is built and run only when
            // the flight time changes, not on every recomposition caused by timeRemaining ticking.
            // It uses the device's default locale and time zone, giving a two-digit day, a short
            // month name, a four-digit year and 24-hour time.
            val formattedDate = remember(nextFlightTime.dateMillis) {
                SimpleDateFormat(
                    "dd MMM yyyy, HH:mm",
                    Locale.getDefault()
                ).format(Date(nextFlightTime.dateMillis))
            }
            Text(
                text = "Target: $formattedDate",
                color = CyberTextSecondary,
                style = MaterialTheme.typography.bodySmall
            )

            HorizontalDivider(
                color = CyberPanelBorder,
                modifier = Modifier.padding(vertical = CyberDimens.paddingMd)
            )

            // Three cases are handled. A null timeRemaining shows the loading line, isFinished
            // shows the in-progress banner, and any other value shows the four segments. Because
            // isFinished is checked first, a finished value never displays its day, hour, minute
            // or second fields.
            if (timeRemaining != null) {
                if (timeRemaining.isFinished) {
                    // Mission time! Special "In Progress" indicator
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(
                                1.dp,
                                CyberSecondary.copy(alpha = 0.4f),
                                RoundedCornerShape(4.dp)
                            )
                            .background(CyberSecondary.copy(alpha = 0.1f))
                            .padding(vertical = 12.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "MISSION IN PROGRESS",
                            color = CyberSecondary,
                            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                        )
                    }
                } else {
                    // Countdown in segments
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Days
                        CountdownSegment(
                            value = timeRemaining.days,
                            label = "DAYS"
                        )

                        // SpaceBetween spreads the four segments and three colons across the full
                        // width with equal gaps, placing the first segment at the start edge and
                        // the last at the end edge.
                        CountdownDivider()

                        // Hours
                        CountdownSegment(
                            value = timeRemaining.hours,
                            label = "HRS"
                        )

                        CountdownDivider()

                        // Minutes
                        CountdownSegment(
                            value = timeRemaining.minutes,
                            label = "MIN"
                        )

                        CountdownDivider()

                        // Seconds
                        CountdownSegment(
                            value = timeRemaining.seconds,
                            label = "SEC"
                        )
                    }
                }
            } else {
                Text(
                    text = "Loading Countdown...",
                    color = CyberTextMuted,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * Shows one countdown unit as a zero-padded number over its label, inside a dark rounded tile. The
 * background and the border use the same 4 dp shape, so the fill and the outline line up.
 */
@Composable
fun CountdownSegment(value: Long, label: String) {
    Column(
        modifier = Modifier
            .background(Color.Black.copy(alpha = 0.3f), RoundedCornerShape(4.dp))
            .border(1.dp, CyberPanelBorder.copy(alpha = 0.3f), RoundedCornerShape(4.dp))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // "%02d" pads to at least two digits but never truncates: 7 becomes "07" and 0 becomes
        // "00", while 120 days stays "120" and widens that segment.
        Text(
            text = String.format(Locale.US, "%02d", value),
            color = CyberSecondary,
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
        )
        Text(
            text = label,
            color = CyberTextSecondary,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/**
 * Draws the colon separator in the panel border colour, using titleLarge so it matches the text
 * size of the segment digits beside it.
 */
@Composable
fun CountdownDivider() {
    Text(
        text = ":",
        modifier = Modifier.padding(horizontal = 2.dp),
        color = CyberPanelBorder,
        style = MaterialTheme.typography.titleLarge
    )
}
