/*
 * Unit-tests, without Android, the parsers that split a checklist item's single text into
 * structured deployment rows, pre-field items and pre-flight items.
 */
package com.example.flankeruav.ui.checklists

import com.example.flankeruav.data.ChecklistItem
import org.junit.Assert.assertEquals
import org.junit.Test

class ChecklistParsingTest {
    @Test
    fun itemTextIsSplitIntoRowsAndParts() {
        // The deployment text splits on commas outside parentheses, so "Pliers (Needle, Regular)"
        // stays whole. An empty part is dropped but still uses up its index, which gives fd-3. A
        // trailing group such as "(2.0)" becomes the quantity, or "1" when there is none. Text
        // with no "Category:" prefix yields no row.
        val deployment = parseDeploymentItems(listOf(
            ChecklistItem("fd", "Tools: Pliers (Needle, Regular) (2.0), Tape, , Glue (1 set)", true),
            ChecklistItem("x", "no category here", true)
        ))
        assertEquals(
            listOf(
                DeploymentRow("fd-0", "Tools", "Pliers (Needle, Regular)", "2.0"),
                DeploymentRow("fd-1", "Tools", "Tape", "1"),
                DeploymentRow("fd-3", "Tools", "Glue", "1 set")
            ),
            deployment
        )

        // "Group / Name: CRITICAL: detail" yields a critical item even though the item is not
        // mandatory. Text with no separators falls back to GENERAL, with the whole text as both
        // names.
        assertEquals(
            ParsedPreFieldItem("a", "Power", "Battery", "Battery", "Check cells", true),
            parsePreFieldItem(ChecklistItem("a", "Power / Battery: CRITICAL: Check cells", false))
        )
        assertEquals(
            ParsedPreFieldItem("b", "GENERAL", "Loose text", "Loose text", "", true),
            parsePreFieldItem(ChecklistItem("b", "Loose text", true))
        )

        // "Phase: title - detail" splits at the dash. Without a phase the group is GENERAL, and
        // the last field follows the item's mandatory flag.
        assertEquals(
            ParsedPreFlightItem("c", "Takeoff", "Arm motors", "props clear", false),
            parsePreFlightItem(ChecklistItem("c", "Takeoff: Arm motors - props clear", false))
        )
        assertEquals(
            ParsedPreFlightItem("d", "GENERAL", "Plain", "text", true),
            parsePreFlightItem(ChecklistItem("d", "Plain - text", true))
        )
    }
}
