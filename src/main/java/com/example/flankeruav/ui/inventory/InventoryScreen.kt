/*
 * Renders a spare-parts inventory screen that collects the view model's UI state and switches
 * between a loading shimmer, an error message and a filterable list of stock cards. In the success
 * case, a search field and a horizontally scrolling row of category chips each hold local state.
 * That state is combined with the loaded items into a filtered list, which is recomputed only when
 * the items, the chosen category or the query change. Each item is drawn by InventoryItemCard, a
 * stateless card that reports plus and minus taps through callbacks. The screen wires those
 * callbacks to viewModel.updateStock with the item's displayed stock moved by one, and the top
 * bar's reload action calls viewModel.loadData.
 */
package com.example.flankeruav.ui.inventory

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.flankeruav.data.InventoryItemData
import com.example.flankeruav.theme.CyberBackground
import com.example.flankeruav.theme.CyberCard
import com.example.flankeruav.theme.CyberDimens
import com.example.flankeruav.theme.CyberError
import com.example.flankeruav.theme.CyberPanelBorder
import com.example.flankeruav.theme.CyberPrimary
import com.example.flankeruav.theme.CyberSuccess
import com.example.flankeruav.theme.CyberSurface
import com.example.flankeruav.theme.CyberTertiary
import com.example.flankeruav.theme.CyberTextMuted
import com.example.flankeruav.theme.CyberTextSecondary
import com.example.flankeruav.theme.CyberTopBar
import com.example.flankeruav.theme.SectionHeader
import com.example.flankeruav.theme.ShimmerLoading
import com.example.flankeruav.theme.StatusBadge
import java.util.Locale

/**
 * Entry composable for the screen; it owns only the filter inputs and leaves all item data and
 * stock changes to the view model passed in.
 */
@Composable
fun InventoryScreen(
    viewModel: InventoryViewModel,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Collecting the flow as Compose state means every new UI state recomposes the screen and
    // re-runs the branch selection below.
    val uiState by viewModel.uiState.collectAsState()
    // The category and query live in remember rather than the view model, so they survive
    // recomposition but reset when the screen leaves composition or the activity is recreated.
    var selectedCategory by remember { mutableStateOf("ALL") }
    // An empty query matches every item, because String.contains with an empty argument is true
    // for any string.
    var searchQuery by remember { mutableStateOf("") }

    // "ALL" is the value the filter treats as no category restriction; every other label is
    // compared to item.category ignoring case, so it must equal the stored category text apart
    // from letter case.
    val categories = listOf(
        "ALL",
        "MATERIALS",
        "MECHANICAL",
        "PROPULSION",
        "POWER",
        "AVIONICS",
        "COMMS",
        "CABLES & CONNECTORS"
    )

    // Status and navigation bar padding keep the top bar and the list clear of the system bars.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(CyberBackground)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        // The reload action is shown in every state, so a failed or finished load can be retried
        // from here.
        CyberTopBar(
            title = "INVENTORY LOG",
            subtitle = "SPARE PARTS LOGISTICS STACK",
            onBack = onBack,
            actions = {
                IconButton(onClick = { viewModel.loadData() }) {
                    Icon(
                        imageVector = Icons.Default.Refresh,
                        contentDescription = "RELOAD",
                        tint = CyberPrimary,
                        modifier = Modifier.size(16.dp)
                    )
                }
            }
        )

        // Binding uiState to a local val lets the branches smart cast it to reach message and
        // items, which a delegated property would not allow.
        when (val state = uiState) {
            is InventoryUiState.Loading -> {
                // weight(1f) makes the shimmer take the height left under the top bar inside this
                // Column.
                ShimmerLoading(Modifier.weight(1f), 3)
            }
            is InventoryUiState.Error -> {
                // The error text is centred in the remaining space and shows the state's message
                // verbatim after the prefix.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(CyberDimens.paddingLg),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "ERROR: ${state.message}",
                        color = CyberError,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            }
            is InventoryUiState.Success -> {
                // Search Bar
                OutlinedTextField(
                    value = searchQuery,
                    onValueChange = { searchQuery = it },
                    placeholder = { Text("SEARCH SKU, PRODUCT OR SUPPLIER...", style = MaterialTheme.typography.labelSmall) },
                    textStyle = MaterialTheme.typography.bodyMedium.copy(color = Color.White),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = CyberDimens.paddingLg, vertical = CyberDimens.paddingSm),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedBorderColor = CyberPrimary,
                        unfocusedBorderColor = CyberPanelBorder,
                        focusedContainerColor = CyberSurface.copy(alpha = 0.5f),
                        unfocusedContainerColor = CyberSurface.copy(alpha = 0.3f)
                    ),
                    leadingIcon = { Icon(imageVector = Icons.Default.Search, contentDescription = null, tint = CyberPrimary) }
                )

                // Category Filter Row
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = CyberDimens.paddingLg, vertical = CyberDimens.paddingSm),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each chip compares its label to selectedCategory to pick colours, and a tap
                    // sets selectedCategory, which re-keys the filtering below.
                    categories.forEach { cat ->
                        val isSelected = selectedCategory == cat
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .background(if (isSelected) CyberPrimary.copy(alpha = 0.15f) else CyberSurface.copy(alpha = 0.3f))
                                .border(
                                    width = 1.dp,
                                    color = if (isSelected) CyberPrimary else CyberPanelBorder,
                                    shape = RoundedCornerShape(4.dp)
                                )
                                .clickable { selectedCategory = cat }
                                .padding(horizontal = 12.dp, vertical = 6.dp)
                        ) {
                            Text(
                                text = cat,
                                color = if (isSelected) CyberPrimary else CyberTextMuted,
                                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
                            )
                        }
                    }
                }

                // Filtered List
                val itemsList = state.items
                // Keyed on the item list, the category and the query, so the filter runs again
                // only when one of them changes and is reused on other recompositions.
                val filteredItems = remember(itemsList, selectedCategory, searchQuery) {
                    // For example, with category "POWER" and query "bat", an item with category
                    // "Power" and product "LiPo Battery" is kept: "Power".uppercase equals
                    // "POWER", and the product contains "bat" ignoring case.
                    itemsList.filter { item ->
                        val matchesCategory = selectedCategory == "ALL" || item.category.uppercase(Locale.US) == selectedCategory.uppercase(Locale.US)
                        val q = searchQuery
                        // The query matches if any one of product, SKU, barcode or supplier
                        // contains it ignoring case, and an item is kept only when both the
                        // category and search conditions hold.
                        val matchesSearch = item.product.contains(q, ignoreCase = true) ||
                                item.sku.contains(q, ignoreCase = true) ||
                                item.barcode.contains(q, ignoreCase = true) ||
                                item.supplier.contains(q, ignoreCase = true)
                        matchesCategory && matchesSearch
                    }
                }

                // The list fills the space below the search field and chips, with the header, the
                // empty message or the cards as its items.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(CyberDimens.paddingLg),
                    verticalArrangement = Arrangement.spacedBy(CyberDimens.paddingLg)
                ) {
                    item {
                        // The count is the filtered size, so it drops as the search or category
                        // narrows the list, not the total loaded.
                        SectionHeader(title = "REGISTRY_PARTS // STOCK_MONITOR (${filteredItems.size} ITEMS)")
                    }

                    // The same message appears whether the loaded list is empty or the filters
                    // exclude every item.
                    if (filteredItems.isEmpty()) {
                        item {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 32.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = "NO MATCHING INVENTORY ITEMS IN REGISTER.",
                                    color = CyberTextMuted,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }
                        }
                    } else {
                        // The new stock value is worked out from the item as drawn in this
                        // composition, so stock 4 sends 3 on minus and 5 on plus; repeated taps
                        // before new items arrive send the same number.
                        itemsIndexed(filteredItems) { _, item ->
                            InventoryItemCard(
                                item = item,
                                onIncrement = { viewModel.updateStock(item.id, item.currentStock + 1) },
                                onDecrement = { viewModel.updateStock(item.id, item.currentStock - 1) }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one inventory item as a card; it changes nothing itself, and all data comes from item,
 * with stock taps passed out through the two callbacks.
 */
@Composable
fun InventoryItemCard(
    item: InventoryItemData,
    onIncrement: () -> Unit,
    onDecrement: () -> Unit
) {
    // Critical means strictly below the minimum: stock 2 with minimum 3 is critical, stock 3 with
    // minimum 3 is not. This flag drives the border, the glow and the stock count colour.
    val isCritical = item.currentStock < item.minStock
    // Only used to open the order link.
    val uriHandler = LocalUriHandler.current

    // A null glow colour is passed when the item is not critical, so only critical cards get a
    // glow.
    CyberCard(
        modifier = Modifier.fillMaxWidth(),
        borderColor = if (isCritical) CyberError else CyberPanelBorder,
        glowColor = if (isCritical) CyberError else null
    ) {
        Column {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = item.category.uppercase(Locale.US),
                    color = CyberTextSecondary,
                    style = MaterialTheme.typography.labelSmall
                )
                // The need level is matched exactly and case-sensitively: "HIGH" uses the error
                // colour, "CHECK" the tertiary colour, and any other text, including an empty
                // string, the success colour.
                StatusBadge(
                    text = "NEED: ${item.needLevel}",
                    color = when (item.needLevel) {
                        "HIGH" -> CyberError
                        "CHECK" -> CyberTertiary
                        else -> CyberSuccess
                    }
                )
            }

            Spacer(modifier = Modifier.height(4.dp))

            Text(
                text = item.product,
                style = MaterialTheme.typography.titleLarge.copy(fontSize = 17.sp),
                color = Color.White
            )

            // The specifications line and its spacer are shown only when the text is non-empty, so
            // cards without specifications stay compact.
            if (item.specifications.isNotEmpty()) {
                Spacer(modifier = Modifier.height(2.dp))
                Text(
                    text = item.specifications,
                    style = MaterialTheme.typography.bodySmall,
                    color = CyberTextMuted
                )
            }

            // The code row appears if either code exists; for SKU "A1" with an empty barcode it
            // shows only "SKU: A1" with no separator.
            if (item.sku.isNotEmpty() || item.barcode.isNotEmpty()) {
                Spacer(modifier = Modifier.height(4.dp))
                Row(
                    modifier = Modifier,
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    if (item.sku.isNotEmpty()) {
                        Text(
                            text = "SKU: ${item.sku}",
                            style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp),
                            color = CyberTextSecondary.copy(alpha = 0.8f)
                        )
                    }
                    // The divider bar is drawn only when both SKU and barcode are present, so it
                    // never dangles at either end.
                    if (item.sku.isNotEmpty() && item.barcode.isNotEmpty()) {
                        Text(
                            text = "|",
                            style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp),
                            color = CyberPanelBorder
                        )
                    }
                    if (item.barcode.isNotEmpty()) {
                        Text(
                            text = "BAR: ${item.barcode}",
                            style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp),
                            color = CyberTextSecondary.copy(alpha = 0.8f)
                        )
                    }
                }
            }

            // The price line appears only for a value strictly above zero; zero or negative prices
            // are hidden.
            if (item.pricePerUnit > 0f) {
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = "PRICE PER UNIT: ${item.pricePerUnit} TRY / UNIT",
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold
                    ),
                    color = CyberTertiary
                )
            }

            HorizontalDivider(
                color = CyberPanelBorder,
                modifier = Modifier.padding(vertical = CyberDimens.paddingMd)
            )

            // Stocks & Adjusters
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The supplier label and value are always shown, even when the supplier text is
                // empty.
                Column(modifier = Modifier) {
                    Text(
                        text = "SUPPLIER",
                        style = MaterialTheme.typography.labelSmall,
                        color = CyberTextMuted
                    )
                    Text(
                        text = item.supplier,
                        style = MaterialTheme.typography.bodySmall,
                        color = Color.White
                    )
                }

                // The stock adjuster groups decrement, the current and minimum counts, and
                // increment; SpaceBetween in the parent row pushes it to the right edge.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The tap is passed straight to onDecrement; the card applies no limit to the
                    // resulting stock.
                    IconButton(
                        onClick = onDecrement,
                        modifier = Modifier
                            .size(28.dp)
                            .border(1.dp, CyberPanelBorder, RoundedCornerShape(4.dp))
                            .background(CyberSurface)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Remove,
                            contentDescription = "DECREMENT",
                            tint = Color.White,
                            modifier = Modifier.size(12.dp)
                        )
                    }

                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Shown as current over minimum, for example "2 / 3", in the error colour
                        // when critical and the success colour otherwise.
                        Text(
                            text = "${item.currentStock} / ${item.minStock}",
                            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                            color = if (isCritical) CyberError else CyberSuccess
                        )
                        Text(
                            text = "STK / MIN",
                            style = MaterialTheme.typography.labelSmall.copy(fontSize = 7.sp),
                            color = CyberTextMuted
                        )
                    }

                    // The tap is passed straight to onIncrement; as with decrement, the new value
                    // is decided by the callback's owner.
                    IconButton(
                        onClick = onIncrement,
                        modifier = Modifier
                            .size(28.dp)
                            .border(1.dp, CyberPanelBorder, RoundedCornerShape(4.dp))
                            .background(CyberSurface)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Add,
                            contentDescription = "INCREMENT",
                            tint = Color.White,
                            modifier = Modifier.size(12.dp)
                        )
                    }
                }
            }

            // Notes
            if (item.notes.isNotEmpty()) {
                // Notes get their own spaced line only when non-empty.
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = "LOGISTICS NOTES: ${item.notes}",
                    style = MaterialTheme.typography.bodySmall,
                    color = CyberTextSecondary
                )
            }

            // Link
            if (item.link.isNotEmpty()) {
                // The order link is offered whenever the link text is non-empty; the text is not
                // checked to be a valid URI before it is opened.
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = "ORDER SPARE PART ↗",
                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                    color = CyberPrimary,
                    modifier = Modifier
                        .clickable {
                            // Catching Exception rather than a narrower type means any failure
                            // from openUri, not only a missing handler, leaves the tap with no
                            // visible effect.
                            try {
                                uriHandler.openUri(item.link)
                            } catch (e: Exception) {
                                // Ignored when no app can open the link
                            }
                        }
                        .padding(vertical = 2.dp)
                )
            }
        }
    }
}
