/*
 * Declares the server endpoints as suspend functions, each turned into one HTTP request by the
 * Retrofit instance that ApiClient builds, so callers get an implementation only through
 * ApiClient.getApi and must call from a coroutine. No method sets Authorization, Accept or
 * Content-Type; the client's interceptor adds them to every call. Bodies are either typed request
 * classes or maps that Gson writes as JSON objects. Endpoints typed Map<String, Any> are decoded
 * by Gson's generic object handling, so their numbers arrive as Double even when whole, because
 * the Int adapter applies only to values declared as Int.
 */
package com.elmelix.app.data.api

import com.elmelix.app.data.models.AddFoodLogRequest
import com.elmelix.app.data.models.AdminRoutinesResponse
import com.elmelix.app.data.models.AiFoodCalculationResponse
import com.elmelix.app.data.models.ApiResponse
import com.elmelix.app.data.models.AuthResponse
import com.elmelix.app.data.models.BodyReportListResponse
import com.elmelix.app.data.models.DailyFoodLogResponse
import com.elmelix.app.data.models.DailyStepsResponse
import com.elmelix.app.data.models.ExerciseDetailResponse
import com.elmelix.app.data.models.ExerciseFiltersResponse
import com.elmelix.app.data.models.ExerciseSearchResponse
import com.elmelix.app.data.models.FoodLibraryResponse
import com.elmelix.app.data.models.ManualTargetCalculationResponse
import com.elmelix.app.data.models.MeasurementLogResponse
import com.elmelix.app.data.models.MyRoutineResponse
import com.elmelix.app.data.models.NotificationListResponse
import com.elmelix.app.data.models.NotificationPreferencesRequest
import com.elmelix.app.data.models.NotificationPreferencesResponse
import com.elmelix.app.data.models.ParseReportResponse
import com.elmelix.app.data.models.SaveReportResponse
import com.elmelix.app.data.models.SaveStepsRequest
import com.elmelix.app.data.models.WaterLogResponse
import com.elmelix.app.data.models.WeightLogResponse
import com.elmelix.app.data.models.WorkoutLogResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths have no leading slash, so they resolve below the base URL's path rather than the host
 * root. Every call returns Response, so HTTP error statuses do not throw; check isSuccessful and
 * use getErrorMessage. Map bodies keep their declared value types for Retrofit (no wildcards).
 */
@JvmSuppressWildcards
interface FitTrackApi {

    // ======================== AUTHENTICATION ========================
    @POST("auth/login")
    suspend fun login(@Body body: Map<String, String>): Response<AuthResponse>

    /**
     * Map bodies send exactly the keys the caller puts in; nothing here checks names or values.
     */
    @POST("auth/change-password")
    suspend fun changePassword(@Body body: Map<String, String>): Response<ApiResponse>

    /**
     * Returns only the generic ApiResponse, while the verify call below shares login's
     * AuthResponse type.
     */
    @POST("auth/whatsapp-otp")
    suspend fun requestWhatsAppOtp(@Body body: Map<String, String>): Response<ApiResponse>

    @POST("auth/whatsapp-otp/verify")
    suspend fun verifyWhatsAppOtp(@Body body: Map<String, String>): Response<AuthResponse>

    /**
     * Untyped result: read fields by key and cast numbers from Double.
     */
    @GET("auth/me")
    suspend fun getMe(): Response<Map<String, Any>>

    // ======================== PROFILE ========================
    @GET("profile")
    suspend fun getProfile(): Response<Map<String, Any>>

    /**
     * Uses POST on the same path as getProfile; the HTTP method alone separates reading from
     * updating.
     */
    @POST("profile")
    suspend fun updateProfile(@Body body: Map<String, Any>): Response<ApiResponse>

    // ======================== NOTIFICATIONS ========================
    @GET("notifications")
    suspend fun getNotifications(): Response<NotificationListResponse>

    @GET("notifications/preferences")
    suspend fun getNotificationPreferences(): Response<NotificationPreferencesResponse>

    @POST("notifications/preferences")
    suspend fun updateNotificationPreferences(@Body body: NotificationPreferencesRequest): Response<ApiResponse>

    /**
     * Takes no body, so an empty request is sent.
     */
    @POST("notifications/read-all")
    suspend fun markAllNotificationsRead(): Response<ApiResponse>

    /**
     * The id replaces {id} in the path, so 12 gives notifications/12/read.
     */
    @POST("notifications/{id}/read")
    suspend fun markNotificationRead(@Path("id") id: Int): Response<ApiResponse>

    // ======================== WORKOUTS ========================
    @GET("workouts/my-routine")
    suspend fun getMyRoutine(@Query("user_id") userId: Int? = null): Response<MyRoutineResponse>

    /**
     * Retrofit leaves out null query parameters, so with both defaults the request carries no date
     * or user_id at all.
     */
    @GET("workouts")
    suspend fun getWorkoutLogs(
        @Query("date") date: String? = null,
        @Query("user_id") userId: Int? = null
    ): Response<WorkoutLogResponse>

    /**
     * Same null-omitting query rule as getWorkoutLogs; the POST on this path below takes a typed
     * body instead.
     */
    @GET("workouts/steps")
    suspend fun getDailySteps(
        @Query("date") date: String? = null,
        @Query("user_id") userId: Int? = null
    ): Response<DailyStepsResponse>

    @POST("workouts/steps")
    suspend fun saveDailySteps(
        @Body request: SaveStepsRequest
    ): Response<ApiResponse>

    /**
     * Sends the map as given, on the same path as the GET above.
     */
    @POST("workouts")
    suspend fun saveWorkoutLog(@Body body: Map<String, Any>): Response<ApiResponse>

    /**
     * Deletes by the id in the path; the result body is the generic ApiResponse.
     */
    @DELETE("workouts/{id}")
    suspend fun deleteWorkoutLog(@Path("id") id: Int): Response<ApiResponse>

    // ======================== WEIGHTS ========================
    @GET("weight-logs")
    suspend fun getWeightLogs(@Query("limit") limit: Int = 60): Response<WeightLogResponse>

    @POST("weight-logs")
    suspend fun saveWeightLog(@Body body: Map<String, Any>): Response<ApiResponse>

    @DELETE("weight-logs/{id}")
    suspend fun deleteWeightLog(@Path("id") id: Int): Response<ApiResponse>

    // ======================== FOODS & NUTRITION ========================
    @GET("food-logs")
    suspend fun getDailyFoodLogs(
        @Query("date") date: String,
        @Query("user_id") userId: Int? = null
    ): Response<DailyFoodLogResponse>

    /**
     * Unlike the weight and workout writes, food entries use a typed request class rather than a
     * map.
     */
    @POST("food-logs")
    suspend fun addFoodLog(@Body body: AddFoodLogRequest): Response<ApiResponse>

    @DELETE("food-logs/{id}")
    suspend fun deleteFoodLog(@Path("id") id: Int): Response<ApiResponse>

    /**
     * An empty query is still sent, as q= with no value, because only null parameters are omitted.
     */
    @GET("foods/search")
    suspend fun searchFoods(@Query("q") query: String = ""): Response<FoodLibraryResponse>

    /**
     * The body is a Map<String, String>, so every value must already be text.
     */
    @POST("foods/ai-calculate")
    suspend fun calculateFoodAi(@Body body: Map<String, String>): Response<AiFoodCalculationResponse>

    // ======================== WATER & MEASUREMENTS ========================
    @GET("water-logs")
    suspend fun getDailyWaterLogs(@Query("date") date: String): Response<WaterLogResponse>

    /**
     * Takes a map body, while undoWater below takes only a date query and no body.
     */
    @POST("water-logs/quick-add")
    suspend fun quickAddWater(@Body body: Map<String, Any>): Response<ApiResponse>

    @POST("water-logs/undo")
    suspend fun undoWater(@Query("date") date: String): Response<ApiResponse>

    @GET("measurements")
    suspend fun getMeasurements(): Response<MeasurementLogResponse>

    @POST("measurements")
    suspend fun saveMeasurements(@Body body: Map<String, Any>): Response<ApiResponse>

    @DELETE("measurements/{id}")
    suspend fun deleteMeasurement(@Path("id") id: Int): Response<ApiResponse>

    // ======================== BODY & BIOMETRIC REPORTS ========================
    @GET("body-reports")
    suspend fun getBodyReports(): Response<BodyReportListResponse>

    /**
     * Parse and save are separate calls with distinct response types; the map body of each is
     * passed through unchanged.
     */
    @POST("body-reports/parse")
    suspend fun parseBodyReport(@Body body: Map<String, Any>): Response<ParseReportResponse>

    @POST("body-reports/save")
    suspend fun saveBodyReport(@Body body: Map<String, Any>): Response<SaveReportResponse>

    @DELETE("body-reports/{id}")
    suspend fun deleteBodyReport(@Path("id") id: Int): Response<ApiResponse>

    // ======================== EXERCISE LIBRARY ========================
    @GET("exercises")
    suspend fun searchExercises(
        @Query("q") query: String = "",
        @Query("body_part") bodyPart: String = "",
        @Query("target") targetMuscle: String = "",
        @Query("equipment") equipment: String = "",
        @Query("limit") limit: Int = 50
    ): Response<ExerciseSearchResponse>

    /**
     * Returns the filter values. searchExercises above always sends q, body_part, target and
     * equipment, empty when unset, plus limit 50 by default.
     */
    @GET("exercises/filters")
    suspend fun getExerciseFilters(): Response<ExerciseFiltersResponse>

    /**
     * The path id must be an Int, so the literal filters path can only be reached through
     * getExerciseFilters.
     */
    @GET("exercises/{id}")
    suspend fun getExerciseDetail(@Path("id") id: Int): Response<ExerciseDetailResponse>

    // ======================== MANUAL CALCULATOR ========================
    @POST("profile/calculate-targets")
    suspend fun calculateManualTargets(@Body body: Map<String, Any>): Response<ManualTargetCalculationResponse>

    // ======================== ADMIN ========================
    @GET("admin/stats")
    suspend fun getAdminStats(): Response<Map<String, Any>>

    /**
     * The admin endpoints return untyped maps, except routines, which decode into
     * AdminRoutinesResponse.
     */
    @GET("admin/routines")
    suspend fun getAdminRoutines(): Response<AdminRoutinesResponse>

    @POST("admin/routines/assign")
    suspend fun assignRoutine(@Body body: Map<String, Any>): Response<ApiResponse>

    @GET("admin/members")
    suspend fun getAdminMembers(): Response<Map<String, Any>>

    /**
     * Creating members and trainers posts to the same paths that list them.
     */
    @POST("admin/members")
    suspend fun createMember(@Body body: Map<String, Any>): Response<ApiResponse>

    @GET("admin/trainers")
    suspend fun getTrainers(): Response<Map<String, Any>>

    @POST("admin/trainers")
    suspend fun createTrainer(@Body body: Map<String, Any>): Response<ApiResponse>

    /**
     * Combines a path id with a map body: the id goes into the URL and only the map is serialized.
     */
    @POST("admin/members/{id}/access-status")
    suspend fun setMemberAccessStatus(@Path("id") id: Int, @Body body: Map<String, Any>): Response<ApiResponse>
}
