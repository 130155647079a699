/*
 * Shows weight logs under a current-versus-target summary on one tab and logged body measurements
 * on the other, with a floating button that opens the log dialog for whichever tab is selected.
 * All state lives in remembered holders inside WeightScreen. loadData fills weightData and
 * measurements from two API calls, and the dialogs edit the text holders. Each successful save
 * should end in onSaved, which clears the fields, closes the dialogs and calls loadData again. The
 * helper composables and saveWeightLog receive the same MutableState holders that the dialogs
 * display, so they read and write the very values shown on screen.
 */
package com.elmelix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.models.BodyMeasurementItem
import com.elmelix.app.data.models.WeightLogResponse
import com.elmelix.app.ui.components.FitTrackButton
import com.elmelix.app.ui.components.FitTrackTextField
import com.elmelix.app.ui.components.FitTrackCard
import com.elmelix.app.ui.theme.CardBackground
import com.elmelix.app.ui.theme.CardBackgroundElevated
import com.elmelix.app.ui.theme.DarkBackground
import com.elmelix.app.ui.theme.NeonEmerald
import com.elmelix.app.ui.theme.TextMuted
import com.elmelix.app.ui.theme.TextPrimary
import kotlinx.coroutines.launch

/** Weight logs against the target weight, and body measurements, each with its log dialog. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WeightScreen() {
    // Coroutines launched here by loadData and the save buttons are cancelled when WeightScreen
    // leaves the composition.
    val scope = rememberCoroutineScope()
    // Index 0 is the weight tab, and any other value means measurements; both the FAB click and
    // the list check compare it with 0.
    val selectedTab = remember { mutableIntStateOf(0) }
    // Stays null until a successful weight response arrives, and while null the summary card shows
    // "--" for both values.
    var weightData by remember { mutableStateOf<WeightLogResponse?>(null) }
    var measurements by remember { mutableStateOf<List<BodyMeasurementItem>>(emptyList()) }
    var showWeightDialog by remember { mutableStateOf(false) }
    var showMeasurementsDialog by remember { mutableStateOf(false) }
    // These stay MutableState objects rather than delegated vars so they can be handed to
    // FitTrackTextField, saveWeightLog and LogMeasurementsSaveButton, which then share the same
    // holders.
    val weightText = remember { mutableStateOf("") }
    val fatText = remember { mutableStateOf("") }
    val notesText = remember { mutableStateOf("") }
    val waist = remember { mutableStateOf("") }
    val chest = remember { mutableStateOf("") }
    val hips = remember { mutableStateOf("") }
    val arms = remember { mutableStateOf("") }
    // Both dialogs share this flag, and onSaved sets it back to false.
    val isSaving = remember { mutableStateOf(false) }

    // Both requests run one after the other in a single coroutine. A non-successful response
    // leaves its value as it was. An exception from either call is swallowed and keeps the earlier
    // values, and if the weight call throws, measurements are not fetched on that pass.
    fun loadData() {
        scope.launch {
            try {
                val weights = ApiClient.getApi().getWeightLogs()
                // A successful response with a null body sets weightData back to null.
                if (weights.isSuccessful) weightData = weights.body()
                val logged = ApiClient.getApi().getMeasurements()
                // A null body or null logs list becomes an empty list, so the measurements tab
                // shows no rows.
                if (logged.isSuccessful) measurements = logged.body()?.logs ?: emptyList()
            } catch (_: Exception) {
            }
        }
    }

    // Keyed on Unit, so the load runs once when the screen enters composition and not on each
    // recomposition.
    LaunchedEffect(Unit) { loadData() }

    // Closes the open dialog, empties its fields and reloads both lists.
    val onSaved = {
        isSaving.value = false
        showWeightDialog = false
        showMeasurementsDialog = false
        listOf(weightText, fatText, notesText, waist, chest, hips, arms).forEach { it.value = "" }
        loadData()
    }

    Scaffold(
        containerColor = DarkBackground,
        topBar = {
            TopAppBar(
                title = { WeightTrackerTitle() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = DarkBackground, titleContentColor = TextPrimary)
            )
        },
        floatingActionButton = {
            // WeightFabLabel, WeightTabs, MeasurementItemContent and LogMeasurementsSaveButton are called:
            // passed as function values they throw AbstractMethodError (their compiled bridges miss
            // the erased invoke).
            ExtendedFloatingActionButton(
                onClick = { if (selectedTab.intValue == 0) showWeightDialog = true else showMeasurementsDialog = true },
                containerColor = NeonEmerald,
                contentColor = DarkBackground
            ) { WeightFabLabel(selectedTab)(this) }
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The row highlights the tab stored in selectedTab, and WeightTabs receives that
            // holder so it can change it.
            TabRow(
                selectedTabIndex = selectedTab.intValue,
                containerColor = DarkBackground,
                contentColor = NeonEmerald
            ) { WeightTabs(selectedTab)() }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Switching tabs only swaps what this list shows and triggers no reload.
                if (selectedTab.intValue == 0) {
                    item {
                        FitTrackCard {
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                // Each label is paired with a nullable value, so a profile without
                                // a target weight renders "-- kg" under Target.
                                listOf("Current" to weightData?.currentWeightKg, "Target" to weightData?.targetWeightKg).forEach { (label, kg) ->
                                    Column {
                                        Text(label, color = TextMuted, fontSize = 12.sp)
                                        // The Elvis operator applies to the value itself: 72.5
                                        // renders as "72.5 kg" and null renders as "-- kg".
                                        Text("${kg ?: "--"} kg", color = TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                                    }
                                }
                            }
                        }
                    }
                    // Logs appear in the order the server returns them, with no sorting here.
                    items(weightData?.logs ?: emptyList()) { log ->
                        FitTrackCard(backgroundColor = CardBackgroundElevated) {
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                Text(log.date, color = TextPrimary, fontWeight = FontWeight.Bold)
                                Text("${log.weightKg} kg", color = TextPrimary)
                            }
                            // The body-fat line appears only when the log carries a value.
                            log.bodyFatPct?.let { Text("Body fat $it %", color = TextMuted, fontSize = 13.sp) }
                            // Notes that are null or only whitespace are hidden.
                            log.notes?.takeIf { it.isNotBlank() }?.let { Text(it, color = TextMuted, fontSize = 12.sp) }
                        }
                    }
                } else {
                    // Items are built by index, and MeasurementItemContent receives the whole list
                    // together with the index of the row to draw.
                    items(measurements.size) { index -> MeasurementItemContent(measurements)(this, index) }
                }
            }
        }
    }

    // Cancel or dismiss only hides the dialog, so typed text stays in the holders and reappears
    // when the dialog is reopened.
    if (showWeightDialog) {
        AlertDialog(
            onDismissRequest = { showWeightDialog = false },
            containerColor = CardBackground,
            title = { Text("New Weight Log", color = TextPrimary) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The three fields write straight into the shared holders that the Save
                    // handler reads.
                    FitTrackTextField(weightText, "Weight (kg)", KeyboardType.Decimal)
                    FitTrackTextField(fatText, "Body fat % (optional)", KeyboardType.Decimal)
                    FitTrackTextField(notesText, "Notes (optional)", KeyboardType.Text)
                }
            },
            confirmButton = {
                FitTrackButton(
                    text = "Save",
                    onClick = {
                        weightText.value.toFloatOrNull()?.let { w ->
                            isSaving.value = true
                            // Input that does not parse as a number, such as "" or "70kg", makes
                            // Save do nothing and set no loading flag. Body fat and notes are
                            // passed as raw holders, so saveWeightLog does its own parsing.
                            scope.launch { saveWeightLog(w, onSaved, fatText, notesText, isSaving) }
                        }
                    },
                    isLoading = isSaving.value
                )
            },
            dismissButton = { TextButton(onClick = { showWeightDialog = false }) { Text("Cancel", color = TextMuted) } }
        )
    }

    // The measurements dialog mirrors the weight dialog. Its save button comes from
    // LogMeasurementsSaveButton, which gets the four size holders, the shared isSaving flag and
    // onSaved.
    if (showMeasurementsDialog) {
        AlertDialog(
            onDismissRequest = { showMeasurementsDialog = false },
            containerColor = CardBackground,
            title = { Text("New Measurements (cm)", color = TextPrimary) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    FitTrackTextField(waist, "Waist", KeyboardType.Decimal)
                    FitTrackTextField(chest, "Chest", KeyboardType.Decimal)
                    FitTrackTextField(hips, "Hips", KeyboardType.Decimal)
                    FitTrackTextField(arms, "Arms", KeyboardType.Decimal)
                }
            },
            confirmButton = { LogMeasurementsSaveButton(scope, onSaved, isSaving, waist, chest, hips, arms)() },
            dismissButton = { TextButton(onClick = { showMeasurementsDialog = false }) { Text("Cancel", color = TextMuted) } }
        )
    }
}
