// Backend stand-in for the FitTrack app: plain stand-ins for the outside services behind some
// endpoints (the AI meal estimate, the body-report reader) and the target arithmetic they share.
package com.elmelix.stubs

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.Period

/** foods/ai-calculate: "200g chicken rice, 2 eggs and 1 banana" -> items and totals from nutrients.json. */
object FoodEstimate {
    private val separators = Regex("\\s*(?:,|;|\\+|&|\\band\\b|\\bwith\\b|\\bplus\\b)\\s*")
    private val amount = Regex("(\\d+(?:\\.\\d+)?)\\s*(kg|grams?|gr|g|ml|x)?\\b")
    private val wordAmounts = mapOf("a" to 1.0, "an" to 1.0, "one" to 1.0, "two" to 2.0, "three" to 3.0, "half" to 0.5)
    private val nutrients = listOf("calories", "protein_g", "carbs_g", "fat_g", "fiber_g")

    /** Each part of the query names one food (the longest name in the table that it contains, plurals too) and an
     *  optional amount: grams ("200g", "0.2 kg", "250 ml" taken as grams) or a count of typical pieces ("2 eggs"). */
    fun estimate(query: String, foods: List<Food>): Map<String, Any?> {
        val items = mutableListOf<Map<String, Any?>>()
        val unknown = mutableListOf<String>()
        for (part in query.lowercase().split(separators).map { it.trim() }.filter { it.isNotEmpty() }) {
            val food = foods.flatMap { f -> f.aliases.map { f to it } }
                .filter { (_, alias) -> Regex("\\b${Regex.escape(alias)}(?:e?s)?\\b").containsMatchIn(part) }
                .maxByOrNull { (_, alias) -> alias.length }?.first
            if (food == null) unknown += part else items += item(food, grams(part, food))
        }
        if (unknown.isNotEmpty()) throw ApiError(422, "No nutrition data for: ${unknown.joinToString()}")
        val totals = nutrients.associateWith { n -> round1(items.sumOf { it[n] as Double }) }
        return mapOf(
            "success" to true, "provider" to "stand-in nutrient table",
            "display_name" to items.joinToString(" + ") { "${it["name"]} (${fmt(it["serving_size_g"] as Double)} g)" },
            "query" to query, "totals" to totals, "items" to items,
        )
    }

    private fun grams(part: String, food: Food): Double {
        val m = amount.find(part)
        val n = m?.groupValues?.get(1)?.toDouble() ?: wordAmounts[part.substringBefore(' ')] ?: 1.0
        return when (m?.groupValues?.get(2)) {
            "kg" -> n * 1000
            "g", "gr", "gram", "grams", "ml" -> n
            else -> n * food.unitG
        }
    }

    private fun item(food: Food, grams: Double): Map<String, Any?> {
        val f = grams / 100
        return mapOf(
            "name" to food.name, "serving_size_g" to round1(grams), "calories" to round1(food.calories * f),
            "protein_g" to round1(food.proteinG * f), "carbs_g" to round1(food.carbsG * f),
            "fat_g" to round1(food.fatG * f), "fiber_g" to round1(food.fiberG * f),
        )
    }

    private fun fmt(g: Double) = if (g % 1.0 == 0.0) g.toLong().toString() else g.toString()
}

/** body-reports/parse: reads "Label: value" lines (e.g. "Weight: 82.5 kg", "Body Fat: 24.1 %") from the file's text. */
object ReportParser {
    val numericKeys = listOf(
        "weight_kg", "body_fat_pct", "bmi", "total_body_water_kg", "protein_mass_kg", "fat_mass_kg", "minerals_kg",
        "lean_body_mass_kg", "visceral_fat", "subcutaneous_fat_kg", "bmr_kcal", "health_score", "body_age",
        "standard_weight_kg", "weight_control_kg", "fat_control_kg", "muscle_control_kg",
        "left_arm_fat_kg", "right_arm_fat_kg", "trunk_fat_kg", "left_leg_fat_kg", "right_leg_fat_kg",
        "left_arm_muscle_kg", "right_arm_muscle_kg", "trunk_muscle_kg", "left_leg_muscle_kg", "right_leg_muscle_kg",
    )
    val textKeys = listOf("body_type", "obesity_level", "health_evaluation", "notes")
    private val wholeKeys = setOf("bmr_kcal", "body_age")

    /** Label as printed (lower case, units and punctuation dropped) -> BodyReport key. */
    private val labels = mapOf(
        "weight" to "weight_kg", "body weight" to "weight_kg",
        "body fat" to "body_fat_pct", "body fat percentage" to "body_fat_pct", "pbf" to "body_fat_pct",
        "percent body fat" to "body_fat_pct", "fat percentage" to "body_fat_pct",
        "bmi" to "bmi", "body mass index" to "bmi",
        "total body water" to "total_body_water_kg", "body water" to "total_body_water_kg",
        "protein" to "protein_mass_kg", "protein mass" to "protein_mass_kg",
        "fat mass" to "fat_mass_kg", "body fat mass" to "fat_mass_kg",
        "minerals" to "minerals_kg", "mineral" to "minerals_kg", "bone mass" to "minerals_kg",
        "lean body mass" to "lean_body_mass_kg", "lean mass" to "lean_body_mass_kg", "fat free mass" to "lean_body_mass_kg",
        "visceral fat" to "visceral_fat", "visceral fat level" to "visceral_fat",
        "subcutaneous fat" to "subcutaneous_fat_kg", "subcutaneous fat mass" to "subcutaneous_fat_kg",
        "bmr" to "bmr_kcal", "basal metabolic rate" to "bmr_kcal",
        "health score" to "health_score", "body score" to "health_score", "body age" to "body_age", "metabolic age" to "body_age",
        "standard weight" to "standard_weight_kg", "ideal weight" to "standard_weight_kg",
        "weight control" to "weight_control_kg", "fat control" to "fat_control_kg", "muscle control" to "muscle_control_kg",
        "body type" to "body_type", "obesity level" to "obesity_level", "health evaluation" to "health_evaluation",
        "date" to "measured_at", "measured at" to "measured_at", "test date" to "measured_at",
    ) + listOf("left arm", "right arm", "trunk", "left leg", "right leg").flatMap { part ->
        listOf("fat", "muscle").map { kind -> "$part $kind" to "${part.replace(' ', '_')}_${kind}_kg" }
    }
    private val line = Regex("^([A-Za-z][A-Za-z %()/.-]*?)\\s*[:=]\\s*(.+)$")
    private val number = Regex("-?\\d+(?:[.,]\\d+)?")
    private val isoDate = Regex("\\d{4}-\\d{2}-\\d{2}")

    /** The report's values, or null when the text holds none of the numeric ones. */
    fun parse(text: String): JsonObject? {
        val report = JsonObject()
        // Plain text lines, and the "(...) Tj" text runs of an uncompressed PDF.
        for (raw in text.split(Regex("[\\r\\n]+|\\)\\s*T[jJ]"))) {
            val m = line.find(raw.trim().trimStart('(')) ?: continue
            val label = m.groupValues[1].lowercase().replace(Regex("\\(.*?\\)"), "")
                .replace(Regex("[^a-z ]"), " ").replace(Regex("\\s+"), " ").trim()
            var key = labels[label] ?: continue
            val value = m.groupValues[2].trim()
            when {
                report.has(key) -> continue
                key == "measured_at" -> isoDate.find(value)?.let { report.addProperty(key, it.value) }
                key in textKeys -> report.addProperty(key, value)
                else -> {
                    var x = number.find(value)?.value?.replace(',', '.')?.toDouble() ?: continue
                    if (key == "body_fat_pct" && Regex("\\bkg\\b").containsMatchIn(value.lowercase())) key = "fat_mass_kg"
                    if (key.endsWith("_kg") && Regex("\\blbs?\\b").containsMatchIn(value.lowercase())) x *= 0.45359237
                    if (report.has(key)) continue
                    if (key in wholeKeys) report.addProperty(key, Math.round(x).toInt()) else report.addProperty(key, round1(x))
                }
            }
        }
        val found = numericKeys.count { report.has(it) }
        if (found == 0) return null
        if (!report.has("measured_at")) report.addProperty("measured_at", today())
        report.addProperty("confidence", if (found >= 5) "high" else if (found >= 2) "medium" else "low")
        return report
    }
}

/**
 * Daily targets, the same arithmetic as the app's report review dialog:
 * calories = BMR × activity factor × goal factor, rounded down to 10 kcal;
 * protein = 2.2 g (fat loss, recomposition) or 2.0 g per kg of lean mass (75 % of the weight when unknown);
 * fat = 25 % of the calories at 9 kcal/g; carbs = the rest at 4 kcal/g (at least 50 g);
 * fiber = 14 g per 1000 kcal; water = 35 ml per kg of body weight, to the nearest 50 ml.
 */
object Targets {
    private val activityFactors = mapOf("sedentary" to 1.2, "light" to 1.375, "moderate" to 1.55, "active" to 1.725, "very_active" to 1.9)
    private val goalFactors = mapOf("fat_loss" to 0.82, "recomposition" to 0.95, "maintenance" to 1.0, "muscle_gain" to 1.1)

    /** Mifflin-St Jeor. */
    fun mifflinBmr(gender: String?, weightKg: Double, heightCm: Double, age: Int) =
        10 * weightKg + 6.25 * heightCm - 5 * age + if (gender?.lowercase() == "female") -161 else 5

    fun compute(bmr: Double, weightKg: Double, leanMassKg: Double?, activityLevel: String?, goal: String?): Map<String, Any?> {
        val activity = activityLevel?.takeIf { it in activityFactors } ?: "moderate"
        val aim = goal?.takeIf { it in goalFactors } ?: "fat_loss"
        val tdee = bmr * activityFactors.getValue(activity)
        val calories = (tdee * goalFactors.getValue(aim) / 10).toInt() * 10
        val protein = ((leanMassKg ?: (weightKg * 0.75)) * if (aim == "fat_loss" || aim == "recomposition") 2.2 else 2.0).toInt()
        val fat = (calories * 0.25 / 9).toInt()
        val carbs = ((calories - protein * 4 - fat * 9) / 4).coerceAtLeast(50)
        return mapOf(
            "bmr_kcal" to Math.round(bmr).toInt(), "tdee_kcal" to Math.round(tdee).toInt(),
            "daily_calorie_target" to calories, "protein_target_g" to protein, "carbs_target_g" to carbs,
            "fat_target_g" to fat, "fiber_target_g" to Math.round(calories * 14 / 1000.0).toInt(),
            "water_target_ml" to Math.round(weightKg * 35 / 50).toInt() * 50, "activity_level" to activity, "goal" to aim,
        )
    }

    /** BMR from the report, else Katch-McArdle from its lean mass (370 + 21.6 × lean kg), else Mifflin-St Jeor
     *  from the profile; the weight falls back to the latest weight log, then 70 kg. */
    fun forReport(report: JsonObject, user: User, latestWeight: Double?, activityLevel: String?, goal: String?): Map<String, Any?> {
        val weight = report.num("weight_kg") ?: latestWeight ?: 70.0
        val bodyFat = report.num("body_fat_pct")
        val lean = report.num("lean_body_mass_kg")
            ?: bodyFat?.let { weight * (1 - it / 100) }
            ?: report.num("fat_mass_kg")?.let { weight - it }
        val bmr = report.num("bmr_kcal") ?: lean?.let { 370 + 21.6 * it }
            ?: mifflinBmr(user.profile.str("gender"), weight, user.num("height_cm") ?: 170.0, age(user) ?: 30)
        return compute(bmr, weight, lean, activityLevel ?: user.profile.str("activity_level"), goal ?: user.profile.str("goal"))
    }

    /** Years since the profile's date of birth, or null without one. */
    fun age(user: User) =
        user.profile.str("date_of_birth")?.let { runCatching { Period.between(LocalDate.parse(it), LocalDate.now()).years }.getOrNull() }
}
