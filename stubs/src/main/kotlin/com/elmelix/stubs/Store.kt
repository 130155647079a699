// Backend stand-in for the FitTrack app: the in-memory store each StubServer owns (users, tokens,
// logs, routines, notifications, reports), loaded from seed.json, and the records it keeps.
package com.elmelix.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.security.MessageDigest
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

class User(
    val id: Int, val uuid: String, val email: String, var fullName: String, var phone: String?,
    val role: String, val createdBy: Int?, val organizationName: String?, var password: String,
    var isActive: Boolean, var suspensionReason: String?, var mustChangePassword: Boolean,
    val createdAt: String, val profile: JsonObject, var planId: Int? = null, var planStartsOn: String? = null,
) {
    fun view() = mapOf(
        "id" to id, "uuid" to uuid, "email" to email, "full_name" to fullName, "phone" to phone, "role" to role,
        "created_by" to createdBy, "organization_name" to organizationName, "is_active" to isActive,
        "suspension_reason" to suspensionReason, "must_change_password" to mustChangePassword, "created_at" to createdAt,
    )

    fun profileView(): JsonObject = profile.deepCopy().apply { addProperty("id", id); addProperty("user_id", id) }

    /** A numeric profile value (targets, height ...), or null when unset. */
    fun num(key: String): Double? = profile.get(key)?.takeIf { it.isJsonPrimitive }?.asDouble
}

data class FoodLog(
    val id: Int, val userId: Int, val date: String, val mealType: String, val foodId: Int?, val customName: String,
    val quantity: Double, val servingLabel: String?, val calories: Double, val proteinG: Double, val carbsG: Double,
    val fatG: Double, val fiberG: Double, val loggedAt: String,
)
data class WaterLog(val id: Int, val userId: Int, val date: String, val amountMl: Int, val createdAt: String)
data class WeightLog(val id: Int, val userId: Int, val date: String, val weightKg: Double, val bodyFatPct: Double?, val notes: String?, val createdAt: String)
data class Measurement(
    val id: Int, val userId: Int, val date: String, val chestCm: Double?, val waistCm: Double?, val hipsCm: Double?,
    val armsCm: Double?, val thighsCm: Double?, val neckCm: Double?, val notes: String?,
)
data class WorkoutLog(val id: Int, val userId: Int, val date: String, val activity: String, val durationMin: Int, val caloriesBurned: Double, val notes: String?)
data class StepRecord(
    val userId: Int, val date: String, val steps: Int, val targetSteps: Int, val caloriesBurned: Double,
    val durationMin: Int, val distanceKm: Double, val source: String?,
)
data class Notification(
    val id: Int, val userId: Int, val title: String, val message: String, val type: String, val actionUrl: String?,
    var isRead: Boolean, val createdAt: String,
)
/** A routine as seeded: its days (weekday 1 = Monday ... 7 = Sunday) carry their exercises. */
class Routine(val id: Int, val name: String, val description: String?, val isActive: Int, val days: List<JsonObject>)
/** One row of nutrients.json: nutrients per 100 g, unitG the weight of one piece or serving. */
data class Food(
    val name: String, val aliases: List<String>, val unitG: Double, val calories: Double, val proteinG: Double,
    val carbsG: Double, val fatG: Double, val fiberG: Double,
)
/** An AI estimate answered before, and how often its query has been asked. */
class Remembered(val answer: Map<String, Any?>, var hits: Int)

class Store(val defaultProfile: JsonObject, val foods: List<Food>) {
    val users = linkedMapOf<Int, User>()
    val tokens = mutableMapOf<String, Int>()
    /** Phone digits -> the last WhatsApp code sent to that number. */
    val otps = mutableMapOf<String, String>()
    val routines = linkedMapOf<Int, Routine>()
    val foodLogs = mutableListOf<FoodLog>()
    val waterLogs = mutableListOf<WaterLog>()
    val weightLogs = mutableListOf<WeightLog>()
    val measurements = mutableListOf<Measurement>()
    val workoutLogs = mutableListOf<WorkoutLog>()
    val steps = mutableMapOf<Pair<Int, String>, StepRecord>()
    val notifications = mutableListOf<Notification>()
    val bodyReports = mutableListOf<JsonObject>()
    /** Normalised query text -> its earlier estimate. */
    val aiMemory = mutableMapOf<String, Remembered>()
    private var lastId = 1000

    fun nextId() = ++lastId

    fun newProfile(values: JsonObject?): JsonObject =
        defaultProfile.deepCopy().apply { values?.entrySet()?.forEach { (k, v) -> add(k, v) } }

    fun addUser(
        email: String, password: String, fullName: String, role: String, phone: String?, createdBy: Int?,
        organizationName: String?, profile: JsonObject?, id: Int = nextId(),
    ) = User(
        id, UUID.nameUUIDFromBytes(email.toByteArray()).toString(), email, fullName, phone, role, createdBy,
        organizationName, password, true, null, false, now(), newProfile(profile),
    ).also { users[it.id] = it }

    /** The user behind `Authorization: Bearer <token>`: 401 without a known token, 403 for a paused account. */
    fun authenticate(header: String?): User {
        val token = header?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
        val user = token?.let { tokens[it] }?.let { users[it] } ?: throw ApiError(401, "Unauthorized")
        if (!user.isActive) throw paused(user)
        return user
    }

    fun paused(user: User) =
        ApiError(403, "Your account access has been paused. Reason: ${user.suspensionReason ?: "not given"}", mapOf("is_paused" to true, "reason" to user.suspensionReason))

    /** A stored password is either plain text or "sha256:<hex>". */
    fun passwordMatches(user: User, given: String) =
        if (user.password.startsWith("sha256:")) user.password == hash(given) else user.password == given

    fun hash(password: String) = "sha256:" +
        MessageDigest.getInstance("SHA-256").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }

    /** Admins manage every member; trainers the members they created. */
    fun manages(staff: User, member: User) =
        staff.role == "admin" || (staff.role == "trainer" && member.createdBy == staff.id)

    fun membersOf(staff: User) = users.values.filter { it.role == "user" && manages(staff, it) }

    companion object {
        fun fromSeed(): Store {
            val seed = resource("seed.json")
            val foods = resource("nutrients.json").getAsJsonArray("foods").map { gson.fromJson(it, Food::class.java) }
            val store = Store(seed.getAsJsonObject("default_profile"), foods)
            for (r in seed.getAsJsonArray("routines").map { it.asJsonObject }) {
                store.routines[r["id"].asInt] = Routine(
                    r["id"].asInt, r["name"].asString, r.str("description"), r["is_active"].asInt,
                    r.getAsJsonArray("days").map { it.asJsonObject },
                )
            }
            for (u in seed.getAsJsonArray("users").map { it.asJsonObject }) {
                val user = store.addUser(
                    u["email"].asString, u["password"].asString, u["full_name"].asString, u["role"].asString,
                    u.str("phone"), u.int("created_by"), u.str("organization_name"), u.getAsJsonObject("profile"), u["id"].asInt,
                )
                user.isActive = u.bool("is_active") ?: true
                user.suspensionReason = u.str("suspension_reason")
                user.planId = u.int("plan_id")
                user.planStartsOn = user.planId?.let { daysAgo(14) }
                u.getAsJsonArray("weight_logs")?.map { it.asJsonObject }?.forEach { w ->
                    val date = daysAgo(w["days_ago"].asLong)
                    store.weightLogs += WeightLog(store.nextId(), user.id, date, w["weight_kg"].asDouble, w.num("body_fat_pct"), w.str("notes"), "$date 07:30:00")
                }
            }
            for (n in seed.getAsJsonArray("notifications").map { it.asJsonObject }) {
                store.notifications += Notification(
                    store.nextId(), n["user_id"].asInt, n["title"].asString, n["message"].asString, n["type"].asString,
                    n.str("action_url"), false, stamp(LocalDateTime.now().minusHours(n["hours_ago"].asLong)),
                )
            }
            return store
        }

        private fun resource(name: String): JsonObject =
            Store::class.java.getResourceAsStream("/$name")!!.reader().use { JsonParser.parseReader(it).asJsonObject }
    }
}

// ---- small helpers shared by the stand-in's files ----

fun today(): String = LocalDate.now().toString()
fun daysAgo(days: Long): String = LocalDate.now().minusDays(days).toString()
fun stamp(t: LocalDateTime): String = t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
fun now(): String = stamp(LocalDateTime.now())
fun digits(phone: String) = phone.filter { it.isDigit() }
fun round1(x: Double) = Math.round(x * 10) / 10.0

fun JsonObject.present(key: String) = get(key)?.takeIf { !it.isJsonNull }
fun JsonObject.str(key: String): String? = present(key)?.takeIf { it.isJsonPrimitive }?.asString
/** A number, also when the app sends it as text ("82.5"); null when absent or not numeric. */
fun JsonObject.num(key: String): Double? = str(key)?.trim()?.toDoubleOrNull()
fun JsonObject.int(key: String): Int? = num(key)?.let { Math.round(it).toInt() }
/** true/false, also sent as 1/0 or "true"/"false". */
fun JsonObject.bool(key: String): Boolean? = when (str(key)?.lowercase()) {
    "true", "1", "1.0" -> true
    "false", "0", "0.0" -> false
    else -> null
}
