/*
 * Builds the trainer dashboard in Compose, with all screen data held in remembered MutableState
 * holders. refreshData fills the stats, member roster and routine list on first composition and
 * again on the refresh button, and the roster shown is membersList filtered by the search text.
 * Members are untyped maps, read by the keys id, full_name and email. Several holders are passed
 * as MutableState objects to TrainerMemberItem, TrainerScreenCreateClientButton and assignRoutine.
 * Each dialog appears while its flag is true; the assign, pause and tracker dialogs also need a
 * member map, and the tracker loads one client's day through loadTrackerData and moves between
 * days with stepDay.
 */
package com.elmelix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.models.AdminRoutineItem
import com.elmelix.app.data.models.DailyFoodLogResponse
import com.elmelix.app.data.models.DailyStepsResponse
import com.elmelix.app.data.models.RoutineDetails
import com.elmelix.app.data.models.WorkoutLogItem
import com.elmelix.app.ui.components.FitTrackButton
import com.elmelix.app.ui.components.FitTrackTextField
import com.elmelix.app.ui.components.FitTrackCard
import com.elmelix.app.ui.theme.accentRed
import com.elmelix.app.ui.theme.borderColor
import com.elmelix.app.ui.theme.cardBackground
import com.elmelix.app.ui.theme.darkBackground
import com.elmelix.app.ui.theme.neonEmerald
import com.elmelix.app.ui.theme.textDim
import com.elmelix.app.ui.theme.textMuted
import com.elmelix.app.ui.theme.textPrimary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

// Trainer dashboard: holds the screen state and loads stats, the member roster and routines.
@Composable
fun TrainerScreen(
    token: String,
    adminName: String?,
    factory: AdminViewModelFactory,
    onLogout: () -> Unit,
    onBack: () -> Unit = {},
    onNavigateToProfile: () -> Unit = {},
    onNavigateToSettings: () -> Unit = {},
    messageMode: String = "INBOX"
) {
    val vm: AdminViewModel = viewModel(factory = factory)
    // Coroutines launched here are cancelled when TrainerScreen leaves composition.
    // loadTrackerData, refreshData and the dialog buttons all launch into this scope.
    val scope = rememberCoroutineScope()

    // refreshData raises and clears this flag, and the roster shows a spinner while it is true.
    val isLoading     = remember { mutableStateOf(false) }
    // This message is shown both in the dashboard banner and inside the pause dialog, so one
    // message can appear in both places.
    val errorMessage  = remember { mutableStateOf<String?>(null) }
    // Only the roster filter below reads this. Changing it recomposes and refilters the list
    // without sending any request.
    var searchQuery   by remember { mutableStateOf("") }

    // Dashboard stats
    val totalMembers    = remember { mutableStateOf(0) }
    val activeMembers   = remember { mutableStateOf(0) }
    val foodLogsToday   = remember { mutableStateOf(0) }
    val weightLogsToday = remember { mutableStateOf(0) }

    // Member roster
    val membersList        = remember { mutableStateOf<List<Map<String, Any>>>(emptyList()) }

    // Available routines (fetched from admin API)
    val availableRoutines  = remember { mutableStateOf<List<AdminRoutineItem>>(emptyList()) }

    // Dialogs
    val showAddDialog    = remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    var selectedMember   by remember { mutableStateOf<Map<String, Any>?>(null) }

    // Sorting
    var sortOrder by remember { mutableStateOf("newest") }

    // Edit and assign dialogs
    var showEditDialog   by remember { mutableStateOf(false) }
    var editingMember    by remember { mutableStateOf<Map<String, Any>?>(null) }
    // These are kept as MutableState objects rather than delegated vars, so the objects themselves
    // can be passed to TrainerMemberItem.
    val showAssignDialog = remember { mutableStateOf(false) }
    val assignTarget     = remember { mutableStateOf<Map<String, Any>?>(null) }

    // Routine selection
    val selectedRoutineId = remember { mutableStateOf<Int?>(null) }
    var editName          by remember { mutableStateOf("") }

    // Member details
    val showDetailsDialog = remember { mutableStateOf(false) }
    var detailsMemberName by remember { mutableStateOf("") }
    var detailsDate       by remember { mutableStateOf("") }
    var detailsTab        by remember { mutableStateOf(0) }
    var detailsLoading    by remember { mutableStateOf(false) }
    var detailsError      by remember { mutableStateOf<String?>(null) }
    var detailsSteps      by remember { mutableStateOf<DailyStepsResponse?>(null) }
    var detailsWorkouts   by remember { mutableStateOf<List<WorkoutLogItem>>(emptyList()) }
    var detailsRoutine    by remember { mutableStateOf<RoutineDetails?>(null) }
    var detailsFoodLog    by remember { mutableStateOf<DailyFoodLogResponse?>(null) }

    // Client tracker
    val selectedDate = remember { mutableStateOf("") }
    // Only loadTrackerData raises and clears this flag. The tracker dialog shows a progress bar
    // while it is true.
    val isTrackerLoading = remember { mutableStateOf(false) }
    val trackerError = remember { mutableStateOf<String?>(null) }
    // These four hold the tracker's last loaded day. They are not cleared when the client or the
    // day changes; each one is replaced only by a successful response.
    val dailySteps = remember { mutableStateOf<DailyStepsResponse?>(null) }
    val workoutLogs = remember { mutableStateOf<List<WorkoutLogItem>>(emptyList()) }
    val clientRoutine = remember { mutableStateOf<RoutineDetails?>(null) }
    val dailyFoodLogs = remember { mutableStateOf<DailyFoodLogResponse?>(null) }

    // Shared with the member cards and dialogs
    val successMessage = remember { mutableStateOf<String?>(null) }
    // Writing a member map here changes clientId on the next composition, which restarts the
    // tracker effect below.
    val selectedClientForTracking = remember { mutableStateOf<Map<String, Any>?>(null) }
    val selectedMemberForPause = remember { mutableStateOf<Map<String, Any>?>(null) }
    // This text is passed to TrainerMemberItem and is sent, trimmed, as the pause reason. The
    // pause confirm does not clear it.
    val pauseReasonText = remember { mutableStateOf("") }
    val showPauseDialog = remember { mutableStateOf(false) }
    val isSubmitting = remember { mutableStateOf(false) }
    val formError = remember { mutableStateOf<String?>(null) }
    val newFullName = remember { mutableStateOf("") }
    val newEmail = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val newPhone = remember { mutableStateOf("") }
    // Holds the calorie field as text. The Add Client button resets it to 2000.
    val newCalories = remember { mutableStateOf("2000") }
    // Reset to today's date each time the assign dialog opens.
    val startsOnDate = remember { mutableStateOf("") }
    // An empty string means no error here. The assign dialog shows this text only when it is not
    // empty.
    val dialogError = remember { mutableStateOf("") }

    // The client the tracker shows; null until a member card is tapped.
    val clientId = (selectedClientForTracking.value?.get("id") as? Number)?.toInt()

    // Loads steps, workouts, routine and food logs of the client for one day; a failing request
    // leaves its section unchanged and the others still load.
    fun loadTrackerData(dateToLoad: String) {
        // All four requests run one after another in a single coroutine, so a slow earlier request
        // delays the later sections.
        scope.launch {
            // Raised before the first request, so the progress bar stays up until all four
            // requests have finished.
            isTrackerLoading.value = true
            // Each request catches its own exception, so nothing in this function sets
            // trackerError again after this line clears it.
            trackerError.value = null
            try {
                try {
                    // clientId is the value captured when this local function was defined in the
                    // current composition.
                    val res = ApiClient.getApi().getDailySteps(dateToLoad, clientId)
                    // A non-successful response leaves the steps from the previously loaded day in
                    // place, while a successful empty body sets them to null.
                    if (res.isSuccessful) dailySteps.value = res.body()
                } catch (ignored: Exception) {}
                try {
                    val res = ApiClient.getApi().getWorkoutLogs(dateToLoad, clientId)
                    // A missing body or missing logs become an empty list rather than null.
                    if (res.isSuccessful) workoutLogs.value = res.body()?.logs ?: emptyList()
                } catch (ignored: Exception) {}
                try {
                    // The routine takes no date, so every day change fetches the same routine
                    // again.
                    val res = ApiClient.getApi().getMyRoutine(clientId)
                    // A successful response without a routine sets null, which the dialog shows as
                    // No routine assigned.
                    if (res.isSuccessful) clientRoutine.value = res.body()?.routine
                } catch (ignored: Exception) {}
                try {
                    val res = ApiClient.getApi().getDailyFoodLogs(dateToLoad, clientId)
                    // The whole response is stored; the dialog reads its totals, targets and logs.
                    if (res.isSuccessful) dailyFoodLogs.value = res.body()
                } catch (ignored: Exception) {}
            } finally {
                // Runs in finally so the loading flag is cleared even when a request throws or the
                // scope is cancelled as the screen leaves composition.
                isTrackerLoading.value = false
            }
        }
    }

    // Moves selectedDate by the given number of days, negative for earlier days, and keeps the
    // yyyy-MM-dd form.
    fun stepDay(days: Int) {
        try {
            // Locale.US keeps the yyyy-MM-dd digits in ASCII on any device. This matches the
            // format used when the tracker and the assign dialog open.
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            // Calendar and the parser both use the default time zone, so the parse, add and format
            // steps round-trip to the same calendar day.
            val calendar = Calendar.getInstance()
            // An unparseable text makes parse throw, so the catch leaves selectedDate unchanged.
            calendar.time = sdf.parse(selectedDate.value) ?: Date()
            // Adding to DAY_OF_YEAR carries into month and year, so Dec 31 plus 1 gives Jan 1 of
            // the next year.
            calendar.add(Calendar.DAY_OF_YEAR, days)
            // The new date is written to the state here, so the caller can read it straight away,
            // as the day buttons do.
            selectedDate.value = sdf.format(calendar.time)
        } catch (ignored: Exception) {}
    }

    // Keyed on Unit, so it runs once each time the screen enters composition. refreshData launches
    // into scope rather than into this effect's coroutine, so the load follows the screen's
    // lifetime, not the effect's.
    LaunchedEffect(Unit) {
        refreshData(scope, isLoading, errorMessage, totalMembers, activeMembers, foodLogsToday, weightLogsToday, membersList, availableRoutines)
    }
    // Opening the tracker for a client starts it on today.
    LaunchedEffect(showDetailsDialog.value, clientId) {
        // The effect restarts when the dialog flag or the client changes. Both conditions must
        // hold, so closing the dialog, or a member without a numeric id, loads nothing.
        if (showDetailsDialog.value && clientId != null) {
            // Date() is the current moment, formatted in the default time zone in the same form
            // that stepDay parses.
            selectedDate.value = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
            loadTrackerData(selectedDate.value)
        }
    }
    // Opening the assign dialog starts with no routine picked and today as the start date.
    LaunchedEffect(showAssignDialog.value) {
        // Only opening the dialog resets these fields. Closing it leaves them as they are until
        // the next open.
        if (showAssignDialog.value) {
            selectedRoutineId.value = null
            startsOnDate.value = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
            dialogError.value = ""
        }
    }

    // A blank query keeps every member. Otherwise the trimmed query must appear in the name or the
    // email, ignoring case, so " ann " matches a member named Joanna. A member with neither key
    // never matches a non-blank query.
    val filteredMembers = membersList.value.filter { m ->
        searchQuery.isBlank() ||
            m["full_name"]?.toString()?.contains(searchQuery.trim(), ignoreCase = true) == true ||
            m["email"]?.toString()?.contains(searchQuery.trim(), ignoreCase = true) == true
    }
    // TrainerMemberItem receives filteredMembers, so the index each roster row passes to
    // memberItem points into the filtered list, not into membersList. memberItem is built again on
    // every recomposition.
    val memberItem = TrainerMemberItem(filteredMembers, selectedClientForTracking, showDetailsDialog, scope, assignTarget, showAssignDialog, selectedMemberForPause, pauseReasonText, showPauseDialog, successMessage, isLoading, errorMessage, totalMembers, activeMembers, foodLogsToday, weightLogsToday, membersList, availableRoutines)

    // Every part of the dashboard is an item of one lazy list, so the header, stats, banners,
    // search field and roster scroll together.
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(darkBackground),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Trainer Dashboard", color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    // The name line is left out when adminName is null or blank.
                    if (!adminName.isNullOrBlank()) Text(adminName, color = textMuted, fontSize = 13.sp)
                }
                // Calls the same loader as the first-load effect. A tap during a load starts a
                // second load that writes to the same states.
                IconButton(onClick = {
                    refreshData(scope, isLoading, errorMessage, totalMembers, activeMembers, foodLogsToday, weightLogsToday, membersList, availableRoutines)
                }) {
                    Icon(Icons.Default.Refresh, contentDescription = "Refresh", tint = neonEmerald)
                }
                IconButton(onClick = onLogout) {
                    Icon(Icons.Default.ExitToApp, contentDescription = "Log out", tint = accentRed)
                }
            }
        }

        // Stats cards, two per row
        item {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // chunked(2) turns the four stats into two rows, and weight(1f) gives each card in
                // a row an equal share of the width.
                listOf(
                    "Total Clients" to totalMembers.value,
                    "Active Clients" to activeMembers.value,
                    "Food Logs Today" to foodLogsToday.value,
                    "Weight Logs Today" to weightLogsToday.value
                ).chunked(2).forEach { row ->
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        row.forEach { (label, value) ->
                            FitTrackCard(modifier = Modifier.weight(1f)) {
                                Text("$value", color = neonEmerald, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                                Text(label, color = textMuted, fontSize = 12.sp)
                            }
                        }
                    }
                }
            }
        }

        // Success and error banners, each with its dismiss button
        listOf(successMessage to neonEmerald, errorMessage to accentRed).forEach { (message, color) ->
            message.value?.let { text ->
                item {
                    // Each non-null message adds its own item. The success banner is listed before
                    // the error banner, and both can show at once.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(color.copy(alpha = 0.12f), RoundedCornerShape(10.dp))
                            .padding(start = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(text, color = color, fontSize = 13.sp, modifier = Modifier.weight(1f))
                        // Setting the message to null removes its item on the next composition.
                        IconButton(onClick = { message.value = null }) { DismissCloseIcon() }
                    }
                }
            }
        }

        item {
            OutlinedTextField(
                value = searchQuery,
                onValueChange = { searchQuery = it },
                placeholder = { Text("Search clients by name or email") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, tint = textMuted) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                colors = trainerFieldColors()
            )
        }
        item {
            // The form is cleared before the dialog opens, so values from a cancelled earlier
            // attempt are gone. isSubmitting is not reset here.
            FitTrackButton(
                text = "Add Client",
                onClick = {
                    newFullName.value = ""
                    newEmail.value = ""
                    newPassword.value = ""
                    newPhone.value = ""
                    newCalories.value = "2000"
                    formError.value = null
                    showAddDialog.value = true
                }
            )
        }

        // The spinner item replaces only the empty-roster message. The roster items below are
        // still emitted while loading, so during a refresh the old list stays visible.
        if (isLoading.value) {
            item {
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = neonEmerald)
                }
            }
        } else if (filteredMembers.isEmpty()) {
            // Shown when the filtered list is empty, whether no members loaded or the search
            // matched none.
            item { Text("No clients found", color = textMuted, fontSize = 13.sp) }
        }

        // Client roster
        items(filteredMembers.size, contentType = ContentTypeByIndex(filteredMembers) { null }) { index ->
            memberItem(this, index)
        }
    }

    // Create a client
    if (showAddDialog.value) {
        // Tapping outside or pressing Cancel only hides the dialog. The typed values stay until
        // Add Client clears them.
        AlertDialog(
            onDismissRequest = { showAddDialog.value = false },
            title = { Text("New Client") },
            text = {
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Add Client clears formError, and the dialog shows it above the fields when
                    // it is set.
                    formError.value?.let { Text(it, color = accentRed, fontSize = 12.sp) }
                    FitTrackTextField(newFullName, "Full Name")
                    FitTrackTextField(newEmail, "Email", KeyboardType.Email)
                    // PasswordVisualTransformation only masks what is drawn on screen. newPassword
                    // still holds the plain text.
                    FitTrackTextField(newPassword, "Password", KeyboardType.Password, PasswordVisualTransformation())
                    FitTrackTextField(newPhone, "Phone", KeyboardType.Phone)
                    FitTrackTextField(newCalories, "Daily Calorie Target", KeyboardType.Number)
                }
            },
            confirmButton = {
                TrainerScreenCreateClientButton(scope, isSubmitting, newFullName, newEmail, newPassword, formError, newCalories, newPhone, successMessage, showAddDialog, isLoading, errorMessage, totalMembers, activeMembers, foodLogsToday, weightLogsToday, membersList, availableRoutines)()
            },
            dismissButton = {
                TextButton(onClick = { showAddDialog.value = false }) { Text("Cancel") }
            },
            containerColor = cardBackground
        )
    }

    // Assign a routine
    val routineMember = assignTarget.value
    // The dialog needs both the flag and a member map; the flag alone shows nothing.
    if (showAssignDialog.value && routineMember != null) {
        // A missing or non-numeric id falls back to 0, and a missing name falls back to Unnamed.
        // In that case 0 is passed to assignRoutine as the member id.
        val memberId = (routineMember["id"] as? Number)?.toInt() ?: 0
        val memberName = routineMember["full_name"]?.toString() ?: "Unnamed"
        AlertDialog(
            onDismissRequest = { showAssignDialog.value = false },
            title = { Text("Assign Routine") },
            text = {
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text("Client: $memberName", color = textMuted, fontSize = 13.sp)
                    if (dialogError.value.isNotEmpty()) Text(dialogError.value, color = accentRed, fontSize = 12.sp)
                    // The routines come from the last successful refreshData. The list is not
                    // reloaded when the dialog opens.
                    if (availableRoutines.value.isEmpty()) Text("No routines available", color = textMuted, fontSize = 13.sp)
                    // Tapping the row or its radio button stores that routine's id.
                    // selectedRoutineId holds one id, so only one radio button shows as selected.
                    availableRoutines.value.forEach { routine ->
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable { selectedRoutineId.value = routine.id },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(
                                selected = selectedRoutineId.value == routine.id,
                                onClick = { selectedRoutineId.value = routine.id },
                                colors = RadioButtonDefaults.colors(selectedColor = neonEmerald)
                            )
                            Column {
                                Text(routine.name, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                                Text("${routine.daysCount} days", color = textDim, fontSize = 11.sp)
                            }
                        }
                    }
                    // This field is free text. It starts at today's date, and this dialog does not
                    // check its form.
                    FitTrackTextField(startsOnDate, "Start Date (yyyy-MM-dd)")
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        isSubmitting.value = true
                        dialogError.value = ""
                        scope.launch {
                            // isSubmitting is raised before the launch, which disables the button.
                            // assignRoutine receives isSubmitting, dialogError and the refresh
                            // states along with the chosen id and date.
                            assignRoutine(memberId, memberName, selectedRoutineId, startsOnDate, successMessage, showAssignDialog, scope, isLoading, errorMessage, totalMembers, activeMembers, foodLogsToday, weightLogsToday, membersList, availableRoutines, dialogError, isSubmitting)
                        }
                    },
                    enabled = !isSubmitting.value,
                    colors = ButtonDefaults.buttonColors(containerColor = neonEmerald, contentColor = darkBackground)
                ) {
                    // AssignButtonLabel returns a function, which is called with this RowScope as
                    // receiver to draw the label.
                    AssignButtonLabel(isSubmitting)(this)
                }
            },
            dismissButton = {
                TextButton(onClick = { showAssignDialog.value = false }) { Text("Cancel") }
            },
            containerColor = cardBackground
        )
    }

    // Pause a client's access with a reason
    val pauseMember = selectedMemberForPause.value
    if (showPauseDialog.value && pauseMember != null) {
        // Uses the same fallbacks as the assign dialog: id 0 and the name Unnamed.
        val pauseId = (pauseMember["id"] as? Number)?.toInt() ?: 0
        val pauseName = pauseMember["full_name"]?.toString() ?: "Unnamed"
        AlertDialog(
            onDismissRequest = { showPauseDialog.value = false },
            title = { Text("Pause Access") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Pause access for $pauseName.", color = textMuted, fontSize = 13.sp)
                    // This reads the shared errorMessage. A pause failure therefore also appears
                    // in the dashboard banner, and an earlier unrelated error shows here until the
                    // confirm clears it.
                    errorMessage.value?.let { Text(it, color = accentRed, fontSize = 12.sp) }
                    FitTrackTextField(pauseReasonText, "Reason")
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        errorMessage.value = null
                        scope.launch {
                            try {
                                // Sends is_active as false together with the trimmed reason. An
                                // empty reason is sent as it is.
                                val res = ApiClient.getApi().setMemberAccessStatus(pauseId, mapOf("is_active" to false, "reason" to pauseReasonText.value.trim()))
                                // Both the HTTP status and the body's success flag must hold.
                                // Otherwise the dialog stays open and shows the body's error or
                                // the fallback text.
                                if (res.isSuccessful && res.body()?.success == true) {
                                    successMessage.value = "Access paused for $pauseName"
                                    showPauseDialog.value = false
                                    // Reloads the stats and the roster, so the member's new access
                                    // state shows.
                                    refreshData(scope, isLoading, errorMessage, totalMembers, activeMembers, foodLogsToday, weightLogsToday, membersList, availableRoutines)
                                } else {
                                    errorMessage.value = res.body()?.error ?: "Failed to pause access"
                                }
                            } catch (e: Exception) {
                                // A thrown exception, such as a network failure, also keeps the
                                // dialog open.
                                errorMessage.value = e.localizedMessage ?: "Network error"
                            }
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFF59E0B), contentColor = darkBackground)
                ) {
                    Text("Pause")
                }
            },
            dismissButton = {
                TextButton(onClick = { showPauseDialog.value = false }) { Text("Cancel") }
            },
            containerColor = cardBackground
        )
    }

    // Client tracker: one client's day, with previous/next day
    val trackedClient = selectedClientForTracking.value
    // Shown while the flag is true and a tracked member is set. The sections inside show whatever
    // loadTrackerData last stored.
    if (showDetailsDialog.value && trackedClient != null) {
        // Tapping outside and pressing Close both only hide the dialog. The tracked client and the
        // loaded data stay, and the next open reloads today.
        AlertDialog(
            onDismissRequest = { showDetailsDialog.value = false },
            title = { Text(trackedClient["full_name"]?.toString() ?: "Unnamed") },
            text = {
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // stepDay writes selectedDate first, and MutableState returns the new
                        // value at once, so the load asks for the new day.
                        IconButton(onClick = { stepDay(-1); loadTrackerData(selectedDate.value) }) {
                            Icon(Icons.Default.ChevronLeft, contentDescription = "Previous day", tint = neonEmerald)
                        }
                        Text(selectedDate.value, color = textPrimary, fontWeight = FontWeight.Bold)
                        // If stepDay cannot parse the date, the date stays unchanged and the same
                        // day is loaded again.
                        IconButton(onClick = { stepDay(1); loadTrackerData(selectedDate.value) }) {
                            Icon(Icons.Default.ChevronRight, contentDescription = "Next day", tint = neonEmerald)
                        }
                    }
                    // The previous day's sections stay visible under the bar until each request
                    // replaces them.
                    if (isTrackerLoading.value) LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = neonEmerald)
                    trackerError.value?.let { Text(it, color = accentRed, fontSize = 12.sp) }

                    Text("Steps", color = neonEmerald, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    // Null steps data, whether nothing has loaded yet or a successful response had
                    // an empty body, shows as No step data.
                    Text(
                        dailySteps.value?.let { "${it.steps} / ${it.targetSteps} steps" } ?: "No step data",
                        color = textPrimary, fontSize = 13.sp
                    )

                    Text("Workouts", color = neonEmerald, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    if (workoutLogs.value.isEmpty()) Text("No workouts logged", color = textMuted, fontSize = 13.sp)
                    // caloriesBurned is truncated, so 249.9 shows as 249 kcal.
                    workoutLogs.value.forEach { log ->
                        Text("${log.activity} · ${log.durationMin} min · ${log.caloriesBurned.toInt()} kcal", color = textPrimary, fontSize = 13.sp)
                    }

                    Text("Routine", color = neonEmerald, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    // Today's day title follows the routine name only when todayDay is present.
                    Text(
                        clientRoutine.value?.let { r -> r.name + (r.todayDay?.let { " · Today: ${it.title}" } ?: "") } ?: "No routine assigned",
                        color = textPrimary, fontSize = 13.sp
                    )

                    Text("Food", color = neonEmerald, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    val food = dailyFoodLogs.value
                    if (food == null) {
                        Text("No food data", color = textMuted, fontSize = 13.sp)
                    } else {
                        // toInt truncates the totals, so 1234.7 kcal shows as 1234. The calorie
                        // target is shown as the response gives it.
                        Text(
                            "${food.totals.calories.toInt()} / ${food.targets.calorieTarget} kcal · P ${food.totals.proteinG.toInt()}g · C ${food.totals.carbsG.toInt()}g · F ${food.totals.fatG.toInt()}g",
                            color = textPrimary, fontSize = 13.sp
                        )
                        if (food.logs.isEmpty()) Text("No food logged", color = textMuted, fontSize = 13.sp)
                        food.logs.forEach { entry ->
                            Text("${entry.mealType}: ${entry.customName} · ${entry.calories.toInt()} kcal", color = textDim, fontSize = 12.sp)
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { showDetailsDialog.value = false }) { Text("Close") }
            },
            containerColor = cardBackground
        )
    }
}

// Loads stats, then members, then routines, one after another. An exception in the stats or
// members call skips every later step and sets the error. A non-success response only leaves
// the old values in place, with no error shown.
internal fun refreshData(
    coroutineScope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    totalMembers: MutableState<Int>,
    activeMembers: MutableState<Int>,
    foodLogsToday: MutableState<Int>,
    weightLogsToday: MutableState<Int>,
    membersList: MutableState<List<Map<String, Any>>>,
    availableRoutines: MutableState<List<AdminRoutineItem>>
) {
    // Every request runs in this one coroutine, so the members request starts only after the stats
    // request has finished.
    coroutineScope.launch {
        isLoading.value = true
        // Cleared at the start, so an old error banner disappears when a reload begins.
        errorMessage.value = null
        try {
            // Load dashboard stats
            val statsResp = ApiClient.getApi().getAdminStats()
            if (statsResp.isSuccessful && statsResp.body() != null) {
                val body  = statsResp.body()!!
                // The body is read as an untyped map. If stats is not itself a map, it is treated
                // as missing.
                val stats = body["stats"] as? Map<String, Any?>
                // Without a "stats" object the previous counts stay on screen; they are not
                // reset to zero.
                if (stats != null) {
                    // Reading through Number accepts any numeric type (12.0 becomes 12); a
                    // missing or non-numeric value becomes 0.
                    totalMembers.value    = (stats["total_members"]    as? Number)?.toInt() ?: 0
                    activeMembers.value   = (stats["active_members"]   as? Number)?.toInt() ?: 0
                    foodLogsToday.value   = (stats["food_logs_today"]  as? Number)?.toInt() ?: 0
                    weightLogsToday.value = (stats["weight_logs_today"] as? Number)?.toInt() ?: 0
                }
            }
            // Load members
            val membersResp = ApiClient.getApi().getAdminMembers()
            if (membersResp.isSuccessful && membersResp.body() != null) {
                val body = membersResp.body()!!
                // filterIsInstance only checks that each entry is a Map. Key and value types are
                // erased at run time and are not checked.
                @Suppress("UNCHECKED_CAST")
                membersList.value = (body["members"] as? List<*>)
                    ?.filterIsInstance<Map<String, Any>>() ?: emptyList()
            }
            // Load available routines; a failure here is ignored
            try {
                val routinesResp = ApiClient.getApi().getAdminRoutines()
                // Both the HTTP status and the body's success flag must hold; otherwise the
                // previous routine list is kept.
                if (routinesResp.isSuccessful && routinesResp.body()?.success == true) {
                    // A successful response without routines clears the list to empty.
                    availableRoutines.value = routinesResp.body()?.routines ?: emptyList()
                }
            } catch (_: Exception) { /* ignore silently */ }

        } catch (e: Exception) {
            // Set only by exceptions from the stats or members calls, because the routines call
            // has its own catch.
            errorMessage.value = "Failed to load client roster: ${e.localizedMessage}"
        } finally {
            // In finally, so the spinner clears on success and on failure alike.
            isLoading.value = false
        }
    }
}

/**
 * This function must be composable because OutlinedTextFieldDefaults.colors is composable. Here
 * only the search field uses it.
 */
@Composable
private fun trainerFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = textPrimary,
    unfocusedTextColor = textPrimary,
    focusedBorderColor = neonEmerald,
    unfocusedBorderColor = borderColor
)
