/*
 * Defines three reusable pieces of Compose UI as stored lambda values: a warning banner for mock
 * simulation mode, a log-out icon, and a team photo with a caption overlay. Each one wraps its
 * body in composableLambdaInstance with a fixed key and casts the result to a plain composable
 * function type, so callers can pass it straight into a content or icon slot. The values are built
 * once, when the object is first used, and hold no state.
 */
package com.example.flankeruav.ui.main

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.flankeruav.R
import com.example.flankeruav.theme.CyberDimens
import com.example.flankeruav.theme.CyberError
import com.example.flankeruav.theme.CyberPrimary
import com.example.flankeruav.theme.CyberTertiary

/**
 * The suppression covers the three `as` casts from the runtime's lambda wrapper to composable
 * function types.
 */
@Suppress("UNCHECKED_CAST")
object MainScreenSingletons {
    // Banner row shown while the mock simulation is active
    internal val mockSimulationBanner: @Composable ColumnScope.() -> Unit = composableLambdaInstance(
        -1905791267,
        false,
        @Composable fun ColumnScope.() {
            // The first argument is the lambda's fixed group key, so it must stay unique within
            // this object. Holding the lambda here means one instance is reused
            // across recompositions.
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = CyberDimens.paddingLg, vertical = 6.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The description is null because the text beside the icon already carries the
                // message for screen readers.
                Icon(
                    imageVector = Icons.Default.Warning,
                    contentDescription = null,
                    modifier = Modifier.size(CyberDimens.iconSizeSm),
                    tint = CyberTertiary
                )
                // This gap keeps the warning icon from touching the banner text.
                Spacer(Modifier.width(CyberDimens.paddingSm))
                // Bold small label text in the same tertiary tint as the icon makes the icon and
                // text read as one warning.
                Text(
                    text = "MOCK SIMULATION ACTIVE // LOCAL PERSISTENCE RUNNING",
                    color = CyberTertiary,
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontWeight = FontWeight.Bold
                    )
                )
            }
        }
    ) as @Composable ColumnScope.() -> Unit

    /**
     * This lambda has no receiver, so it fits any composable slot, such as the icon of a button.
     * Unlike the banner icon, it is the only content in its slot, so it sets "Log Out" as its
     * description.
     */
    internal val logOutIcon: @Composable () -> Unit = composableLambdaInstance(
        -1302659000,
        false,
        @Composable fun() {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ExitToApp,
                contentDescription = "Log Out",
                modifier = Modifier.size(CyberDimens.iconSizeMd),
                tint = CyberError
            )
        }
    ) as @Composable () -> Unit

    /**
     * The ColumnScope receiver means this lambda can only be invoked inside a column, although its
     * body uses no column-specific modifier.
     */
    internal val teamPhoto: @Composable ColumnScope.() -> Unit = composableLambdaInstance(
        -1858790285,
        false,
        @Composable fun ColumnScope.() {
            // Box draws its children in order, so the photo is drawn first and the caption box is
            // painted over it. Crop scaling fills the whole area and cuts off any overflow, and
            // the clip rounds the corners with the theme's medium shape.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // Image
                Image(
                    painter = painterResource(R.drawable.uav_team),
                    contentDescription = "UAV Team",
                    modifier = Modifier.fillMaxSize().clip(MaterialTheme.shapes.medium),
                    contentScale = ContentScale.Crop
                )

                // Overlay detail text
                Box(
                    modifier = Modifier.align(Alignment.BottomStart)
                        .background(Color.Black.copy(alpha = 0.5f))
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The caption is pinned to the bottom-left corner on a half-transparent black
                    // backing, so it stays readable over any part of the photo.
                    Text(
                        text = "FLANKER UAV // TEAM PROTO-01",
                        color = CyberPrimary,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    ) as @Composable ColumnScope.() -> Unit
}
