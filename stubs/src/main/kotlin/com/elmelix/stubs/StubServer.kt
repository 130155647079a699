// Backend stand-in for the FitTrack app: the HTTP server (JDK HttpServer + Gson) on the loopback
// address, its route table and the bearer-token check. The endpoints themselves are in Handlers.kt.
package com.elmelix.stubs

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Ends a request with a 4xx status and `{success:false, error, ...extra}`, the way the app reads errors. */
class ApiError(val status: Int, message: String, val extra: Map<String, Any?> = emptyMap()) : Exception(message)

/** One request as a handler sees it: the path's numeric ids, the query, the JSON body and the signed-in user. */
class Req(val ids: List<Int>, val query: Map<String, String>, val body: JsonObject, private val user: User?) {
    val me: User get() = user!!
}

/** Records serialise with snake_case keys (userId -> user_id), the keys the app's models read. */
val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).serializeNulls().disableHtmlEscaping().create()

class StubServer {
    private val store = Store.fromSeed()
    private val api = Handlers(store)
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    private class Route(val method: String, pattern: String, val open: Boolean, val handle: (Req) -> Any?) {
        val regex = Regex(pattern.replace("{id}", "(\\d+)"))
    }

    private val routes = with(api) {
        listOf(
            Route("POST", "auth/login", true, ::login),
            Route("POST", "auth/whatsapp-otp", true, ::requestOtp),
            Route("POST", "auth/whatsapp-otp/verify", true, ::verifyOtp),
            Route("POST", "auth/change-password", false, ::changePassword),
            Route("GET", "profile", false, ::getProfile),
            Route("POST", "profile", false, ::updateProfile),
            Route("POST", "profile/calculate-targets", false, ::calculateTargets),
            Route("GET", "notifications", false, ::notifications),
            Route("POST", "notifications/{id}/read", false, ::markRead),
            Route("POST", "notifications/read-all", false, ::markAllRead),
            Route("POST", "notifications/preferences", false, ::savePreferences),
            Route("GET", "workouts/my-routine", false, ::myRoutine),
            Route("GET", "workouts", false, ::workouts),
            Route("POST", "workouts", false, ::saveWorkout),
            Route("GET", "workouts/steps", false, ::steps),
            Route("POST", "workouts/steps", false, ::saveSteps),
            Route("GET", "weight-logs", false, ::weightLogs),
            Route("POST", "weight-logs", false, ::saveWeight),
            Route("GET", "food-logs", false, ::foodDay),
            Route("POST", "food-logs", false, ::addFood),
            Route("DELETE", "food-logs/{id}", false, ::deleteFood),
            Route("POST", "foods/ai-calculate", false, ::aiCalculate),
            Route("GET", "water-logs", false, ::waterDay),
            Route("POST", "water-logs/quick-add", false, ::quickAddWater),
            Route("POST", "water-logs/undo", false, ::undoWater),
            Route("GET", "measurements", false, ::measurements),
            Route("POST", "measurements", false, ::saveMeasurement),
            Route("GET", "body-reports", false, ::bodyReports),
            Route("POST", "body-reports/parse", false, ::parseReport),
            Route("POST", "body-reports/save", false, ::saveReport),
            Route("GET", "admin/stats", false, ::adminStats),
            Route("GET", "admin/routines", false, ::adminRoutines),
            Route("POST", "admin/routines/assign", false, ::assignRoutine),
            Route("GET", "admin/members", false, ::members),
            Route("POST", "admin/members", false, ::createMember),
            Route("POST", "admin/members/{id}/access-status", false, ::setAccessStatus),
        )
    }

    /** Binds the loopback address (port 0 = any free port) and returns the base URL, e.g. `http://127.0.0.1:8080/`. */
    fun start(port: Int = 0): String {
        val loopback = InetAddress.getLoopbackAddress()
        val http = HttpServer.create(InetSocketAddress(loopback, port), 0)
        executor = Executors.newFixedThreadPool(4).also { http.executor = it }
        http.createContext("/") { exchange -> exchange.use { serve(it) } }
        http.start()
        server = http
        val host = loopback.hostAddress.let { if (':' in it) "[$it]" else it }
        return "http://$host:${http.address.port}/"
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    /** The last WhatsApp code "sent" to this number (the one printed to the log), or null. */
    fun lastOtp(phone: String): String? = synchronized(store) { store.otps[digits(phone)] }

    private fun serve(exchange: HttpExchange) {
        val method = exchange.requestMethod.uppercase()
        val path = exchange.requestURI.path.trim('/')
        val (status, answer) = try {
            val route = routes.firstOrNull { it.method == method && it.regex.matches(path) }
                ?: throw ApiError(404, "Not found: $method /$path")
            val ids = route.regex.matchEntire(path)!!.groupValues.drop(1).map { it.toInt() }
            val body = readBody(exchange)
            synchronized(store) {
                val user = if (route.open) null else store.authenticate(exchange.requestHeaders.getFirst("Authorization"))
                200 to route.handle(Req(ids, query(exchange.requestURI.rawQuery), body, user))
            }
        } catch (e: ApiError) {
            e.status to mapOf("success" to false, "error" to e.message) + e.extra
        } catch (e: Exception) {
            500 to mapOf("success" to false, "error" to "Server error: ${e.message}")
        }
        println("[stand-in] $method /$path -> $status")
        val bytes = gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun readBody(exchange: HttpExchange): JsonObject {
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        if (text.isBlank()) return JsonObject()
        val json = try { JsonParser.parseString(text) } catch (e: Exception) { null }
        return json?.takeIf { it.isJsonObject }?.asJsonObject ?: throw ApiError(400, "Invalid JSON body")
    }

    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
}

/** Starts the stand-in on args[0] (default 8080) and prints its base URL; Ctrl-C stops it. */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: 8080
    println("[stand-in] FitTrack backend stand-in listening at ${StubServer().start(port)}")
}
