package com.example.flankeruav.data

/**
 * Fixed list of selectable UAV model names, with a default drawn from that list.
 */
object UavVersions {
    val AVAILABLE_MODELS = listOf(
        "DragonFly E1",
        "DragonFly E1.1",
        "DragonFly E1.2",
        "DragonFly E1.2.2",
        "DragonFly E1.3"
    )
    val DEFAULT_MODEL = "DragonFly E1.2.2"
}
