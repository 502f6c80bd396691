/*
 * Shows a scrolling form for recording one flight report, whose values all come from
 * FlightLogViewModel. Each field reads a StateFlow through collectAsState and sends each edit back
 * through the matching on...Changed handler, so the view model stays the single source of what is
 * shown. On first composition the form's four groups fade in one after another, and the notes
 * group shares the fourth fade. The submit button calls submitReport: success goes straight to
 * onSuccess, and a failure message is stored locally and shown in red above the button.
 */
package com.example.flankeruav.ui.flights

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseOutQuad
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.flankeruav.data.UavVersions
import com.example.flankeruav.theme.CyberBackground
import com.example.flankeruav.theme.CyberDimens
import com.example.flankeruav.theme.CyberError
import com.example.flankeruav.theme.CyberPanelBorder
import com.example.flankeruav.theme.CyberPrimary
import com.example.flankeruav.theme.CyberSurface
import com.example.flankeruav.theme.CyberTextSecondary
import com.example.flankeruav.theme.CyberTopBar
import com.example.flankeruav.theme.GlowButton
import com.example.flankeruav.theme.SectionHeader

/**
 * Flight report form. Every field value lives in the view model, and this screen only reads it and
 * forwards edits. The one local state is the error message that submitReport reports back through
 * onFailure.
 */
@Composable
fun AddFlightLogScreen(
    viewModel: FlightLogViewModel,
    onSuccess: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // collectAsState subscribes to each flow and recomposes on every emission. The text fields are
    // controlled by these values, so a field shows only what its flow holds. If a change handler
    // drops, trims or rewrites input, the user sees that at once as characters that vanish or
    // change.
    val pilot by viewModel.pilot.collectAsState()
    val uavModel by viewModel.uavModel.collectAsState()
    val location by viewModel.location.collectAsState()
    val totalFlightTime by viewModel.totalFlightTime.collectAsState()
    val notes by viewModel.notes.collectAsState()
    val voltageBefore by viewModel.voltageBefore.collectAsState()
    val voltageAfter by viewModel.voltageAfter.collectAsState()
    val windSpeed by viewModel.windSpeed.collectAsState()
    val windDirection by viewModel.windDirection.collectAsState()
    val objective by viewModel.objective.collectAsState()
    val maxAltitude by viewModel.maxAltitude.collectAsState()
    val isCrashed by viewModel.isCrashed.collectAsState()
    val crashDescription by viewModel.crashDescription.collectAsState()
    // isSubmitting is only passed to the button's isLoading. This screen does not disable the
    // fields or block edits while a submission is running.
    val isSubmitting by viewModel.isSubmitting.collectAsState()

    // This is written only by the onFailure callback of submitReport. Nothing on this screen sets it
    // back to null, so a message stays visible while the user edits.
    var validationError by remember { mutableStateOf<String?>(null) }
    // Remembered so the scroll position survives recompositions. It uses remember, not a saveable
    // state, so it is kept only while this screen stays in composition.
    val scrollState = rememberScrollState()

    // Each section's alpha starts at 0, so all four groups are invisible on the first frame until
    // the effect below animates them in. The Animatables are remembered, so recompositions keep
    // their progress instead of resetting them to 0.
    val sec1Alpha = remember { Animatable(0f) }
    val sec2Alpha = remember { Animatable(0f) }
    val sec3Alpha = remember { Animatable(0f) }
    val sec4Alpha = remember { Animatable(0f) }

    // With the Unit key, this runs once each time the screen enters composition. animateTo
    // suspends until its animation ends, so the fades run in sequence. Section 1 fades over 0–300
    // ms, section 2 over 300–600 ms, section 3 over 600–900 ms, and section 4 (with notes) over
    // 900–1200 ms. If the screen leaves composition the coroutine is cancelled, and on return the
    // Animatables are new and start again from 0.
    LaunchedEffect(Unit) {
        sec1Alpha.animateTo(1f, tween(300, easing = EaseOutQuad))
        sec2Alpha.animateTo(1f, tween(300, easing = EaseOutQuad))
        sec3Alpha.animateTo(1f, tween(300, easing = EaseOutQuad))
        sec4Alpha.animateTo(1f, tween(300, easing = EaseOutQuad))
    }

    // The top bar, the error text and the button sit outside the scrolling column. The form body's
    // weight(1f) gives it only the height left after those are measured, so the button stays on
    // screen while the form scrolls.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(CyberBackground)
            .statusBarsPadding()
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Top Bar
        CyberTopBar(
            title = "RECORD FLIGHT REPORT",
            subtitle = "SUBMIT LIVE TELEMETRY JOURNAL LOG",
            onBack = onBack,
            backIcon = Icons.Default.Close,
            backIconTint = CyberError
        )

        // Form Body
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(scrollState)
                .padding(CyberDimens.paddingLg),
            verticalArrangement = Arrangement.spacedBy(CyberDimens.paddingLg)
        ) {
            // SECTION 1: Identity
            Column(
                modifier = Modifier.alpha(sec1Alpha.value),
                verticalArrangement = Arrangement.spacedBy(CyberDimens.paddingSm)
            ) {
                // The header is a child of this spacedBy column, so it gets the same paddingSm gap
                // below it as the fields do.
                SectionHeader("MISSION_DETAILS // GENERAL")
                
                // singleLine keeps the pilot entry on one line, so the Enter key does not add a
                // newline to the value sent to onPilotChanged. The placeholder shows only while
                // pilot is empty.
                OutlinedTextField(
                    value = pilot,
                    onValueChange = { viewModel.onPilotChanged(it) },
                    label = { Text("OPERATIVE FLIGHT PILOT (ID OR CALLSIGN)", style = MaterialTheme.typography.labelSmall) },
                    placeholder = { Text("CALLSIGN-01", color = CyberTextSecondary) },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = MaterialTheme.typography.bodyMedium,
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedContainerColor = CyberSurface.copy(alpha = 0.3f),
                        unfocusedContainerColor = CyberSurface.copy(alpha = 0.1f),
                        focusedBorderColor = CyberPrimary,
                        unfocusedBorderColor = CyberPanelBorder
                    )
                )

                // spacedBy also puts a gap on each side of this Spacer. The pilot-to-location gap
                // is therefore paddingSm + 4.dp + paddingSm, not just 4.dp.
                Spacer(Modifier.height(4.dp))

                // Same styling as the pilot field. Edits go to onLocationChanged, and an empty
                // location shows the placeholder text, which is never sent as a value.
                OutlinedTextField(
                    value = location,
                    onValueChange = { viewModel.onLocationChanged(it) },
                    label = { Text("FIELD MISSION LOCATION COORDINATES / LABEL", style = MaterialTheme.typography.labelSmall) },
                    placeholder = { Text("Test field alpha", color = CyberTextSecondary) },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = MaterialTheme.typography.bodyMedium,
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedContainerColor = CyberSurface.copy(alpha = 0.3f),
                        unfocusedContainerColor = CyberSurface.copy(alpha = 0.1f),
                        focusedBorderColor = CyberPrimary,
                        unfocusedBorderColor = CyberPanelBorder
                    )
                )
            }

            // SECTION 2: Aircraft
            Column(
                modifier = Modifier.alpha(sec2Alpha.value),
                verticalArrangement = Arrangement.spacedBy(CyberDimens.paddingSm)
            ) {
                // Unlike the metrics section, this section spaces its children with paddingSm.
                SectionHeader("SELECT_UAV // REGISTRY")

                // FlowRow wraps the model chips onto more lines when they do not fit the width.
                // The paddingSm spacing applies both between chips in a row and between the
                // wrapped rows.
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(CyberDimens.paddingSm),
                    verticalArrangement = Arrangement.spacedBy(CyberDimens.paddingSm)
                ) {
                    // One chip is built per entry of AVAILABLE_MODELS. A chip counts as selected
                    // when its string equals uavModel. If uavModel holds a value not in the list,
                    // or is empty, no chip is highlighted. Duplicate entries would both highlight
                    // together.
                    UavVersions.AVAILABLE_MODELS.forEach { model ->
                        val isSelected = uavModel == model
                        // Each chip runs its own spring toward 1.04 when selected and 1.0
                        // otherwise. Picking a new chip makes it grow while the old one shrinks
                        // back. The medium bouncy damping lets the scale briefly overshoot its
                        // target before settling. The state is tied to this call's place in the
                        // loop, so it follows the list position.
                        val scaleSelection by animateFloatAsState(
                            targetValue = if (isSelected) 1.04f else 1.0f,
                            animationSpec = spring(
                                dampingRatio = Spring.DampingRatioMediumBouncy
                            ),
                            label = "modelScale"
                        )
                        // Modifier order matters here. Scale is a draw-time transform, so the 4%
                        // growth does not move neighbouring chips in the FlowRow. The clip comes
                        // before background so the fill takes the rounded shape. clickable comes
                        // before padding, so the whole padded chip is the touch target and passes
                        // the full model string to onUavModelChanged.
                        Box(
                            modifier = Modifier
                                .scale(scaleSelection)
                                .clip(MaterialTheme.shapes.small)
                                .background(if (isSelected) CyberPrimary.copy(alpha = 0.15f) else CyberSurface.copy(alpha = 0.5f))
                                .border(
                                    width = 1.dp,
                                    color = if (isSelected) CyberPrimary else CyberPanelBorder,
                                    shape = MaterialTheme.shapes.small
                                )
                                .clickable { viewModel.onUavModelChanged(model) }
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // substringAfter(" ") keeps the text after the first space, so "A B C"
                            // shows as "B C". A name without a space is shown whole, since the
                            // default missing-delimiter result is the original string. The
                            // selection still uses the full model string.
                            Text(
                                text = model.substringAfter(" "), // Display short names
                                color = if (isSelected) CyberPrimary else Color.White,
                                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
                            )
                        }
                    }
                }
            }

            // SECTION 3: Metrics
            Column(
                modifier = Modifier.alpha(sec3Alpha.value),
                verticalArrangement = Arrangement.spacedBy(CyberDimens.paddingMd)
            ) {
                // The metrics section uses paddingMd spacing, wider than the other sections, both
                // between its rows and between the fields inside each row.
                SectionHeader("TELEMETRY_LOGS // METRICS")

                // Each Row gives its two fields weight(1f), so they split the width equally after
                // the paddingMd gap. Top alignment keeps their outlines level even if one label
                // wraps.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(CyberDimens.paddingMd),
                    verticalAlignment = Alignment.Top
                ) {
                    // No keyboard type or input filter is set here. Any text, including letters or
                    // an empty string, reaches onTotalFlightTimeChanged unchanged, and the flight
                    // time unit is not stated in the label.
                    OutlinedTextField(
                        value = totalFlightTime,
                        onValueChange = { viewModel.onTotalFlightTimeChanged(it) },
                        label = { Text("FLIGHT TIME", style = MaterialTheme.typography.labelSmall) },
                        modifier = Modifier.weight(1f),
                        textStyle = MaterialTheme.typography.bodyMedium,
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedBorderColor = CyberPrimary,
                            unfocusedBorderColor = CyberPanelBorder
                        )
                    )

                    // The KPH unit exists only in the label text. The value is passed on as raw
                    // text with no conversion or numeric check on this screen.
                    OutlinedTextField(
                        value = windSpeed,
                        onValueChange = { viewModel.onWindSpeedChanged(it) },
                        label = { Text("WIND SPEED (KPH)", style = MaterialTheme.typography.labelSmall) },
                        modifier = Modifier.weight(1f),
                        textStyle = MaterialTheme.typography.bodyMedium,
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedBorderColor = CyberPrimary,
                            unfocusedBorderColor = CyberPanelBorder
                        )
                    )
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(CyberDimens.paddingMd),
                    verticalAlignment = Alignment.Top
                ) {
                    // The voltage before the flight is kept as text like every other metric. The V
                    // in the label is the only unit hint the user gets.
                    OutlinedTextField(
                        value = voltageBefore,
                        onValueChange = { viewModel.onVoltageBeforeChanged(it) },
                        label = { Text("V-BEFORE (V)", style = MaterialTheme.typography.labelSmall) },
                        modifier = Modifier.weight(1f),
                        textStyle = MaterialTheme.typography.bodyMedium,
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedBorderColor = CyberPrimary,
                            unfocusedBorderColor = CyberPanelBorder
                        )
                    )

                    // The paired after-voltage field works the same way as the before field, with
                    // edits sent to onVoltageAfterChanged.
                    OutlinedTextField(
                        value = voltageAfter,
                        onValueChange = { viewModel.onVoltageAfterChanged(it) },
                        label = { Text("V-AFTER (V)", style = MaterialTheme.typography.labelSmall) },
                        modifier = Modifier.weight(1f),
                        textStyle = MaterialTheme.typography.bodyMedium,
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedBorderColor = CyberPrimary,
                            unfocusedBorderColor = CyberPanelBorder
                        )
                    )
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(CyberDimens.paddingMd),
                    verticalAlignment = Alignment.Top
                ) {
                    // Wind direction is free text, so the value may hold a compass label or a
                    // number of degrees. This screen enforces neither.
                    OutlinedTextField(
                        value = windDirection,
                        onValueChange = { viewModel.onWindDirectionChanged(it) },
                        label = { Text("WIND DIRECTION", style = MaterialTheme.typography.labelSmall) },
                        modifier = Modifier.weight(1f),
                        textStyle = MaterialTheme.typography.bodyMedium,
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedBorderColor = CyberPrimary,
                            unfocusedBorderColor = CyberPanelBorder
                        )
                    )

                    // The FT unit is only in the label. Any conversion or range check of the
                    // altitude text would have to happen outside this screen.
                    OutlinedTextField(
                        value = maxAltitude,
                        onValueChange = { viewModel.onMaxAltitudeChanged(it) },
                        label = { Text("MAX ALTITUDE (FT)", style = MaterialTheme.typography.labelSmall) },
                        modifier = Modifier.weight(1f),
                        textStyle = MaterialTheme.typography.bodyMedium,
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedBorderColor = CyberPrimary,
                            unfocusedBorderColor = CyberPanelBorder
                        )
                    )
                }

                // This field has no singleLine, so it grows with its content and can hold
                // newlines. It spans the full width instead of sharing a row.
                OutlinedTextField(
                    value = objective,
                    onValueChange = { viewModel.onObjectiveChanged(it) },
                    label = { Text("FLIGHT MISSION OBJECTIVE / PATTERN", style = MaterialTheme.typography.labelSmall) },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = MaterialTheme.typography.bodyMedium,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedBorderColor = CyberPrimary,
                        unfocusedBorderColor = CyberPanelBorder
                    )
                )
            }

            // SECTION 4: Incident Safety configuration
            Column(
                modifier = Modifier.alpha(sec4Alpha.value),
                verticalArrangement = Arrangement.spacedBy(CyberDimens.paddingSm)
            ) {
                // Compact Crash Toggle
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(MaterialTheme.shapes.small)
                        .background(
                            if (isCrashed) CyberError.copy(alpha = 0.08f) else CyberSurface.copy(alpha = 0.5f)
                        )
                        .border(
                            width = 1.dp,
                            color = if (isCrashed) CyberError.copy(alpha = 0.4f) else CyberPanelBorder,
                            shape = MaterialTheme.shapes.small
                        )
                        .clickable { viewModel.onIsCrashedChanged(!isCrashed) }
                        .padding(CyberDimens.paddingMd),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Both the Row's clickable and the Switch call onIsCrashedChanged. The Switch
                    // handles its own taps, so tapping it sends the new checked value once.
                    // Tapping elsewhere in the row sends !isCrashed, based on the value from the
                    // latest composition.
                    Switch(
                        checked = isCrashed,
                        onCheckedChange = { viewModel.onIsCrashedChanged(it) },
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = Color.Black,
                            checkedTrackColor = CyberError,
                            uncheckedThumbColor = Color.White,
                            uncheckedTrackColor = CyberPanelBorder
                        )
                    )
                    // Fixed horizontal gap between the switch and the two status lines. It is
                    // paddingLg, wider than the row's own paddingMd inset.
                    Spacer(modifier = Modifier.width(CyberDimens.paddingLg))
                    Column {
                        // The caption turns red when an incident is declared and stays in the
                        // secondary colour otherwise.
                        Text(
                            text = "SAFETY // INCIDENT DECLARATION",
                            color = if (isCrashed) CyberError else CyberTextSecondary,
                            style = MaterialTheme.typography.labelSmall
                        )
                        // This line and the row's red tint and border are all driven by isCrashed
                        // alone. Switching the toggle changes them in the same recomposition.
                        Text(
                            text = if (isCrashed) "UAV INCIDENT / CRASH OCCURRED" else "NO INCIDENT / FLIGHT NOMINAL",
                            color = Color.White,
                            style = MaterialTheme.typography.titleSmall
                        )
                    }
                }

                // Crash description, shown only when an incident is declared
                AnimatedVisibility(visible = isCrashed) {
                    // AnimatedVisibility keeps this field in composition until its exit animation
                    // ends, then removes it. Hiding the field does not itself change
                    // crashDescription. The fixed 80 dp height makes long text scroll inside the
                    // field instead of growing the form.
                    OutlinedTextField(
                        value = crashDescription,
                        onValueChange = { viewModel.onCrashDescriptionChanged(it) },
                        label = { Text("DETAILED INCIDENT / CRASH ANALYSIS REPORTED", style = MaterialTheme.typography.labelSmall) },
                        placeholder = { Text("Describe the failure mode, loss of signal, propeller contact...", color = CyberError.copy(alpha = 0.4f)) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(80.dp),
                        textStyle = MaterialTheme.typography.bodyMedium,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedBorderColor = CyberError,
                            unfocusedBorderColor = CyberError.copy(alpha = 0.5f)
                        )
                    )
                }
            }

            // Notes field (always visible)
            Column(
                modifier = Modifier.alpha(sec4Alpha.value),
                verticalArrangement = Arrangement.spacedBy(CyberDimens.paddingSm)
            ) {
                // The notes group reuses sec4Alpha, so it fades in together with the incident
                // section rather than with its own step.
                SectionHeader("REPORTER_NOTES // ADDITIONAL_OBSERVATIONS")
                // Notes have no singleLine and a fixed 80 dp height, so newlines are allowed and
                // extra text scrolls inside the box. The value is sent to onNotesChanged as typed.
                OutlinedTextField(
                    value = notes,
                    onValueChange = { viewModel.onNotesChanged(it) },
                    placeholder = { Text("Add custom SITL constants, wind buffet profiles...", color = CyberTextSecondary) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(80.dp),
                    textStyle = MaterialTheme.typography.bodyMedium,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedContainerColor = CyberSurface.copy(alpha = 0.3f),
                        unfocusedContainerColor = CyberSurface.copy(alpha = 0.1f),
                        focusedBorderColor = CyberPrimary,
                        unfocusedBorderColor = CyberPanelBorder
                    )
                )
            }
        }

        // Error Box if present
        if (validationError != null) {
            // validationError is a delegated property, so Kotlin cannot smart-cast it to non-null
            // after the check above, and the ?: "" fallback is needed to compile. The message sits
            // outside the scrolling form, so it stays visible above the button wherever the form
            // is scrolled.
            Text(
                text = validationError ?: "",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = CyberDimens.paddingLg, vertical = CyberDimens.paddingSm),
                color = CyberError,
                style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Bold)
            )
        }

        // Glow Save Button
        GlowButton(
            text = "TRANSMIT FLIGHT REPORT",
            onClick = {
                viewModel.submitReport(
                    onSuccess = onSuccess,
                    onFailure = { validationError = it }
                )
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(CyberDimens.paddingLg),
            isLoading = isSubmitting,
            glowColor = CyberPrimary
        )
    }
}
