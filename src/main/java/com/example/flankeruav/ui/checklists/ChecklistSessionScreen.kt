/*
 * Turns checklist item labels into structured rows and renders an interactive session screen for
 * one template. ChecklistSessionScreen collects checked ids, notes, the flight decision and the
 * submitting flag from the view model, and picks a parser by template.category. It computes
 * completion from checked ids, then lists the parsed rows grouped under labelled headers. Every
 * toggle, note edit and the submit press goes back through the view model. A failed submission
 * puts its message into local state, which opens an error dialog until dismissed.
 */
package com.example.flankeruav.ui.checklists

import androidx.compose.animation.core.EaseInOutQuad
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.flankeruav.data.ChecklistItem
import com.example.flankeruav.data.ChecklistTemplate
import com.example.flankeruav.theme.CyberCard
import com.example.flankeruav.theme.CyberDimens
import com.example.flankeruav.theme.CyberTopBar
import com.example.flankeruav.theme.GlowButton
import com.example.flankeruav.theme.SectionHeader
import com.example.flankeruav.theme.CyberBackground
import com.example.flankeruav.theme.CyberError
import com.example.flankeruav.theme.CyberPanelBorder
import com.example.flankeruav.theme.CyberPrimary
import com.example.flankeruav.theme.CyberSuccess
import com.example.flankeruav.theme.CyberSurface
import com.example.flankeruav.theme.CyberTextMuted
import com.example.flankeruav.theme.CyberTertiary

import java.util.Locale

/**
 * Expands each "Category: a, b (n)" label into one row per listed part. For example, "Power: LiPo
 * (4), Charger" becomes LiPo with qty "4" and Charger with qty "1", both under category "Power"
 * and with ids "<item.id>-0" and "<item.id>-1". Commas inside parentheses do not split a part: the
 * lookahead rejects a comma that is followed by non-"(" characters and then ")". So "LiPo (4,
 * spare), Charger" yields qty "4, spare" for LiPo.
 */
fun parseDeploymentItems(items: List<ChecklistItem>): List<DeploymentRow> {
    val rows = mutableListOf<DeploymentRow>()
    items.forEach { item ->
        val colonIdx = item.label.indexOf(": ")
        // Labels without ": " produce no rows. Only the first ": " separates the category, so any
        // later colon stays inside the parts text.
        if (colonIdx < 0) return@forEach
        val category = item.label.substring(0, colonIdx).trim()
        val itemsStr = item.label.substring(colonIdx + 2).trim()
        // Split on commas that are not inside parentheses
        itemsStr.split(Regex(",\\s*(?![^(]*\\))")).forEachIndexed { idx, part ->
            val trimmed = part.trim()
            // An empty part, such as the one after a trailing comma, is skipped. Its index is
            // still consumed, so each id suffix stays tied to the part's position.
            if (trimmed.isEmpty()) return@forEachIndexed
            // A trailing "(...)" holds the quantity
            val qtyMatch = Regex("\\(([^)]+)\\)\\s*$").find(trimmed)
            // The name drops the trailing parenthetical. A "(...)" that is not at the end stays
            // part of the name.
            val name = if (qtyMatch != null) trimmed.substring(0, qtyMatch.range.first).trim() else trimmed
            // With no trailing parentheses the quantity defaults to the string "1". The quantity
            // is kept as text, never parsed as a number.
            val qty = qtyMatch?.groupValues?.get(1) ?: "1"
            rows.add(
                DeploymentRow(
                    id = "${item.id}-$idx",
                    category = category,
                    name = name,
                    qty = qty
                )
            )
        }
    }
    return rows
}

/**
 * Splits a "System / Subsystem: description" label. For example, "Airframe / Motors: CRITICAL:
 * spin test" gives system "Airframe", subsystem and name "Motors", description "spin test", and
 * required true. Without " / " the system becomes "GENERAL". Without ": " the whole remainder is
 * the subsystem and the description is empty.
 */
fun parsePreFieldItem(item: ChecklistItem): ParsedPreFieldItem {
    val text = item.label
    var system = ""
    var rest = text
    if (text.contains(" / ")) {
        val splitIdx = text.indexOf(" / ")
        system = text.substring(0, splitIdx).trim()
        // Adding 3 skips the separator " / " itself.
        rest = text.substring(splitIdx + 3).trim()
    }
    var subsystem = rest
    var description = ""
    if (rest.contains(": ")) {
        val splitIdx = rest.indexOf(": ")
        subsystem = rest.substring(0, splitIdx).trim()
        description = rest.substring(splitIdx + 2).trim()
    }
    // The "CRITICAL: " prefix can only raise the required flag. A mandatory item stays required
    // whether or not the prefix is present.
    var isCritical = item.isMandatory
    if (description.startsWith("CRITICAL: ")) {
        // 10 is the length of "CRITICAL: ", so only the text after the prefix is kept.
        description = description.substring(10).trim()
        isCritical = true
    }
    return ParsedPreFieldItem(
        id = item.id,
        system = system.ifEmpty { "GENERAL" },
        subsystem = subsystem,
        name = subsystem,
        description = description,
        required = isCritical
    )
}

/**
 * Splits a "Phase: Name - description" label on the first ": " and then the first " - ". For
 * example, "Takeoff: Arm motors - props clear" gives phase "Takeoff", name "Arm motors" and
 * description "props clear". With no colon the phase is "GENERAL". With no dash the whole
 * remainder is the name. Because the colon is taken first, "A - B: C" gives phase "A - B" and name
 * "C".
 */
fun parsePreFlightItem(item: ChecklistItem): ParsedPreFlightItem {
    val text = item.label
    var phase = ""
    var rest = text
    val colonIdx = rest.indexOf(": ")
    if (colonIdx >= 0) {
        phase = rest.substring(0, colonIdx).trim()
        rest = rest.substring(colonIdx + 2).trim()
    }

    var name = rest
    var description = ""
    val dashIdx = rest.indexOf(" - ")
    if (dashIdx >= 0) {
        name = rest.substring(0, dashIdx).trim()
        description = rest.substring(dashIdx + 3).trim()
    }

    return ParsedPreFlightItem(
        id = item.id,
        phase = phase.ifEmpty { "GENERAL" },
        name = name,
        description = description,
        required = item.isMandatory
    )
}

/**
 * Session screen for one template. It derives progress from the view model's checked-id set,
 * renders rows by category, and submits through viewModel.submitSession, which reports success to
 * the caller and failure to a local dialog.
 */
@Composable
fun ChecklistSessionScreen(
    template: ChecklistTemplate,
    viewModel: ChecklistViewModel,
    onSuccess: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Each collected flow recomposes the screen when it emits. checkedItems is only tested for
    // membership with string ids.
    val checkedItems by viewModel.checkedItems.collectAsState()
    val notes by viewModel.notes.collectAsState()
    val clearForFlight by viewModel.clearForFlight.collectAsState()
    val isSubmitting by viewModel.isSubmitting.collectAsState()
    // Holds the failure message from the last submission. Null means no dialog is shown.
    var showErrorDialog by remember { mutableStateOf<String?>(null) }

    val isDeployment = template.category == "DEPLOYMENT"
    // Parsing is remembered per template.items and reruns only when that list changes. Each of the
    // three lists is non-empty only for its matching category.
    val deploymentRows = remember(template.items) {
        if (isDeployment) parseDeploymentItems(template.items) else emptyList()
    }
    val preFieldItems = remember(template.items) {
        if (template.category == "PRE-FIELD TEST") template.items.map { parsePreFieldItem(it) } else emptyList()
    }
    val preFlightItems = remember(template.items) {
        if (template.category == "PRE-FLIGHT") template.items.map { parsePreFlightItem(it) } else emptyList()
    }

    // Deployment rows have a lab and a field check each
    val totalItems = if (isDeployment) deploymentRows.size * 2 else template.items.size
    // Deployment check ids add a "lab-" or "field-" prefix to the row id, such as "lab-7-1". For
    // example, 3 rows with 2 lab checks and 1 field check give 3 of 6, which is 50%.
    val completedItems = if (isDeployment) {
        deploymentRows.count { "lab-${it.id}" in checkedItems } +
            deploymentRows.count { "field-${it.id}" in checkedItems }
    } else {
        template.items.count { it.id in checkedItems }
    }
    // A template with no items counts as 100%, which avoids dividing by zero. For example, 2 of 3
    // gives 66.67.
    val completionPct = if (totalItems > 0) (completedItems.toFloat() / totalItems.toFloat()) * 100f else 100f

    // The bar animates toward the completion fraction from 0 to 1 over 500 ms. The text in
    // CompletionSummary uses the unanimated percentage.
    val animatedProgress by animateFloatAsState(
        targetValue = (completionPct / 100f),
        animationSpec = tween(500, easing = EaseInOutQuad),
        label = "completionProgress"
    )

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(CyberBackground)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        CyberTopBar(
            title = "RUNNING SESSION",
            subtitle = template.name.uppercase(Locale.US),
            onBack = onBack,
            backIcon = Icons.Default.Close,
            backIconTint = CyberError
        )

        CyberCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = CyberDimens.paddingLg, vertical = CyberDimens.paddingSm)
        ) {
            CompletionSummary(
                completionPct = completionPct,
                animatedProgress = animatedProgress,
                completedItems = completedItems,
                totalItems = totalItems
            )
        }

        // weight(1f) lets the list take the remaining height, which keeps the submit button pinned
        // below it.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = CyberDimens.paddingLg, vertical = 0.dp),
            verticalArrangement = Arrangement.spacedBy(CyberDimens.paddingSm)
        ) {
            item { Spacer(modifier = Modifier.height(CyberDimens.paddingSm)) }

            if (isDeployment) {
                // groupBy keeps categories in the order they first appear. Each group emits one
                // header item followed by its rows.
                val grouped = deploymentRows.groupBy { it.category }
                grouped.forEach { (categoryName, rows) ->
                    item {
                        GroupLabel(
                            text = "CATEGORY: ${categoryName.uppercase(Locale.US)}",
                            color = CyberTertiary
                        )
                    }
                    // The lab and field switches write separate ids, so each half counts on its
                    // own toward completion.
                    itemsIndexed(rows) { _, row ->
                        SessionDeploymentRowCard(
                            row = row,
                            isLabChecked = "lab-${row.id}" in checkedItems,
                            isFieldChecked = "field-${row.id}" in checkedItems,
                            onLabToggled = { checked -> viewModel.setChecked("lab-${row.id}", checked) },
                            onFieldToggled = { checked -> viewModel.setChecked("field-${row.id}", checked) }
                        )
                    }
                }
            } else if (template.category == "PRE-FIELD TEST") {
                // Items whose label lacked " / " are gathered under the "GENERAL" system.
                val grouped = preFieldItems.groupBy { it.system }
                grouped.forEach { (systemName, systemItems) ->
                    item {
                        GroupLabel(
                            text = "SYSTEM: ${systemName.uppercase(Locale.US)}",
                            color = CyberPrimary
                        )
                    }
                    itemsIndexed(systemItems) { _, parsed ->
                        SessionPreFieldRow(
                            item = parsed,
                            isChecked = parsed.id in checkedItems,
                            onToggled = { checked -> viewModel.setChecked(parsed.id, checked) }
                        )
                    }
                }
            } else {
                // Items whose label lacked ": " are gathered under the "GENERAL" phase.
                val grouped = preFlightItems.groupBy { it.phase }
                grouped.forEach { (phaseName, phaseItems) ->
                    item {
                        GroupLabel(
                            text = "PHASE: ${phaseName.uppercase(Locale.US)}",
                            color = CyberSuccess
                        )
                    }
                    itemsIndexed(phaseItems) { _, parsed ->
                        SessionPreFlightRow(
                            item = parsed,
                            isChecked = parsed.id in checkedItems,
                            onToggled = { checked -> viewModel.setChecked(parsed.id, checked) }
                        )
                    }
                }
            }

            item {
                Spacer(modifier = Modifier.height(CyberDimens.paddingSm))
                SectionHeader(title = "SESSION_REPORT // NOTES & AUDIT")
                // The field shows the view model's notes value. Each edit is sent to
                // onNotesChanged and only appears once the flow emits it back.
                OutlinedTextField(
                    value = notes,
                    onValueChange = { viewModel.onNotesChanged(it) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(80.dp),
                    textStyle = MaterialTheme.typography.bodyMedium,
                    placeholder = { Text("Enter session notes...") },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedBorderColor = CyberPrimary,
                        unfocusedBorderColor = CyberPanelBorder,
                        focusedContainerColor = CyberSurface.copy(alpha = 0.3f),
                        unfocusedContainerColor = CyberSurface.copy(alpha = 0.1f)
                    )
                )
            }

            // The go/no-go decision appears only for non-deployment templates. Deployment sessions
            // get a spacer instead.
            if (!isDeployment) {
                item {
                    val statusColor = if (clearForFlight) CyberSuccess else CyberError
                    // Tapping anywhere on the row sends the inverse of the current decision, the
                    // same change the Switch reports. The first padding sets the outer margin and
                    // the last padding insets the content inside the tinted border.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 0.dp, vertical = CyberDimens.paddingMd)
                            .clip(MaterialTheme.shapes.small)
                            .background(statusColor.copy(alpha = 0.08f))
                            .border(1.dp, statusColor.copy(alpha = 0.4f), MaterialTheme.shapes.small)
                            .clickable { viewModel.onClearForFlightChanged(!clearForFlight) }
                            .padding(CyberDimens.paddingMd),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The track colour follows the decision: success colour when cleared,
                        // error colour otherwise.
                        Switch(
                            checked = clearForFlight,
                            onCheckedChange = { viewModel.onClearForFlightChanged(it) },
                            colors = SwitchDefaults.colors(
                                checkedThumbColor = Color.Black,
                                checkedTrackColor = CyberSuccess,
                                uncheckedThumbColor = Color.White,
                                uncheckedTrackColor = CyberError
                            )
                        )
                        Spacer(modifier = Modifier.width(CyberDimens.paddingLg))
                        Column {
                            Text(
                                text = "GOTO // FLIGHT STATUS DECISION",
                                color = statusColor,
                                style = MaterialTheme.typography.labelSmall
                            )
                            Text(
                                text = if (clearForFlight) "CLEAR FOR FLIGHT // GO" else "UNRESOLVED // NO-GO STATUS",
                                color = Color.White,
                                style = MaterialTheme.typography.titleSmall
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(CyberDimens.paddingLg))
                }
            } else {
                item { Spacer(modifier = Modifier.height(CyberDimens.paddingSm)) }
            }
        }

        // Submission is handed to the view model with the template. onSuccess passes straight
        // through, while a failure message is stored so the dialog opens. isLoading mirrors the
        // view model's submitting flag.
        GlowButton(
            text = "TRANSMIT SUBMISSION",
            onClick = {
                viewModel.submitSession(
                    template = template,
                    onSuccess = onSuccess,
                    onFailure = { error -> showErrorDialog = error }
                )
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(CyberDimens.paddingLg),
            isLoading = isSubmitting,
            glowColor = CyberPrimary
        )
    }

    // The dialog stays shown while a message is held. Both the dismiss request and the button
    // clear it.
    if (showErrorDialog != null) {
        AlertDialog(
            onDismissRequest = { showErrorDialog = null },
            confirmButton = {
                TextButton(onClick = { showErrorDialog = null }) {
                    Text("DISMISS")
                }
            },
            title = { Text("SUBMISSION FAILED") },
            text = {
                Text(
                    text = showErrorDialog ?: "Unknown error",
                    color = Color.White,
                    style = MaterialTheme.typography.bodyMedium
                )
            },
            containerColor = CyberSurface,
            textContentColor = Color.White
        )
    }
}

/**
 * Shows the verified count, the rounded percentage and the animated bar. Both the percentage and
 * the bar use the success colour only at exactly 100%.
 */
@Composable
private fun CompletionSummary(
    completionPct: Float,
    animatedProgress: Float,
    completedItems: Int,
    totalItems: Int
) {
    val progressColor = when {
        // Exact float equality holds for complete sessions, because n divided by n is exactly 1
        // and times 100 is exactly 100. Empty templates also give 100f.
        completionPct == 100f -> CyberSuccess
        else -> CyberPrimary
    }

    Column {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(
                    text = "COMPLETION PROGRESS",
                    color = CyberTextMuted,
                    style = MaterialTheme.typography.labelSmall
                )
                Text(
                    text = "$completedItems / $totalItems CHECKS VERIFIED",
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium
                )
            }
            // "%.0f" rounds to a whole number, so 66.67 is shown as "67%".
            Text(
                text = "${String.format(Locale.US, "%.0f", completionPct)}%",
                color = progressColor,
                style = MaterialTheme.typography.displayLarge.copy(fontSize = 24.sp)
            )
        }
        Spacer(Modifier.height(CyberDimens.paddingMd))
        // The progress is passed as a lambda reading the animated value, so the bar follows the
        // animation.
        LinearProgressIndicator(
            progress = { animatedProgress },
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .clip(RoundedCornerShape(3.dp)),
            color = progressColor,
            trackColor = CyberPanelBorder
        )
    }
}

/**
 * Coloured bold header text placed above each group of rows.
 */
@Composable
private fun GroupLabel(text: String, color: Color) {
    Text(
        text = text,
        modifier = Modifier.padding(vertical = 4.dp),
        color = color,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}
