/*
 * Renders one trainer-side member card as content inside a caller's Column. The card has a
 * clickable header with an initial avatar, the name, email, an optional phone and an ACTIVE/PAUSED
 * badge, then an optional pause reason, and finally a plan and calorie/weight summary with three
 * action buttons. The class keeps no state of its own. Each interaction writes into MutableState
 * holders owned by the caller, usually by storing the member map in a selection state and then
 * setting a show-dialog flag, so the owning screen reacts on recomposition. The pause/resume
 * button gets its click handler from pauseAction, which receives the scope, the member's id and
 * name, and the screen's message, loading, counter and list states.
 */
package com.elmelix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.PauseCircle
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmelix.app.data.models.AdminRoutineItem
import com.elmelix.app.ui.theme.borderColor
import com.elmelix.app.ui.theme.neonEmerald
import com.elmelix.app.ui.theme.textDim
import com.elmelix.app.ui.theme.textMuted
import com.elmelix.app.ui.theme.textPrimary
import kotlinx.coroutines.CoroutineScope

/**
 * The constructor pairs display values already taken from one member (active flag, reason, name,
 * email, phone, calories, latest weight, plan name, id) with states shared with the surrounding
 * screen. The raw member map is kept only so the buttons can store it in the selection states for
 * the dialogs.
 */
internal class TrainerMemberCardContent(
    private val member: Map<String, Any>,
    private val isActive: Boolean,
    private val reason: String?,
    private val selectedClientForTracking: MutableState<Map<String, Any>?>,
    private val showClientTrackerDialog: MutableState<Boolean>,
    private val fullName: String,
    private val email: String,
    private val phone: String?,
    private val calories: Int,
    private val latestWeight: Float?,
    private val planName: String?,
    private val coroutineScope: CoroutineScope,
    private val id: Int,
    private val selectedMemberForRoutine: MutableState<Map<String, Any>?>,
    private val showAssignRoutineDialog: MutableState<Boolean>,
    private val selectedMemberForPause: MutableState<Map<String, Any>?>,
    private val pauseReasonText: MutableState<String>,
    private val showPauseDialog: MutableState<Boolean>,
    private val successMessage: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val totalMembers: MutableState<Int>,
    private val activeMembers: MutableState<Int>,
    private val foodLogsToday: MutableState<Int>,
    private val weightLogsToday: MutableState<Int>,
    private val membersList: MutableState<List<Map<String, Any>>>,
    private val availableRoutines: MutableState<List<AdminRoutineItem>>
) {
    /**
     * Declared on ColumnScope, so it must be called from within a Column, and it emits its
     * sections straight into that column without a wrapper of its own. Every branch below reads
     * only constructor values, so a change shows only when the caller rebuilds this object with
     * new values.
     */
    @Composable
    fun ColumnScope.Content() {
        // header: name + status
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = {
                    selectedClientForTracking.value = member
                    showClientTrackerDialog.value = true
                }),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives this block the width left after the badge is measured. The badge
            // therefore keeps its natural size at the far right.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // avatar circle
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(Color(0xFF38BDF8).copy(alpha = 0.2f)),
                    contentAlignment = Alignment.Center
                ) {
                    // take(1) on an empty name yields an empty string rather than throwing, so the
                    // circle is left blank. Kotlin's uppercase() does not depend on locale, so
                    // "maria" shows "M" on any device.
                    Text(
                        text = fullName.take(1).uppercase(),
                        color = Color(0xFF38BDF8),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Spacer(modifier = Modifier.width(10.dp))
                // Name, email and phone stack vertically. The email is always shown, even when
                // empty.
                Column {
                    Text(
                        text = fullName,
                        color = textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = email,
                        color = textMuted,
                        fontSize = 12.sp
                    )
                    // isNullOrBlank hides the phone line when it is null, empty or only
                    // whitespace.
                    if (!phone.isNullOrBlank()) {
                        Text(
                            text = "📞 $phone",
                            color = textDim,
                            fontSize = 11.sp
                        )
                    }
                }
            }

            // status badge
            Surface(
                shape = RoundedCornerShape(6.dp),
                color = if (isActive) neonEmerald.copy(alpha = 0.15f) else Color(0xFFF59E0B).copy(alpha = 0.15f)
            ) {
                // The badge text and both of its colors depend only on isActive. The paused color
                // 0xFFF59E0B is the same one used for the reason line and for the Pause button's
                // content.
                Text(
                    text = if (isActive) "ACTIVE" else "PAUSED",
                    color = if (isActive) neonEmerald else Color(0xFFF59E0B),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 7.dp, vertical = 4.dp)
                )
            }
        }

        // reason footer if exists
        if (!isActive && !reason.isNullOrBlank()) {
            // The reason appears only for a paused member with a non-blank reason. An active
            // member whose reason is still set shows nothing here.
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = "Reason: $reason",
                color = Color(0xFFF59E0B),
                fontSize = 11.sp
            )
        }

        // The vertical padding on the divider puts 10.dp of space above and below the line between
        // the header and the info row.
        Divider(
            modifier = Modifier.padding(vertical = 10.dp),
            color = borderColor
        )

        // Info + actions
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                // The icon tint and the label both test only for a null plan name. An empty but
                // non-null planName shows an empty emerald label instead of the fallback text.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Default.FitnessCenter,
                        contentDescription = null,
                        tint = if (planName != null) neonEmerald else textMuted,
                        modifier = Modifier.size(14.dp)
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = planName ?: "No routine assigned",
                        color = if (planName != null) neonEmerald else textMuted,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
                Spacer(modifier = Modifier.height(2.dp))
                // The weight suffix is added only when latestWeight is non-null. For example,
                // calories 2000 with 72.5f gives "Target: 2000 kcal · 72.5 kg". With a null weight
                // it gives "Target: 2000 kcal", and a weight of 72f prints as "72.0 kg" because
                // Float's toString keeps the decimal.
                Text(
                    text = "Target: $calories kcal" + (latestWeight?.let { " · $it kg" } ?: ""),
                    color = textDim,
                    fontSize = 11.sp
                )
            }

            // action buttons
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // open tracker
                IconButton(
                    onClick = {
                        selectedClientForTracking.value = member
                        showClientTrackerDialog.value = true
                    },
                    modifier = Modifier
                        .size(34.dp)
                        .background(Color(0xFF38BDF8).copy(alpha = 0.12f), RoundedCornerShape(8.dp))
                ) {
                    // This button does the same as tapping the header. Both set
                    // selectedClientForTracking before raising showClientTrackerDialog, so the
                    // member is already stored when the dialog is composed.
                    Icon(
                        imageVector = Icons.Default.Visibility,
                        contentDescription = "Open Tracker",
                        tint = neonEmerald,
                        modifier = Modifier.size(16.dp)
                    )
                }

                // assign routine
                IconButton(
                    onClick = {
                        selectedMemberForRoutine.value = member
                        showAssignRoutineDialog.value = true
                    },
                    modifier = Modifier
                        .size(34.dp)
                        .background(neonEmerald.copy(alpha = 0.12f), RoundedCornerShape(8.dp))
                ) {
                    // Stores the member in selectedMemberForRoutine and then raises
                    // showAssignRoutineDialog. The caller's dialog reads the member from that
                    // state, not from this card.
                    Icon(
                        imageVector = Icons.Default.ReceiptLong,
                        contentDescription = "Assign Routine",
                        tint = neonEmerald,
                        modifier = Modifier.size(16.dp)
                    )
                }

                // Pause/Resume toggle
                OutlinedButton(
                    onClick = pauseAction(
                        isActive,
                        member,
                        coroutineScope,
                        selectedMemberForPause,
                        pauseReasonText,
                        showPauseDialog,
                        id,
                        fullName,
                        successMessage,
                        isLoading,
                        errorMessage,
                        totalMembers,
                        activeMembers,
                        foodLogsToday,
                        weightLogsToday,
                        membersList,
                        availableRoutines
                    ),
                    modifier = Modifier.height(34.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = if (isActive) Color(0xFFF59E0B) else neonEmerald
                    ),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp)
                ) {
                    // The button's onClick is the value returned by calling pauseAction during
                    // composition, not a lambda that calls it later. pauseAction therefore runs on
                    // every recomposition of this card and must return the click handler itself.
                    // It receives isActive, the member map, the scope, the pause dialog states,
                    // the id and name, and all of the screen's message, loading, counter and list
                    // states.
                    Icon(
                        imageVector = if (isActive) Icons.Default.PauseCircle else Icons.Default.PlayCircle,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp)
                    )
                    Spacer(modifier = Modifier.width(3.dp))
                    // The label, icon and content color all switch on isActive. An active member
                    // sees "Pause" in the 0xFFF59E0B color with a pause icon, and a paused member
                    // sees "Resume" in neonEmerald with a play icon.
                    Text(
                        text = if (isActive) "Pause" else "Resume",
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
