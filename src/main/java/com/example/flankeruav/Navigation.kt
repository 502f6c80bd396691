/*
 * Builds the app's single navigation host: one auth repository and four data repositories that
 * share it, plus a Navigation 3 back stack whose top key picks the screen shown. The signed-in
 * user, read from the auth repository as Compose state, picks the starting key and, on later
 * changes, rewrites the stack. Each entry builds its ViewModel through the viewModel factory from
 * the shared repositories. Screens move by pushing keys onto or popping keys off that one stack.
 * List entries load their data when first composed, and their "new" actions prime the ViewModel
 * before pushing the form entry.
 */
package com.example.flankeruav

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay

import com.example.flankeruav.data.DefaultAuthRepository
import com.example.flankeruav.data.DefaultChecklistRepository
import com.example.flankeruav.data.DefaultFlightLogRepository
import com.example.flankeruav.data.DefaultInventoryRepository
import com.example.flankeruav.data.DefaultPrintingRepository
import com.example.flankeruav.ui.checklists.ChecklistScreen
import com.example.flankeruav.ui.checklists.ChecklistSessionScreen
import com.example.flankeruav.ui.checklists.ChecklistViewModel
import com.example.flankeruav.ui.flights.AddFlightLogScreen
import com.example.flankeruav.ui.flights.FlightLogScreen
import com.example.flankeruav.ui.flights.FlightLogViewModel
import com.example.flankeruav.ui.inventory.InventoryScreen
import com.example.flankeruav.ui.inventory.InventoryViewModel
import com.example.flankeruav.ui.login.LoginScreen
import com.example.flankeruav.ui.login.LoginViewModel
import com.example.flankeruav.ui.main.MainScreen
import com.example.flankeruav.ui.main.MainScreenViewModel
import com.example.flankeruav.ui.printing.PrintingScreen
import com.example.flankeruav.ui.printing.PrintingViewModel

@Composable
fun MainNavigation() {
    // The application context outlives any activity, so the remembered repositories can hold it
    // without keeping a screen alive.
    val context = LocalContext.current.applicationContext
    
    // Keyless remember builds each repository once per composition of this function, so every
    // screen shares these instances and the same auth repository.
    val authRepository = remember { DefaultAuthRepository() }
    val checklistRepository = remember { DefaultChecklistRepository(context, authRepository) }
    val flightLogRepository = remember { DefaultFlightLogRepository(context, authRepository) }
    val inventoryRepository = remember { DefaultInventoryRepository(context, authRepository) }
    val printingRepository = remember { DefaultPrintingRepository(context, authRepository) }

    // Any change to the current user recomposes this function, which is what lets the auth block
    // below react to sign-in and sign-out.
    val currentUser by authRepository.currentUser.collectAsState()
    // The start key only seeds the stack when it is first created; later auth changes are handled
    // by the block below, not by this value.
    val startDestination: NavKey = if (currentUser == null) Login else Main
    
    val backStack = rememberNavBackStack(startDestination)

    // Logic to handle auth state changes and navigation
    val loggedIn = currentUser != null
    // Keying remember on loggedIn runs this block during composition on the first pass and again
    // only when the flag flips; its returned value is unused. On a first pass while signed out,
    // the start key is already Login, so neither branch runs.
    remember(loggedIn) {
        // Main replaces Login, so back cannot return to the login screen while signed in.
        if (loggedIn && backStack.lastOrNull() == Login) {
            // LoginScreen's onLoginSuccess makes the same swap; whichever runs first leaves Main
            // on top, so the other finds no Login and Main is never added twice.
            backStack[backStack.lastIndex] = Main
        } else if (!loggedIn && backStack.lastOrNull() != Login) {
            // Signing out from Checklists turns [Main, Checklists] into [], then [Login], so back
            // cannot reach screens from the old session.
            while (backStack.size > 0) {
                backStack.removeLastOrNull()
            }
            backStack.add(Login)
        }
        loggedIn
    }

    // The size check keeps the root entry; with a single entry on the stack, back removes nothing.
    val onBackPressed: () -> Unit = {
        if (backStack.size > 1) {
            backStack.removeLastOrNull()
        }
    }

    NavDisplay(
        backStack = backStack,
        entryProvider = entryProvider {
            entry<Login> { key ->
                val viewModel = viewModel {
                    LoginViewModel(authRepository)
                }
                LoginScreen(
                    viewModel = viewModel,
                    onLoginSuccess = { backStack[backStack.lastIndex] = Main },
                    modifier = Modifier.fillMaxSize()
                )
            }
            entry<Main> { 
                val viewModel = viewModel {
                    MainScreenViewModel(context, authRepository)
                }
                MainScreen(
                    viewModel = viewModel,
                    onNavigate = { route -> 
                        backStack.add(route)
                    },
                    modifier = Modifier.fillMaxSize()
                )
            }
            entry<Checklists> {
                val viewModel = viewModel {
                    ChecklistViewModel(checklistRepository)
                }
                // Load data when entering the screen
                remember { viewModel.loadData(); true }
                ChecklistScreen(
                    viewModel = viewModel,
                    onTemplateSelect = { template ->
                        viewModel.startNewSession()
                        backStack.add(ChecklistSession(template.id, template.name))
                    },
                    onBack = { backStack.removeLastOrNull() },
                    modifier = Modifier.fillMaxSize()
                )
            }
            entry<ChecklistSession> { key ->
                val viewModel = viewModel {
                    ChecklistViewModel(checklistRepository)
                }
                // Find the active template from repository
                val activeTemplate = checklistRepository.getTemplates().find { it.id == key.templateId }
                if (activeTemplate != null) {
                    ChecklistSessionScreen(
                        template = activeTemplate,
                        viewModel = viewModel,
                        onBack = { backStack.removeLastOrNull() },
                        onSuccess = {
                            // We pop back to the template selector page
                            backStack.removeLastOrNull()
                        },
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
            entry<FlightLogs> {
                val viewModel = viewModel {
                    FlightLogViewModel(flightLogRepository)
                }
                remember { viewModel.loadData(); true }
                FlightLogScreen(
                    viewModel = viewModel,
                    onNewReport = {
                        viewModel.startNewReport()
                        backStack.add(AddFlightLog)
                    },
                    onBack = { backStack.removeLastOrNull() },
                    modifier = Modifier.fillMaxSize()
                )
            }
            entry<AddFlightLog> {
                val viewModel = viewModel {
                    FlightLogViewModel(flightLogRepository)
                }
                // Saving and cancelling both pop one entry, returning to FlightLogs.
                AddFlightLogScreen(
                    viewModel = viewModel,
                    onSuccess = { backStack.removeLastOrNull() },
                    onBack = {
                        backStack.removeLastOrNull()
                    },
                    modifier = Modifier.fillMaxSize()
                )
            }
            entry<Inventory> {
                val viewModel = viewModel {
                    InventoryViewModel(inventoryRepository)
                }
                // Same load-once pattern as Checklists and FlightLogs.
                remember { viewModel.loadData(); true }
                InventoryScreen(
                    viewModel = viewModel,
                    onBack = { backStack.removeLastOrNull() },
                    modifier = Modifier.fillMaxSize()
                )
            }
            entry<Printing> {
                val viewModel = viewModel {
                    PrintingViewModel(printingRepository)
                }
                // Same load-once pattern as the other list entries.
                remember { viewModel.loadData(); true }
                PrintingScreen(
                    viewModel = viewModel,
                    onBack = { backStack.removeLastOrNull() },
                    modifier = Modifier.fillMaxSize()
                )
            }
        },
        onBack = onBackPressed
    )
}
