/*
 * Renders the checklist hub: a top bar over a body chosen by the view model's UI state. The body
 * shows a shimmer placeholder while loading, a centred error message on failure, or, on success,
 * one scrolling list with template cards followed by the submission history. ChecklistScreen only
 * collects state and forwards events: tapping a template hands that template to onTemplateSelect,
 * and the back arrow calls onBack. TemplateCard and SessionLogCard each draw one row from the data
 * passed in, and the only thing either keeps across recompositions is SessionLogCard's cached date
 * text.
 */
package com.example.flankeruav.ui.checklists

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.example.flankeruav.data.ChecklistSessionData
import com.example.flankeruav.data.ChecklistTemplate
import com.example.flankeruav.theme.CyberDimens
import com.example.flankeruav.theme.CyberCard
import com.example.flankeruav.theme.CyberTopBar
import com.example.flankeruav.theme.ShimmerLoading
import com.example.flankeruav.theme.StatusBadge
import com.example.flankeruav.theme.CyberBackground
import com.example.flankeruav.theme.CyberError
import com.example.flankeruav.theme.CyberPanelBorder
import com.example.flankeruav.theme.CyberPrimary
import com.example.flankeruav.theme.CyberSecondary
import com.example.flankeruav.theme.CyberSuccess
import com.example.flankeruav.theme.CyberTertiary
import com.example.flankeruav.theme.CyberTextMuted
import com.example.flankeruav.theme.CyberTextSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun ChecklistScreen(
    viewModel: ChecklistViewModel,
    onTemplateSelect: (ChecklistTemplate) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // collectAsState is called without an initial value, so uiState must be a StateFlow. The by
    // delegate makes every new state it emits recompose this function.
    val uiState by viewModel.uiState.collectAsState()

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(CyberBackground)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        CyberTopBar(
            title = "CHECKLIST HUB",
            subtitle = "OPERATIONAL STATUS SAFETY RUNS",
            onBack = onBack
        )

        // Binding uiState to a local val lets each branch smart-cast state to its subtype and read
        // its fields. A delegated property cannot be smart-cast this way.
        when (val state = uiState) {
            is ChecklistUiState.Loading -> {
                // weight(1f) makes the placeholder fill only the height left under the top bar
                // inside the parent Column, with four shimmer rows.
                ShimmerLoading(modifier = Modifier.weight(1f), itemCount = 4)
            }
            is ChecklistUiState.Error -> {
                // The error box fills the remaining space and centres the text, which is the view
                // model's message with an ERROR prefix.
                Box(modifier = Modifier.fillMaxSize().padding(CyberDimens.paddingLg), contentAlignment = Alignment.Center) {
                    Text(
                        text = "ERROR: ${state.message}",
                        color = CyberError,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            }
            is ChecklistUiState.Success -> {
                // Headings, templates and sessions all live in this one lazy list, so both
                // sections scroll together. spacedBy puts paddingLg between every item, headers
                // included.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(CyberDimens.paddingLg),
                    verticalArrangement = Arrangement.spacedBy(CyberDimens.paddingLg)
                ) {
                    // Section: Available Templates
                    item {
                        Text(
                            text = "AVAILABLE DIAGNOSTICS",
                            style = MaterialTheme.typography.labelSmall.copy(
                                fontWeight = FontWeight.Bold,
                                textDecoration = TextDecoration.Underline
                            ),
                            color = CyberTextSecondary
                        )
                    }

                    // The index is ignored and no keys are given, so items are tracked by
                    // position. Each card's click passes its own template up unchanged.
                    itemsIndexed(state.templates) { _, template ->
                        TemplateCard(template, onClick = { onTemplateSelect(template) })
                    }

                    // Section: Submission History
                    item {
                        // This spacer adds paddingMd on top of the list's normal item spacing, so
                        // the history section sits visibly apart from the templates.
                        Spacer(modifier = Modifier.height(CyberDimens.paddingMd))
                        Text(
                            text = "SUBMISSION HISTORY",
                            style = MaterialTheme.typography.labelSmall.copy(
                                fontWeight = FontWeight.Bold,
                                textDecoration = TextDecoration.Underline
                            ),
                            color = CyberTextSecondary
                        )
                    }

                    // An empty history produces a single placeholder text item instead of zero
                    // rows, so the SUBMISSION HISTORY header never appears with nothing under it.
                    if (state.sessions.isEmpty()) {
                        item {
                            Text(
                                text = "NO COMPLETED CHECKLIST SESSIONS FOUND.",
                                color = CyberTextMuted,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    } else {
                        itemsIndexed(state.sessions) { _, session ->
                            SessionLogCard(session)
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun TemplateCard(template: ChecklistTemplate, onClick: () -> Unit) {
    CyberCard(
        modifier = Modifier.fillMaxWidth(),
        onClick = onClick
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // The colour comes from an exact, case-sensitive match on the category. PRE-FLIGHT
                // is primary, PRE-FIELD TEST is secondary, and anything else falls to tertiary,
                // including pre-flight in lower case or an empty string.
                Text(
                    text = template.category,
                    color = when (template.category) {
                        "PRE-FLIGHT" -> CyberPrimary
                        "PRE-FIELD TEST" -> CyberSecondary
                        else -> CyberTertiary
                    },
                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
                )
                Spacer(modifier = Modifier.height(2.dp))
                Text(
                    text = template.name,
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(modifier = Modifier.height(4.dp))
                // The count is the size of the template's items list, so a template with 12 items
                // reads 12 DIAGNOSTIC STEPS DEFINED.
                Text(
                    text = "${template.items.size} DIAGNOSTIC STEPS DEFINED",
                    color = CyberTextMuted,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            // The icon only signals that the card starts a run. The click handler sits on the
            // enclosing CyberCard, so the whole card is the tap target.
            Icon(
                imageVector = Icons.Default.PlayArrow,
                contentDescription = "Start",
                tint = CyberPrimary
            )
        }
    }
}

@Composable
fun SessionLogCard(session: ChecklistSessionData) {
    // remember is keyed on the timestamp, so the formatter is built and run again only when
    // submittedAtMs changes, not on every recomposition. The value is epoch milliseconds rendered
    // in the device's default time zone, and Locale.US keeps the digits and separators fixed.
    val dateString = remember(session.submittedAtMs) {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(session.submittedAtMs))
    }

    CyberCard(modifier = Modifier.fillMaxWidth()) {
        Column {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = session.checklistName,
                        color = Color.White,
                        style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold)
                    )
                    Text(
                        text = "BY: ${session.submittedBy}",
                        color = CyberTextSecondary,
                        style = MaterialTheme.typography.labelSmall
                    )
                }

                // The badge text and its colour both come from the same clearForFlight flag, so a
                // green badge always reads CLEAR FOR FLIGHT and a red one always reads NO GO //
                // REJECT.
                StatusBadge(
                    text = if (session.clearForFlight) "CLEAR FOR FLIGHT" else "NO GO // REJECT",
                    color = if (session.clearForFlight) CyberSuccess else CyberError
                )
            }

            // The divider uses the panel border colour at half alpha, separating the header row
            // from the detail row.
            HorizontalDivider(
                modifier = Modifier.padding(vertical = CyberDimens.paddingSm),
                color = CyberPanelBorder.copy(alpha = 0.5f)
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The counts are printed as stored, not worked out from the percentage.
                // completionPct is formatted with %.0f, which rounds half up with no decimals, and
                // %% gives a literal percent sign. For example, 7 of 9 items with a percentage of
                // 77.78 shows CHECKS: 7/9 (78%).
                Text(
                    text = "CHECKS: ${session.completedItems}/${session.totalItems} (${String.format(Locale.US, "%.0f%%", session.completionPct)})",
                    color = CyberTextMuted,
                    style = MaterialTheme.typography.labelSmall
                )
                // This shows the timestamp text cached above, set against the right edge by the
                // row's SpaceBetween arrangement.
                Text(
                    text = dateString,
                    color = CyberTextMuted,
                    style = MaterialTheme.typography.labelSmall
                )
            }

            // The notes block, with its spacer, is drawn only for a non-empty string. Notes made
            // only of spaces still count as non-empty and produce a NOTES: line.
            if (session.notes.isNotEmpty()) {
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = "NOTES: ${session.notes}",
                    color = CyberTextSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
