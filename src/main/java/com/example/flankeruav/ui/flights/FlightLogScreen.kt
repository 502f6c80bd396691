/*
 * Shows the flight report archive: it collects the view model's uiState and switches the middle
 * area between a report list, an error message and shimmer placeholders. Each report becomes a
 * FlightReportCard, which formats the timestamp, finds the first crashed flight and sets the badge
 * from it. The top bar and the new-report button sit outside that switch, so going back and
 * starting a report work in every state.
 */
package com.example.flankeruav.ui.flights

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.example.flankeruav.data.FlightReportData
import com.example.flankeruav.theme.CyberBackground
import com.example.flankeruav.theme.CyberCard
import com.example.flankeruav.theme.CyberDimens
import com.example.flankeruav.theme.CyberError
import com.example.flankeruav.theme.CyberPanelBorder
import com.example.flankeruav.theme.CyberPrimary
import com.example.flankeruav.theme.CyberSuccess
import com.example.flankeruav.theme.CyberTextMuted
import com.example.flankeruav.theme.CyberTextSecondary
import com.example.flankeruav.theme.CyberTopBar
import com.example.flankeruav.theme.GlowButton
import com.example.flankeruav.theme.SectionHeader
import com.example.flankeruav.theme.ShimmerLoading
import com.example.flankeruav.theme.StatusBadge
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Flight report list driven by the view model's uiState, with a button below it that starts a
 * new report.
 */
@Composable
fun FlightLogScreen(
    viewModel: FlightLogViewModel,
    onNewReport: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // collectAsState recomposes the screen on each emission, and the when below reads the latest
    // value.
    val uiState by viewModel.uiState.collectAsState()

    // Status and navigation bar insets are applied here because CyberTopBar does not pad for the
    // status bar.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(CyberBackground)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        CyberTopBar(
            title = "FLIGHT LOGS",
            subtitle = "MISSION FLIGHT REPORT ARCHIVE",
            onBack = onBack
        )

        // Every branch takes the weight, so the button below stays on screen in all states.
        when (val state = uiState) {
            is FlightLogUiState.Success -> LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(CyberDimens.paddingLg),
                verticalArrangement = Arrangement.spacedBy(CyberDimens.paddingLg)
            ) {
                // The count comes from the list size, so an empty Success shows "0 LOGGED" and no
                // cards.
                item { SectionHeader("FLIGHT_REPORTS // ${state.reports.size} LOGGED") }
                // No key is given, so cards are tracked by position only.
                items(state.reports) { FlightReportCard(it) }
            }
            is FlightLogUiState.Error -> Box(
                modifier = Modifier.weight(1f).fillMaxWidth().padding(CyberDimens.paddingLg),
                contentAlignment = Alignment.Center
            ) {
                // Error.message is shown as given, after an ERROR: prefix.
                Text(text = "ERROR: ${state.message}", color = CyberError, style = MaterialTheme.typography.bodyLarge)
            }
            else -> ShimmerLoading(Modifier.weight(1f), 3)
        }

        // The button sits outside the when, so it shows under the list, the error and the
        // placeholders alike.
        GlowButton(
            text = "NEW FLIGHT REPORT",
            onClick = onNewReport,
            modifier = Modifier.fillMaxWidth().padding(CyberDimens.paddingLg)
        )
    }
}

/**
 * One report: date, observer, location, model, metrics, objective, and a crash badge that is red
 * when any of its flights crashed, with that flight's description.
 */
@Composable
fun FlightReportCard(report: FlightReportData) {
    // Only the first crashed flight counts. If two flights crashed, only the first one's
    // crash_description appears, and an empty flights list reads as no crash.
    val crash = report.flights.firstOrNull { it.crashed }
    CyberCard(modifier = Modifier.fillMaxWidth()) {
        Column {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    // dateMs is taken as epoch milliseconds and formatted in the device's default
                    // time zone with a US locale. A new formatter is built on every composition.
                    Text(
                        text = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(report.dateMs)),
                        color = CyberTextMuted,
                        style = MaterialTheme.typography.labelSmall
                    )
                    Text(
                        text = "OBSERVER: ${report.observer}",
                        color = Color.White,
                        style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold)
                    )
                    Text(text = "LOCATION: ${report.location}", color = CyberTextSecondary, style = MaterialTheme.typography.labelSmall)
                }
                // The badge text and colour both depend on crash: red CRASHED or green NO CRASH.
                StatusBadge(if (crash != null) "CRASHED" else "NO CRASH", if (crash != null) CyberError else CyberSuccess)
            }
            HorizontalDivider(
                modifier = Modifier.padding(vertical = CyberDimens.paddingSm),
                color = CyberPanelBorder.copy(alpha = 0.5f)
            )
            Text(text = "UAV: ${report.uav_model}", color = CyberPrimary, style = MaterialTheme.typography.labelSmall)
            // Values print as stored: minutes get a MIN suffix, and altitude gets no unit.
            Text(
                text = "FLIGHT TIME: ${report.total_flight_time_minutes} MIN // MAX ALT: ${report.max_altitude_m}",
                color = CyberTextMuted,
                style = MaterialTheme.typography.labelSmall
            )
            Text(text = "OBJECTIVE: ${report.objective}", color = CyberTextSecondary, style = MaterialTheme.typography.bodySmall)
            if (crash != null) {
                Text(text = "CRASH: ${crash.crash_description}", color = CyberError, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
