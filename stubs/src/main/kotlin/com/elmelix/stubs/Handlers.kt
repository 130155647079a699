// Backend stand-in for the FitTrack app: one function per endpoint the app calls. Each reads the
// request's JSON keys (those the app's request maps send) and answers with the keys its models read.
package com.elmelix.stubs

import com.google.gson.JsonObject
import java.security.SecureRandom
import java.time.LocalDate
import java.time.format.DateTimeParseException

class Handlers(private val store: Store) {
    private val random = SecureRandom()
    private val meals = listOf("breakfast", "lunch", "dinner", "snack")
    private val preferenceKeys = listOf(
        "whatsapp_reminders_enabled", "whatsapp_water_reminders_enabled", "inapp_workout_reminders",
        "inapp_water_reminders", "reminder_morning_hour", "reminder_evening_hour", "water_reminder_interval_hours",
    )
    private val targetKeys = listOf(
        "daily_calorie_target", "protein_target_g", "carbs_target_g", "fat_target_g", "fiber_target_g", "water_target_ml",
    )

    // ======================== AUTH ========================

    fun login(r: Req): Any {
        val email = r.body.str("email")?.trim().orEmpty()
        val password = r.body.str("password").orEmpty()
        if (email.isEmpty() || password.isEmpty()) throw ApiError(400, "Email and password are required")
        val user = store.users.values.firstOrNull { it.email.equals(email, ignoreCase = true) }
        if (user == null || !store.passwordMatches(user, password)) throw ApiError(401, "Invalid email or password")
        return signIn(user)
    }

    /** "Sends" a 6-digit code: it is printed to the log and kept for verifyOtp / StubServer.lastOtp. */
    fun requestOtp(r: Req): Any {
        val phone = r.body.str("phone")?.let(::digits).orEmpty()
        if (phone.isEmpty()) throw ApiError(400, "Phone number is required")
        val user = store.users.values.firstOrNull { it.phone?.let(::digits) == phone }
            ?: throw ApiError(404, "No account is registered with this phone number")
        val code = "%06d".format(random.nextInt(1_000_000))
        store.otps[phone] = code
        println("[stand-in] WhatsApp code for ${user.phone}: $code")
        return ok("Verification code sent via WhatsApp")
    }

    fun verifyOtp(r: Req): Any {
        val phone = r.body.str("phone")?.let(::digits).orEmpty()
        val otp = r.body.str("otp")?.trim().orEmpty()
        if (phone.isEmpty() || otp.isEmpty()) throw ApiError(400, "Phone number and code are required")
        if (store.otps[phone] != otp) throw ApiError(401, "Invalid or expired code")
        store.otps.remove(phone)
        val user = store.users.values.first { it.phone?.let(::digits) == phone }
        return signIn(user)
    }

    private fun signIn(user: User): Any {
        if (!user.isActive) throw store.paused(user)
        val token = java.util.UUID.randomUUID().toString()
        store.tokens[token] = user.id
        return mapOf(
            "success" to true, "message" to "Login successful", "token" to token,
            "user" to user.view(), "profile" to user.profileView(),
        )
    }

    fun changePassword(r: Req): Any {
        val old = r.body.str("old_password").orEmpty()
        val new = r.body.str("new_password").orEmpty()
        if (old.isEmpty() || new.isEmpty()) throw ApiError(400, "Current and new password are required")
        if (!store.passwordMatches(r.me, old)) throw ApiError(400, "Current password is incorrect")
        r.me.password = store.hash(new)
        r.me.mustChangePassword = false
        return ok("Password changed successfully")
    }

    // ======================== PROFILE ========================

    fun getProfile(r: Req): Any = mapOf("success" to true, "user" to r.me.view(), "profile" to r.me.profileView())

    /** Stores any profile keys sent (targets, body data, reminder settings), plus full_name and phone. */
    fun updateProfile(r: Req): Any {
        mergeProfile(r.me, r.body, store.defaultProfile.keySet())
        r.body.str("full_name")?.takeIf { it.isNotBlank() }?.let { r.me.fullName = it.trim() }
        r.body.str("phone")?.let { r.me.phone = it.trim().ifEmpty { null } }
        return mapOf("success" to true, "message" to "Profile updated", "profile" to r.me.profileView())
    }

    /** Whole numbers stay whole (2000, not 2000.0) where the profile's default is a whole number. */
    private fun mergeProfile(user: User, values: JsonObject, keys: Collection<String>) {
        for (key in keys) {
            val value = values.get(key) ?: continue
            val default = store.defaultProfile.get(key)
            if (value.isJsonPrimitive && value.asJsonPrimitive.isNumber && default?.toString()?.all { it.isDigit() } == true) {
                user.profile.addProperty(key, values.int(key))
            } else {
                user.profile.add(key, value)
            }
        }
    }

    /** The age falls back to the profile's date of birth, then 30 (the profile's Apply sends none). */
    fun calculateTargets(r: Req): Any {
        val weight = r.body.num("weight_kg")
        val height = r.body.num("height_cm")
        val age = r.body.int("age") ?: Targets.age(r.me) ?: 30
        if (weight == null || height == null || age == null || weight <= 0 || height <= 0 || age <= 0) {
            throw ApiError(400, "weight_kg, height_cm and age must be positive numbers")
        }
        val bmr = Targets.mifflinBmr(r.body.str("gender"), weight, height, age)
        val targets = Targets.compute(bmr, weight, null, r.body.str("activity_level"), r.body.str("goal"))
        return mapOf("success" to true, "targets" to targets)
    }

    // ======================== NOTIFICATIONS ========================

    fun notifications(r: Req): Any {
        val mine = store.notifications.filter { it.userId == r.me.id }.sortedByDescending { it.id }
        return mapOf(
            "success" to true, "unread_count" to mine.count { !it.isRead }, "total_count" to mine.size, "notifications" to mine,
        )
    }

    fun markRead(r: Req): Any {
        val n = store.notifications.firstOrNull { it.id == r.ids[0] && it.userId == r.me.id }
            ?: throw ApiError(404, "Notification not found")
        n.isRead = true
        return ok("Notification marked as read")
    }

    fun markAllRead(r: Req): Any {
        val unread = store.notifications.filter { it.userId == r.me.id && !it.isRead }
        unread.forEach { it.isRead = true }
        return ok("${unread.size} notifications marked as read")
    }

    /** The reminder preferences live in the profile, so GET profile reads them back. */
    fun savePreferences(r: Req): Any {
        mergeProfile(r.me, r.body, preferenceKeys)
        return mapOf(
            "success" to true, "message" to "Preferences saved",
            "preferences" to preferenceKeys.associateWith { r.me.profile.get(it) },
        )
    }

    // ======================== WORKOUTS & STEPS ========================

    fun myRoutine(r: Req): Any {
        val who = subject(r)
        val routine = who.planId?.let { store.routines[it] }
            ?: return mapOf("success" to true, "routine" to null, "message" to "No routine assigned yet")
        val today = LocalDate.now()
        val started = who.planStartsOn?.let { LocalDate.parse(it) <= today } ?: true
        val todayDay = routine.days.firstOrNull { started && it["weekday"].asInt == today.dayOfWeek.value }
        return mapOf(
            "success" to true, "message" to null,
            "routine" to mapOf(
                "plan_id" to routine.id, "name" to routine.name, "description" to routine.description,
                "starts_on" to who.planStartsOn, "today_day" to todayDay,
                "days" to routine.days.sortedBy { it["sort_order"].asInt },
            ),
        )
    }

    fun workouts(r: Req): Any {
        val who = subject(r)
        val date = r.query["date"]?.let(::checkDate)
        val logs = store.workoutLogs.filter { it.userId == who.id && (date == null || it.date == date) }
        return mapOf("success" to true, "logs" to logs.sortedWith(compareByDescending<WorkoutLog> { it.date }.thenByDescending { it.id }))
    }

    fun saveWorkout(r: Req): Any {
        val activity = r.body.str("activity")?.trim().orEmpty()
        if (activity.isEmpty()) throw ApiError(400, "Activity is required")
        val duration = r.body.int("duration_min") ?: 0
        if (duration <= 0) throw ApiError(400, "duration_min must be a positive number of minutes")
        val log = WorkoutLog(
            store.nextId(), r.me.id, bodyDate(r), activity, duration, r.body.num("calories_burned") ?: 0.0, r.body.str("notes"),
        )
        store.workoutLogs += log
        return mapOf("success" to true, "message" to "Workout logged", "id" to log.id)
    }

    fun steps(r: Req): Any {
        val who = subject(r)
        val date = queryDate(r)
        val rec = store.steps[who.id to date] ?: StepRecord(who.id, date, 0, 10000, 0.0, 0, 0.0, null)
        return mapOf(
            "success" to true, "date" to date, "steps" to rec.steps, "target_steps" to rec.targetSteps,
            "calories_burned" to rec.caloriesBurned, "duration_min" to rec.durationMin, "distance_km" to rec.distanceKm,
            "source" to rec.source,
        )
    }

    /** One record per user and day: a later sync of the same day replaces it. */
    fun saveSteps(r: Req): Any {
        val steps = r.body.int("steps") ?: throw ApiError(400, "steps is required")
        if (steps < 0) throw ApiError(400, "steps cannot be negative")
        val date = bodyDate(r)
        store.steps[r.me.id to date] = StepRecord(
            r.me.id, date, steps, store.steps[r.me.id to date]?.targetSteps ?: 10000, r.body.num("calories_burned") ?: 0.0,
            r.body.int("duration_min") ?: 0, r.body.num("distance_km") ?: 0.0, r.body.str("source"),
        )
        return ok("Saved $steps steps for $date")
    }

    // ======================== WEIGHT & MEASUREMENTS ========================

    fun weightLogs(r: Req): Any {
        val limit = r.query["limit"]?.toIntOrNull() ?: 60
        val logs = store.weightLogs.filter { it.userId == r.me.id }
            .sortedWith(compareByDescending<WeightLog> { it.date }.thenByDescending { it.id })
        return mapOf(
            "success" to true, "target_weight_kg" to r.me.num("target_weight_kg"),
            "current_weight_kg" to logs.firstOrNull()?.weightKg, "logs" to logs.take(limit),
        )
    }

    fun saveWeight(r: Req): Any {
        val weight = r.body.num("weight_kg")
        if (weight == null || weight <= 0) throw ApiError(400, "weight_kg must be a positive number")
        val date = bodyDate(r)
        val log = WeightLog(store.nextId(), r.me.id, date, weight, r.body.num("body_fat_pct"), r.body.str("notes"), now())
        store.weightLogs += log
        return mapOf("success" to true, "message" to "Weight logged", "id" to log.id)
    }

    fun measurements(r: Req): Any = mapOf(
        "success" to true,
        "logs" to store.measurements.filter { it.userId == r.me.id }
            .sortedWith(compareByDescending<Measurement> { it.date }.thenByDescending { it.id }),
    )

    fun saveMeasurement(r: Req): Any {
        val b = r.body
        val m = Measurement(
            store.nextId(), r.me.id, bodyDate(r), b.num("chest_cm"), b.num("waist_cm"), b.num("hips_cm"),
            b.num("arms_cm"), b.num("thighs_cm"), b.num("neck_cm"), b.str("notes"),
        )
        if (listOf(m.chestCm, m.waistCm, m.hipsCm, m.armsCm, m.thighsCm, m.neckCm).all { it == null }) {
            throw ApiError(400, "Enter at least one measurement")
        }
        store.measurements += m
        return mapOf("success" to true, "message" to "Measurements saved", "id" to m.id)
    }

    // ======================== FOOD ========================

    /** The day's entries of the user (or, for staff, of `user_id`), by meal, with totals and the user's targets. */
    fun foodDay(r: Req): Any {
        val who = subject(r)
        val date = queryDate(r)
        val logs = store.foodLogs.filter { it.userId == who.id && it.date == date }.sortedBy { it.id }
        val totals = mapOf(
            "calories" to round1(logs.sumOf { it.calories }), "protein_g" to round1(logs.sumOf { it.proteinG }),
            "carbs_g" to round1(logs.sumOf { it.carbsG }), "fat_g" to round1(logs.sumOf { it.fatG }),
            "fiber_g" to round1(logs.sumOf { it.fiberG }),
        )
        val targets = mapOf(
            "daily_calorie_target" to (who.num("daily_calorie_target") ?: 2000.0).toInt(),
            "protein_target_g" to who.num("protein_target_g"), "carbs_target_g" to who.num("carbs_target_g"),
            "fat_target_g" to who.num("fat_target_g"), "fiber_target_g" to who.num("fiber_target_g"),
        )
        return mapOf(
            "success" to true, "date" to date, "user_id" to who.id, "totals" to totals, "targets" to targets,
            "meals" to meals.associateWith { m -> logs.filter { it.mealType == m } }, "logs" to logs,
        )
    }

    fun addFood(r: Req): Any {
        val b = r.body
        val name = b.str("custom_name")?.trim().orEmpty()
        if (name.isEmpty()) throw ApiError(400, "Food name is required")
        val meal = b.str("meal_type")?.lowercase()
        if (meal !in meals) throw ApiError(400, "meal_type must be one of ${meals.joinToString()}")
        val calories = b.num("calories") ?: throw ApiError(400, "calories is required")
        if (calories < 0) throw ApiError(400, "calories cannot be negative")
        val log = FoodLog(
            store.nextId(), r.me.id, bodyDate(r), meal!!, b.int("food_id"), name, b.num("quantity") ?: 1.0,
            b.str("serving_label"), calories, b.num("protein_g") ?: 0.0, b.num("carbs_g") ?: 0.0, b.num("fat_g") ?: 0.0,
            b.num("fiber_g") ?: 0.0, now(),
        )
        store.foodLogs += log
        return mapOf("success" to true, "message" to "Added $name to $meal", "id" to log.id)
    }

    fun deleteFood(r: Req): Any {
        val log = store.foodLogs.firstOrNull { it.id == r.ids[0] && it.userId == r.me.id }
            ?: throw ApiError(404, "Food log entry not found")
        store.foodLogs -= log
        return ok("Deleted ${log.customName}")
    }

    /** Estimates the typed meal from the nutrient table; a repeated query (any case) is answered from memory. */
    fun aiCalculate(r: Req): Any {
        val query = r.body.str("query")?.trim().orEmpty()
        if (query.isEmpty()) throw ApiError(400, "Describe the meal to estimate")
        val key = query.lowercase().replace(Regex("\\s+"), " ")
        store.aiMemory[key]?.let { seen ->
            seen.hits++
            return seen.answer + mapOf("from_memory" to true, "hit_count" to seen.hits, "query" to query)
        }
        val answer = FoodEstimate.estimate(query, store.foods)
        store.aiMemory[key] = Remembered(answer, 1)
        return answer + mapOf("from_memory" to false, "hit_count" to 1)
    }

    // ======================== WATER ========================

    fun waterDay(r: Req): Any {
        val date = queryDate(r)
        val logs = store.waterLogs.filter { it.userId == r.me.id && it.date == date }
        return mapOf(
            "success" to true, "date" to date, "total_ml" to logs.sumOf { it.amountMl },
            "target_ml" to (r.me.num("water_target_ml") ?: 3000.0).toInt(), "logs" to logs,
        )
    }

    fun quickAddWater(r: Req): Any {
        val amount = r.body.int("amount_ml")
        if (amount == null || amount <= 0) throw ApiError(400, "amount_ml must be a positive number of millilitres")
        val date = bodyDate(r)
        store.waterLogs += WaterLog(store.nextId(), r.me.id, date, amount, now())
        return waterAnswer(r.me, date, "Added $amount ml")
    }

    /** Removes the day's last entry. */
    fun undoWater(r: Req): Any {
        val date = r.query["date"]?.let(::checkDate) ?: bodyDate(r)
        val last = store.waterLogs.lastOrNull { it.userId == r.me.id && it.date == date }
            ?: throw ApiError(404, "No water logged on $date to undo")
        store.waterLogs -= last
        return waterAnswer(r.me, date, "Removed ${last.amountMl} ml")
    }

    private fun waterAnswer(user: User, date: String, message: String) = mapOf(
        "success" to true, "message" to message, "date" to date,
        "total_ml" to store.waterLogs.filter { it.userId == user.id && it.date == date }.sumOf { it.amountMl },
    )

    // ======================== BODY REPORTS ========================

    fun bodyReports(r: Req): Any {
        val mine = store.bodyReports.filter { it["user_id"].asInt == r.me.id }.reversed()
        return mapOf("success" to true, "count" to mine.size, "reports" to mine)
    }

    /** Reads the labelled values out of the decoded file's text and suggests targets from them. */
    fun parseReport(r: Req): Any {
        val encoded = r.body.str("pdf_base64")?.trim().orEmpty()
        if (encoded.isEmpty()) throw ApiError(400, "pdf_base64 is required")
        val bytes = try { java.util.Base64.getMimeDecoder().decode(encoded) } catch (e: IllegalArgumentException) {
            throw ApiError(400, "pdf_base64 is not valid Base64")
        }
        val report = ReportParser.parse(String(bytes, Charsets.ISO_8859_1))
            ?: throw ApiError(422, "No body composition values could be read from this file")
        report.addProperty("source_name", r.body.str("source_name") ?: "Smart Scale Report")
        val suggested = Targets.forReport(report, r.me, latestWeight(r.me), r.body.str("activity_level"), r.body.str("goal"))
        return mapOf(
            "success" to true, "extracted_report" to report, "suggested_targets" to suggested,
            "targets_locked" to (r.me.profile.bool("targets_locked") ?: false),
        )
    }

    /** Stores the reviewed report; unless the targets are locked, its suggested targets become the profile's. */
    fun saveReport(r: Req): Any {
        val report = JsonObject()
        for (key in ReportParser.numericKeys + ReportParser.textKeys) r.body.present(key)?.let { report.add(key, it) }
        if (ReportParser.numericKeys.none { report.has(it) }) throw ApiError(400, "The report has no measurements")
        val id = store.nextId()
        report.addProperty("id", id)
        report.addProperty("user_id", r.me.id)
        report.addProperty("measured_at", r.body.str("measured_at")?.takeIf { it.isNotBlank() } ?: today())
        report.addProperty("source_name", r.body.str("source_name") ?: "Smart Scale Report")
        report.addProperty("confidence", "high")
        report.addProperty("created_at", now())
        store.bodyReports += report
        val locked = r.me.profile.bool("targets_locked") ?: false
        val assigned = if (locked) null else {
            val activity = r.body.str("activity_level")
            val goal = r.body.str("goal")
            Targets.forReport(report, r.me, latestWeight(r.me), activity, goal).also { t ->
                targetKeys.forEach { r.me.profile.addProperty(it, t[it] as Number) }
                r.me.profile.addProperty("activity_level", t["activity_level"] as String)
                r.me.profile.addProperty("goal", t["goal"] as String)
            }
        }
        return mapOf(
            "success" to true, "message" to if (locked) "Report saved; your targets are locked" else "Report saved and targets updated",
            "report_id" to id, "targets_locked" to locked, "assigned_targets" to assigned,
        )
    }

    private fun latestWeight(user: User) =
        store.weightLogs.filter { it.userId == user.id }.maxWithOrNull(compareBy<WeightLog> { it.date }.thenBy { it.id })?.weightKg

    // ======================== TRAINER / ADMIN ========================

    fun adminStats(r: Req): Any {
        val members = store.membersOf(staff(r))
        val ids = members.map { it.id }.toSet()
        val today = today()
        return mapOf(
            "success" to true,
            "stats" to mapOf(
                "total_members" to members.size, "active_members" to members.count { it.isActive },
                "paused_members" to members.count { !it.isActive },
                "food_logs_today" to store.foodLogs.count { it.userId in ids && it.date == today },
                "weight_logs_today" to store.weightLogs.count { it.userId in ids && it.date == today },
                "total_routines" to store.routines.size,
            ),
        )
    }

    fun adminRoutines(r: Req): Any {
        staff(r)
        return mapOf("success" to true, "routines" to store.routines.values.map { routine ->
            mapOf(
                "id" to routine.id, "name" to routine.name, "description" to routine.description,
                "days_count" to routine.days.size, "assigned_members_count" to store.users.values.count { it.planId == routine.id },
                "is_active" to routine.isActive,
            )
        })
    }

    fun assignRoutine(r: Req): Any {
        val member = managedMember(r, r.body.int("user_id") ?: throw ApiError(400, "user_id is required"))
        val planId = r.body.int("plan_id") ?: throw ApiError(400, "plan_id is required")
        val routine = store.routines[planId] ?: throw ApiError(404, "Routine not found")
        member.planId = routine.id
        member.planStartsOn = r.body.str("starts_on")?.takeIf { it.isNotBlank() }?.let(::checkDate) ?: today()
        return ok("Routine '${routine.name}' assigned to ${member.fullName} from ${member.planStartsOn}")
    }

    fun members(r: Req): Any {
        val members = store.membersOf(staff(r)).map { m ->
            m.view() + targetKeys.take(4).associateWith { m.profile.get(it) } + mapOf(
                "assigned_plan_name" to m.planId?.let { store.routines[it]?.name },
                "latest_weight_kg" to latestWeight(m),
            )
        }
        return mapOf("success" to true, "count" to members.size, "members" to members)
    }

    fun createMember(r: Req): Any {
        val me = staff(r)
        val name = r.body.str("full_name")?.trim().orEmpty()
        val email = r.body.str("email")?.trim().orEmpty()
        val password = r.body.str("password").orEmpty()
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) throw ApiError(400, "Name, email, and password are required")
        if (store.users.values.any { it.email.equals(email, ignoreCase = true) }) throw ApiError(409, "Email is already registered")
        val profile = JsonObject().apply { r.body.int("daily_calorie_target")?.let { addProperty("daily_calorie_target", it) } }
        val user = store.addUser(
            email, store.hash(password), name, "user", r.body.str("phone")?.trim()?.ifEmpty { null }, me.id,
            me.organizationName, profile,
        )
        return mapOf("success" to true, "message" to "Client '$name' created", "user_id" to user.id)
    }

    fun setAccessStatus(r: Req): Any {
        val member = managedMember(r, r.ids[0])
        val active = r.body.bool("is_active") ?: throw ApiError(400, "is_active is required")
        member.isActive = active
        member.suspensionReason = if (active) null else r.body.str("reason")?.trim()?.ifEmpty { null }
        return mapOf(
            "success" to true, "is_active" to active,
            "message" to if (active) "${member.fullName}'s access resumed" else "${member.fullName}'s access paused",
        )
    }

    private fun staff(r: Req): User =
        r.me.takeIf { it.role == "trainer" || it.role == "admin" } ?: throw ApiError(403, "Trainer or admin access required")

    private fun managedMember(r: Req, id: Int): User {
        val me = staff(r)
        val member = store.users[id]?.takeIf { it.role == "user" } ?: throw ApiError(404, "Member not found")
        if (!store.manages(me, member)) throw ApiError(403, "You can only manage your own clients")
        return member
    }

    // ======================== shared ========================

    /** The signed-in user, or the member named by `user_id` when a trainer/admin who manages them asks. */
    private fun subject(r: Req): User {
        val raw = r.query["user_id"] ?: return r.me
        val id = raw.toIntOrNull() ?: throw ApiError(400, "user_id must be a number")
        if (id == r.me.id) return r.me
        return managedMember(r, id)
    }

    private fun queryDate(r: Req) = r.query["date"]?.let(::checkDate) ?: today()

    private fun bodyDate(r: Req) = r.body.str("date")?.takeIf { it.isNotBlank() }?.let(::checkDate) ?: today()

    private fun checkDate(date: String): String = try {
        LocalDate.parse(date.trim()).toString()
    } catch (e: DateTimeParseException) {
        throw ApiError(400, "Invalid date '$date', expected yyyy-MM-dd")
    }

    private fun ok(message: String) = mapOf("success" to true, "message" to message)
}
