/*
 * Shows one day's food log and lets the user add, estimate and delete entries through the remote
 * API. FoodScreen keeps all screen state in remembered Compose state. Its local functions read and
 * write that state from coroutines launched in the composition's scope, and the list redraws from
 * whatever they store. Data enters through loadFoodLogs, which fills foodData, and every
 * successful add, quick log or delete ends by calling it again, so totals and meal sections always
 * come from the server. AddFoodDialog keeps its own form state, can pre-fill the form from the
 * same AI estimate endpoint, and reports back only through its two callbacks.
 */
package com.elmelix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.models.AddFoodLogRequest
import com.elmelix.app.data.models.AiFoodCalculationResponse
import com.elmelix.app.data.models.DailyFoodLogResponse
import com.elmelix.app.data.models.MacroTargets
import com.elmelix.app.data.models.MacroTotals
import com.elmelix.app.ui.components.FitTrackButton
import com.elmelix.app.ui.theme.accentCyan
import com.elmelix.app.ui.theme.borderColor
import com.elmelix.app.ui.theme.cardBackground
import com.elmelix.app.ui.theme.cardBackgroundElevated
import com.elmelix.app.ui.theme.darkBackground
import com.elmelix.app.ui.theme.inputBackground
import com.elmelix.app.ui.theme.neonEmerald
import com.elmelix.app.ui.theme.textMuted
import com.elmelix.app.ui.theme.textPrimary

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

import kotlin.math.roundToInt

/**
 * Draws the summary, the AI estimator and the four meal sections as one lazy list, with a floating
 * button that opens AddFoodDialog for the selected date.
 */
@Composable
fun FoodScreen() {
    // Coroutines launched here are cancelled when FoodScreen leaves the composition, so requests
    // still in flight end with the screen.
    val scope = rememberCoroutineScope()

    // The date is formatted once, with ASCII digits whatever the device locale, and kept across
    // recompositions. The same "yyyy-MM-dd" string keys the load effect and goes out with every
    // request.
    var selectedDate by remember { mutableStateOf(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())) }
    // Null until the first load succeeds; a non-2xx reply or a thrown load leaves the last value
    // in place, so the screen keeps showing the previous data.
    var foodData by remember { mutableStateOf<DailyFoodLogResponse?>(null) }
    // True while a load coroutine runs; it is passed on to the estimator section as isAdding.
    var isLoading by remember { mutableStateOf(false) }
    // Controls whether AddFoodDialog is in the composition; setting it false discards the dialog's
    // remembered form state, so each opening starts with empty fields.
    var showAddDialog by remember { mutableStateOf(false) }

    // AI Macro Estimator local UI states
    var aiQuery by remember { mutableStateOf("") }
    // Set for the length of one estimate request and reset in its finally block.
    var isAiCalculating by remember { mutableStateOf(false) }
    // Holds the last successful estimate; quickLogAiMeal reads its totals and display name from
    // here.
    var aiResult by remember { mutableStateOf<AiFoodCalculationResponse?>(null) }
    // Null means there is no error to show; each new calculation clears it before sending.
    var aiErrorMessage by remember { mutableStateOf<String?>(null) }
    var isQuickLogging by remember { mutableStateOf(false) }
    // Outcome text of the last quick log, success or failure; a new estimate or a new quick log
    // clears it first.
    var quickLogNotice by remember { mutableStateOf<String?>(null) }

    // Fetches the log for selectedDate and stores the body in foodData. isLoading is set before
    // the launch so the UI sees it at once. Non-2xx responses and exceptions are ignored, and
    // finally resets the flag on every path. selectedDate is read inside the coroutine, when the
    // request is made.
    fun loadFoodLogs() {
        isLoading = true
        scope.launch {
            try {
                val res = ApiClient.getApi().getDailyFoodLogs(selectedDate)
                if (res.isSuccessful) {
                    foodData = res.body()
                }
            } catch (e: Exception) {
            } finally {
                isLoading = false
            }
        }
    }

    // Sends the trimmed query to the estimate endpoint. A blank query returns before any state
    // changes. The error and the quick-log notice are cleared up front so old messages don't sit
    // beside a new result.
    fun calculateWithAi() {
        if (aiQuery.isBlank()) return
        isAiCalculating = true
        aiErrorMessage = null
        quickLogNotice = null
        scope.launch {
            try {
                val res = ApiClient.getApi().calculateFoodAi(mapOf("query" to aiQuery.trim()))
                // Success needs both a 2xx status and success == true in the body. A 2xx reply
                // with success false goes to the else branch.
                if (res.isSuccessful && res.body()?.success == true) {
                    aiResult = res.body()
                } else {
                    // Shows the server's own error text when the body carries one, otherwise the
                    // fixed fallback sentence.
                    aiErrorMessage = res.body()?.error ?: "Could not analyze meal. Please check the wording and try again."
                }
            } catch (e: Exception) {
                // localizedMessage can be null, hence the inner fallback text.
                aiErrorMessage = "Connection error: ${e.localizedMessage ?: "Failed to reach AI service"}"
            } finally {
                isAiCalculating = false
            }
        }
    }

    // Posts the current estimate as a log entry in the given meal slot for selectedDate. With no
    // estimate, or an estimate without totals, it returns silently and no flag changes.
    fun quickLogAiMeal(mealType: String) {
        val res = aiResult ?: return
        val totals = res.totals ?: return
        isQuickLogging = true
        quickLogNotice = null
        scope.launch {
            try {
                // The name falls back to the query box's current text, trimmed, which may have
                // been edited since the estimate was computed.
                val req = AddFoodLogRequest(
                    date = selectedDate,
                    mealType = mealType,
                    customName = res.displayName ?: aiQuery.trim(),
                    calories = totals.calories,
                    proteinG = totals.proteinG,
                    carbsG = totals.carbsG,
                    fatG = totals.fatG,
                    fiberG = totals.fiberG
                )
                val response = ApiClient.getApi().addFoodLog(req)
                if (response.isSuccessful) {
                    // Only the first character is capitalized: "lunch" gives the notice "Logged to
                    // Lunch successfully! 🎉".
                    val label = mealType.replaceFirstChar { it.uppercase() }
                    quickLogNotice = "Logged to ${label} successfully! 🎉"
                    // Reloading from the server brings the new entry into its meal section and the
                    // totals. loadFoodLogs launches its own coroutine, so this one finishes
                    // without waiting for it.
                    loadFoodLogs()
                } else {
                    // message() is the HTTP status message from Retrofit's Response, not a body
                    // field.
                    quickLogNotice = "Failed to log entry: ${response.message()}"
                }
            } catch (e: Exception) {
                quickLogNotice = "Error saving meal: ${e.localizedMessage}"
            } finally {
                isQuickLogging = false
            }
        }
    }

    // Runs when the screen enters composition and again whenever selectedDate changes. Nothing in
    // this function reassigns selectedDate, so in practice this is the initial load.
    LaunchedEffect(selectedDate) {
        loadFoodLogs()
    }

    Scaffold(
        containerColor = darkBackground,
        floatingActionButton = {
            FloatingActionButton(
                onClick = { showAddDialog = true },
                containerColor = neonEmerald,
                contentColor = darkBackground
            ) {
                // The second argument is the icon's content description for accessibility
                // services.
                Icon(Icons.Filled.Add, "Add Food Entry")
            }
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text("Daily Nutrition Log", color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text("Natural language AI & Server Neural Memory", color = textMuted, fontSize = 12.sp)
                }
            }

            Spacer(modifier = Modifier.height(14.dp))

            // Macro Summary Card
            val totals = foodData?.totals ?: MacroTotals()
            val targets = foodData?.targets ?: MacroTargets()
            
            // Scrollable calorie logs
            LazyColumn(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // Item order is fixed: summary card, estimator, then for each meal slot a header
                // plus its entries or a placeholder.
                item {
                    MacroSummaryCard(totals, targets)
                }

                // AI Natural Language Estimator widget
                item {
                    // The estimator section gets the state and callbacks. Its changes come back
                    // only through onAiQueryChange, onCalculate and onQuickLog, which hands a meal
                    // slot key to quickLogAiMeal.
                    AiEstimateSection(
                        onCalculate = {
                            calculateWithAi()
                        },
                        aiQuery = aiQuery,
                        onAiQueryChange = { aiQuery = it },
                        isAiCalculating = isAiCalculating,
                        aiErrorMessage = aiErrorMessage,
                        quickLogNotice = quickLogNotice,
                        aiResult = aiResult,
                        isQuickLogging = isQuickLogging,
                        onQuickLog = { slot ->
                            quickLogAiMeal(slot)
                        },
                        isAdding = isLoading,
                        foodData = foodData
                    )
                }

                // Meals are looked up by the lowercase slot keys below; a slot absent from the map
                // counts as having no entries.
                val meals = foodData?.meals ?: emptyMap()
                // Meal key, section label and icon
                val slots = listOf(
                    Triple("breakfast", "Breakfast", "☀️"),
                    Triple("lunch", "Lunch", "🌤️"),
                    Triple("dinner", "Dinner", "🌙"),
                    Triple("snack", "Snacks", "🍎")
                )
                
                // Each slot adds one header item, followed by either one placeholder item or one
                // item per entry.
                for ((slot, label, icon) in slots) {
                    val items = meals[slot] ?: emptyList()
                    // Calories are summed as Double, then truncated toward zero: entries of 250.6
                    // and 300.7 give 551.3, shown as 551.
                    val slotCals = items.sumOf { it.calories.toDouble() }.toInt()

                    item {
                        MealSectionHeader(slotCals, icon, label)
                    }

                    if (items.isEmpty()) {
                        item {
                            EmptyMealItem(label)
                        }
                    } else {
                        // No key is given, so these lazy items are identified by their position in
                        // this block.
                        items(items) { entry ->
                            FoodLogRow(
                                entry = entry,
                                onDelete = {
                                    scope.launch {
                                        try {
                                            // The deleted entry is identified by its id. The reload
                                            // runs whatever status the delete returns; only a
                                            // thrown exception skips it.
                                            ApiClient.getApi().deleteFoodLog(entry.id)
                                            loadFoodLogs()
                                        } catch (e: Exception) {
                                        }
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    // The dialog sits outside the Scaffold and is drawn over it while the flag is set. A
    // successful add closes it first, then reloads the day's log.
    if (showAddDialog) {
        AddFoodDialog(
            date = selectedDate,
            onDismiss = { showAddDialog = false },
            onFoodAdded = {
                showAddDialog = false
                loadFoodLogs()
            }
        )
    }
}

/**
 * Form for a manual entry on the given date. Save posts the entry and calls onFoodAdded only on a
 * 2xx response; any other outcome leaves the dialog open with no message. Cancel and dismiss
 * requests go to onDismiss.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddFoodDialog(
    date: String,
    onDismiss: () -> Unit,
    onFoodAdded: () -> Unit
) {
    // Scoped to the dialog, so closing it cancels a pending auto-fill or save.
    val scope = rememberCoroutineScope()
    // Starts on the first chip, so an untouched dialog saves to breakfast.
    var mealType by remember { mutableStateOf("breakfast") }
    var foodName by remember { mutableStateOf("") }
    // Numbers are kept as raw text so the user can type freely; they are parsed only when saving.
    var calories by remember { mutableStateOf("") }
    var protein by remember { mutableStateOf("") }
    var carbs by remember { mutableStateOf("") }
    var fat by remember { mutableStateOf("") }
    var isSaving by remember { mutableStateOf(false) }

    // Auto-fill AI Estimator states
    var dialogAiQuery by remember { mutableStateOf("") }
    var isDialogAiLoading by remember { mutableStateOf(false) }
    // Status line under the auto-fill box; null hides it.
    var dialogAiBadge by remember { mutableStateOf<String?>(null) }
    // Picks the badge colour. It is true only when the last successful auto-fill came from server
    // memory.
    var dialogAiIsMemory by remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Add Custom Food Entry", color = textPrimary, fontWeight = FontWeight.Bold) },
        containerColor = cardBackground,
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Meal type chips
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // These keys match the meal map keys FoodScreen reads, so a saved entry
                    // appears in the matching section after the reload.
                    val slots = listOf("breakfast", "lunch", "dinner", "snack")
                    for (s in slots) {
                        FilterChip(
                            selected = mealType == s,
                            onClick = { mealType = s },
                            label = {
                                Text(s.replaceFirstChar { it.uppercase() }, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                            },
                            colors = FilterChipDefaults.filterChipColors(
                                containerColor = inputBackground,
                                selectedContainerColor = neonEmerald.copy(alpha = 0.2f),
                                labelColor = textMuted,
                                selectedLabelColor = neonEmerald
                            )
                        )
                    }
                }

                // AI Natural Language Auto-Fill input
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(cardBackgroundElevated)
                        .border(1.dp, borderColor, RoundedCornerShape(8.dp))
                        .padding(10.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("🪄 AI Auto-Fill", color = neonEmerald, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            OutlinedTextField(
                                value = dialogAiQuery,
                                onValueChange = { dialogAiQuery = it },
                                placeholder = { Text("e.g. 200g chicken rice", fontSize = 11.sp, color = textMuted) },
                                modifier = Modifier.weight(1f),
                                singleLine = true,
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedTextColor = textPrimary,
                                    unfocusedTextColor = textPrimary,
                                    focusedContainerColor = inputBackground,
                                    unfocusedContainerColor = inputBackground,
                                    focusedBorderColor = neonEmerald,
                                    unfocusedBorderColor = borderColor
                                )
                            )
                            // Asks the estimate endpoint about the typed meal and copies the
                            // answer into the form fields below, which stay editable.
                            Button(
                                onClick = {
                                    if (dialogAiQuery.isBlank()) return@Button
                                    isDialogAiLoading = true
                                    dialogAiBadge = null
                                    scope.launch {
                                        try {
                                            // Same endpoint and success rule as the screen's
                                            // estimator: a 2xx status and success == true in the
                                            // body.
                                            val res = ApiClient.getApi().calculateFoodAi(mapOf("query" to dialogAiQuery.trim()))
                                            if (res.isSuccessful && res.body()?.success == true) {
                                                // The success test above has already shown the body
                                                // is non-null.
                                                val data = res.body()!!
                                                foodName = data.displayName ?: dialogAiQuery.trim()
                                                // When totals are missing only the name is filled;
                                                // the numeric fields keep what the user typed.
                                                data.totals?.let {
                                                    // Calories are rounded to a whole number, so 412.6
                                                    // becomes "413", while the macros keep their full
                                                    // decimal text, such as "31.5".
                                                    calories = "${it.calories.roundToInt()}"
                                                    protein = "${it.proteinG}"
                                                    carbs = "${it.carbsG}"
                                                    fat = "${it.fatG}"
                                                }
                                                dialogAiIsMemory = data.fromMemory == true
                                                val hits = data.hitCount
                                                // A memory hit shows the hit count, or 1 when the
                                                // server sent none. Otherwise the provider name is
                                                // shown with its first letter capitalized, or a
                                                // fixed default name when it is absent.
                                                dialogAiBadge = if (dialogAiIsMemory) {
                                                    "⚡ Served from Server Neural Memory (Hit #${hits ?: 1})"
                                                } else {
                                                    val provider = data.provider?.replaceFirstChar { it.uppercase() } ?: "Calorie Ninjas"
                                                    "🪄 Computed via $provider"
                                                }
                                            } else {
                                                // Covers both non-2xx replies and 2xx replies whose
                                                // body has success false.
                                                dialogAiBadge = "No AI match. Please enter values manually."
                                            }
                                        } catch (e: Exception) {
                                            dialogAiBadge = "AI Error: ${e.localizedMessage}"
                                        } finally {
                                            // Runs on success, failure and exception alike, so the
                                            // button always becomes usable again.
                                            isDialogAiLoading = false
                                        }
                                    }
                                },
                                enabled = dialogAiQuery.isNotBlank() && !isDialogAiLoading,
                                shape = RoundedCornerShape(8.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = neonEmerald,
                                    contentColor = darkBackground
                                ),
                                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp)
                            ) {
                                // The spinner replaces the label inside the button while loading,
                                // so the button keeps its place in the row.
                                if (isDialogAiLoading) {
                                    CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 1.5.dp, color = darkBackground)
                                } else {
                                    Text("Auto-Fill", fontSize = 11.sp, fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                        // Error messages and provider results share accentCyan; only memory hits
                        // use neonEmerald.
                        if (dialogAiBadge != null) {
                            Text(
                                dialogAiBadge!!,
                                color = if (dialogAiIsMemory) neonEmerald else accentCyan,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                }

                // Required field: Save does nothing while it is blank.
                OutlinedTextField(
                    value = foodName,
                    onValueChange = { foodName = it },
                    label = { Text("Food Name") },
                    placeholder = { Text("e.g. Grilled chicken salad", fontSize = 11.sp, color = textMuted) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = textPrimary,
                        unfocusedTextColor = textPrimary,
                        focusedBorderColor = neonEmerald,
                        unfocusedBorderColor = borderColor
                    )
                )

                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // No keyboard type is set, so any text can be typed here; text that doesn't
                    // parse becomes 0 on save.
                    OutlinedTextField(
                        value = calories,
                        onValueChange = { calories = it },
                        label = { Text("Calories") },
                        modifier = Modifier.weight(1f),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = textPrimary,
                            unfocusedTextColor = textPrimary,
                            focusedBorderColor = neonEmerald,
                            unfocusedBorderColor = borderColor
                        )
                    )
                    OutlinedTextField(
                        value = protein,
                        onValueChange = { protein = it },
                        label = { Text("Protein (g)") },
                        modifier = Modifier.weight(1f),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = textPrimary,
                            unfocusedTextColor = textPrimary,
                            focusedBorderColor = neonEmerald,
                            unfocusedBorderColor = borderColor
                        )
                    )
                }

                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    OutlinedTextField(
                        value = carbs,
                        onValueChange = { carbs = it },
                        label = { Text("Carbs (g)") },
                        modifier = Modifier.weight(1f),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = textPrimary,
                            unfocusedTextColor = textPrimary,
                            focusedBorderColor = neonEmerald,
                            unfocusedBorderColor = borderColor
                        )
                    )
                    OutlinedTextField(
                        value = fat,
                        onValueChange = { fat = it },
                        label = { Text("Fat (g)") },
                        modifier = Modifier.weight(1f),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = textPrimary,
                            unfocusedTextColor = textPrimary,
                            focusedBorderColor = neonEmerald,
                            unfocusedBorderColor = borderColor
                        )
                    )
                }
            }
        },
        confirmButton = {
            FitTrackButton(
                text = "Save Entry",
                onClick = {
                    if (foodName.isBlank()) return@FitTrackButton
                    isSaving = true
                    scope.launch {
                        try {
                            // Each number is parsed with toFloatOrNull and falls back to 0f, so an
                            // empty field or "12,5" with a comma is sent as 0. The name is
                            // trimmed, and fiber is always sent as null.
                            val req = AddFoodLogRequest(
                                date = date,
                                mealType = mealType,
                                customName = foodName.trim(),
                                calories = calories.toFloatOrNull() ?: 0f,
                                proteinG = protein.toFloatOrNull() ?: 0f,
                                carbsG = carbs.toFloatOrNull() ?: 0f,
                                fatG = fat.toFloatOrNull() ?: 0f,
                                fiberG = null
                            )
                            val res = ApiClient.getApi().addFoodLog(req)
                            // Only a 2xx reply closes the dialog through onFoodAdded; exceptions
                            // are swallowed and the form stays as it was.
                            if (res.isSuccessful) {
                                onFoodAdded()
                            }
                        } catch (e: Exception) {
                        } finally {
                            // Clears the button's loading state whether or not the save worked.
                            isSaving = false
                        }
                    }
                },
                isLoading = isSaving
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel", color = textMuted) }
        }
    )
}
