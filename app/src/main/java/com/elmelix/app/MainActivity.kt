/*
 * Starts the app and picks between the login screen and the tabbed main screens. On creation the
 * activity stores itself in the companion, initializes the session and step-sensor singletons, and
 * then sets Compose content under a dark Material theme. A remembered login flag chooses the
 * screen. Login success sets the flag to true, and the trainer screen's logout clears the session
 * and sets it to false. Inside the main screens, one navigation controller is shared by the bottom
 * bar and the NavHost, and every tab switch goes through a single navigate helper.
 */
package com.elmelix.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.MonitorWeight
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.sp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.elmelix.app.data.api.SessionManager
import com.elmelix.app.data.sensor.StepSensorManager
import com.elmelix.app.ui.screens.DashboardScreen
import com.elmelix.app.ui.screens.FoodScreen
import com.elmelix.app.ui.screens.LoginScreen
import com.elmelix.app.ui.screens.AdminViewModelFactory
import com.elmelix.app.ui.screens.TrainerScreen
import com.elmelix.app.ui.screens.WeightScreen
import com.elmelix.app.ui.screens.WorkoutsScreen
import com.elmelix.app.ui.theme.CardBackground
import com.elmelix.app.ui.theme.DarkBackground
import com.elmelix.app.ui.theme.NeonEmerald
import com.elmelix.app.ui.theme.TextMuted
import com.elmelix.app.ui.theme.TextPrimary

class MainActivity : ComponentActivity() {
    // The running activity, for code that needs a Context outside composition.
    companion object {
        /**
         * Reading this before the first onCreate throws UninitializedPropertyAccessException. Each
         * new activity instance, such as one recreated after a configuration change, overwrites
         * it.
         */
        lateinit var instance: MainActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        // Both init calls run before setContent, whose first composition already calls
        // SessionManager.isLoggedIn.
        SessionManager.init(this)
        StepSensorManager.init(this)
        setContent {
            MaterialTheme(
                colorScheme = darkColorScheme(primary = NeonEmerald, background = DarkBackground, surface = CardBackground)
            ) {
                // The initial value is read from SessionManager only when this state is first
                // created. Later changes come only through the two callbacks below, and a
                // recreated activity reads the stored session again.
                val isLoggedIn = remember { mutableStateOf(SessionManager.isLoggedIn()) }
                if (isLoggedIn.value) {
                    // The state object itself is passed, not its value, so the trainer logout
                    // inside MainScreens can set it to false and bring back the login screen.
                    MainScreens(isLoggedIn)
                } else {
                    LoginScreen(onLoginSuccess = { isLoggedIn.value = true })
                }
            }
        }
    }
}

/**
 * The route must match a composable registered in the NavHost of MainScreens, or tapping the tab
 * has no destination.
 */
private class Tab(val route: String, val label: String, val icon: ImageVector)

// The main screens behind a bottom bar; the profile destination's logout returns to login.
@Composable
private fun MainScreens(isLoggedIn: MutableState<Boolean>) {
    val navController = rememberNavController()
    /**
     * This list is rebuilt on each recomposition. The trainer tab is appended only when
     * isTrainerOrAdmin is true at that moment, while the "trainer" destination is always
     * registered below.
     */
    val tabs = listOf(
        Tab("dashboard", "Dashboard", Icons.Default.Dashboard),
        Tab("food", "Food", Icons.Default.Restaurant),
        Tab("workouts", "Workouts", Icons.Default.FitnessCenter),
        Tab("weight", "Weight", Icons.Default.MonitorWeight),
        Tab("profile", "Profile", Icons.Default.Person)
    ) + listOfNotNull(Tab("trainer", "Trainer", Icons.Default.Groups).takeIf { SessionManager.isTrainerOrAdmin() })
    /**
     * Created once for this composition, so the same captured login state is used every time the
     * profile destination is shown. It is invoked with the destination's AnimatedContentScope and
     * NavBackStackEntry.
     */
    val profileContent = remember { ProfileComposable(isLoggedIn) }
    val navigateTo: (String) -> Unit = { route ->
        navController.navigate(route) {
            // Popping to the start destination keeps the back stack at the start destination plus
            // at most one tab. For example, dashboard → food → weight leaves the stack as
            // dashboard, weight, and Back then returns to dashboard. saveState keeps the popped
            // tabs' state so it can be restored.
            popUpTo(navController.graph.findStartDestination().id) { saveState = true }
            // Re-tapping the tab that is already shown does not push a second copy of it.
            launchSingleTop = true
            restoreState = true
        }
    }
    Scaffold(
        containerColor = DarkBackground,
        bottomBar = {
            NavigationBar(containerColor = CardBackground) {
                // Observing the back stack entry as state recomposes the bar after each
                // navigation, so the selected item follows the current route.
                val current by navController.currentBackStackEntryAsState()
                tabs.forEach { tab ->
                    NavigationBarItem(
                        selected = current?.destination?.route == tab.route,
                        onClick = { navigateTo(tab.route) },
                        icon = { Icon(tab.icon, contentDescription = null) },
                        label = { Text(tab.label, fontSize = 9.sp, letterSpacing = 0.sp, softWrap = false) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = NeonEmerald, selectedTextColor = NeonEmerald,
                            unselectedIconColor = TextMuted, unselectedTextColor = TextMuted,
                            indicatorColor = TextPrimary.copy(alpha = 0.08f)
                        )
                    )
                }
            }
        }
    ) { padding ->
        NavHost(navController, startDestination = tabs.first().route, modifier = Modifier.padding(padding)) {
            composable("dashboard") {
                // Uses the same navigate helper as the bar, so this jump behaves exactly like
                // tapping the Workouts tab.
                DashboardScreen(onNavigateToWorkouts = { navigateTo("workouts") })
            }
            composable("food") { FoodScreen() }
            composable("workouts") { WorkoutsScreen() }
            composable("weight") { WeightScreen() }
            composable("profile") { profileContent(this, it) }
            composable("trainer") {
                // With no stored token, an empty string is passed. On logout the session is
                // cleared first and the flag is flipped second, which replaces MainScreens and its
                // navigation controller with the login screen.
                TrainerScreen(
                    token = SessionManager.getToken() ?: "",
                    adminName = SessionManager.getUserName(),
                    factory = remember { AdminViewModelFactory() },
                    onLogout = {
                        SessionManager.clearSession()
                        isLoggedIn.value = false
                    }
                )
            }
        }
    }
}
