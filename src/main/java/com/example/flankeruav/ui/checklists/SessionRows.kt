/*
 * Stateless check rows for a checklist session: each composable takes its checked values from the
 * caller and only reports toggles back through callbacks. The pre-field and pre-flight rows both
 * go through CheckRow and differ only in the badge word they pass. The deployment row places two
 * LabeledCheck boxes beside its name. All boxes share checkColors, so their colours change
 * together.
 */
package com.example.flankeruav.ui.checklists

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.flankeruav.theme.CyberCard
import com.example.flankeruav.theme.CyberDimens
import com.example.flankeruav.theme.CyberError
import com.example.flankeruav.theme.CyberPanelBorder
import com.example.flankeruav.theme.CyberSuccess
import com.example.flankeruav.theme.CyberTertiary
import com.example.flankeruav.theme.CyberTextMuted
import com.example.flankeruav.theme.CyberTextSecondary
import com.example.flankeruav.theme.StatusBadge

/**
 * One deployment entry with its quantity and two checks: packed in the LAB, present in the FIELD.
 */
@Composable
fun SessionDeploymentRowCard(
    row: DeploymentRow,
    isLabChecked: Boolean,
    isFieldChecked: Boolean,
    onLabToggled: (Boolean) -> Unit,
    onFieldToggled: (Boolean) -> Unit
) {
    // The name column takes weight(1f), so both checks stay at the right edge however long the
    // name is.
    CyberCard(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(text = row.name, color = Color.White, style = MaterialTheme.typography.bodyMedium)
                Text(text = "QTY: ${row.qty}", color = CyberTertiary, style = MaterialTheme.typography.labelSmall)
            }
            // Each callback receives the box's new value, but the box only changes once the caller
            // passes it back in isLabChecked or isFieldChecked.
            LabeledCheck("LAB", isLabChecked, onLabToggled)
            LabeledCheck("FIELD", isFieldChecked, onFieldToggled)
        }
    }
}

/** One pre-field item; critical ones get a red border and a CRITICAL badge. */
@Composable
fun SessionPreFieldRow(item: ParsedPreFieldItem, isChecked: Boolean, onToggled: (Boolean) -> Unit) {
    // A non-required item passes null, which gives it the plain border and no badge.
    CheckRow(item.name, item.description, if (item.required) "CRITICAL" else null, isChecked, onToggled)
}

/** One pre-flight item; required ones get a red border and a REQUIRED badge. */
@Composable
fun SessionPreFlightRow(item: ParsedPreFlightItem, isChecked: Boolean, onToggled: (Boolean) -> Unit) {
    CheckRow(item.name, item.description, if (item.required) "REQUIRED" else null, isChecked, onToggled)
}

/** A check box beside the name and description; [badge] is shown only when not null. */
@Composable
private fun CheckRow(name: String, description: String, badge: String?, isChecked: Boolean, onToggled: (Boolean) -> Unit) {
    // The border turns half-alpha CyberError whenever any badge is shown, so CRITICAL and REQUIRED
    // rows look alike apart from the badge word.
    CyberCard(
        modifier = Modifier.fillMaxWidth(),
        borderColor = if (badge != null) CyberError.copy(alpha = 0.5f) else CyberPanelBorder
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // This is a controlled checkbox: isChecked decides what is shown, so a caller that
            // ignores onToggled leaves it unchanged.
            Checkbox(checked = isChecked, onCheckedChange = onToggled, colors = checkColors())
            Spacer(modifier = Modifier.width(CyberDimens.paddingSm))
            Column(modifier = Modifier.weight(1f)) {
                // Checked items dim their name to the muted colour, while unchecked ones stay
                // white.
                Text(
                    text = name,
                    color = if (isChecked) CyberTextMuted else Color.White,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
                )
                // An empty description drops both the 2 dp spacer and the text. A blank but
                // non-empty description still takes up space.
                if (description.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(text = description, color = CyberTextSecondary, style = MaterialTheme.typography.bodySmall)
                }
            }
            if (badge != null) StatusBadge(text = badge, color = CyberError)
        }
    }
}

/** A small check box with its caption underneath. */
@Composable
private fun LabeledCheck(label: String, checked: Boolean, onToggled: (Boolean) -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Checkbox(checked = checked, onCheckedChange = onToggled, colors = checkColors())
        Text(text = label, color = CyberTextMuted, style = MaterialTheme.typography.labelSmall)
    }
}

/**
 * Green fill with a black tick when checked, a muted outline when not.
 */
@Composable
private fun checkColors() = CheckboxDefaults.colors(
    checkedColor = CyberSuccess,
    uncheckedColor = CyberTextMuted,
    checkmarkColor = Color.Black
)
