/*
 * Builds one FitTrackApi lazily and hands the same instance to every caller until resetClient
 * clears it. Both methods are synchronized on the object, so a rebuild never interleaves with a
 * read. The token is fetched from SessionManager inside the interceptor on every request, so
 * signing in or out needs no rebuild. The base URL, however, is read only while building, so after
 * it changes resetClient must run before the next getApi. Responses are decoded with a Gson that
 * accepts loosely typed booleans, floats and ints.
 */
package com.elmelix.app.data.api

import com.elmelix.app.BuildConfig
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * Only apiInstance is checked to decide whether to rebuild; retrofit is kept beside it and
     * cleared together with it.
     */
    private var retrofit: Retrofit? = null
    private var apiInstance: FitTrackApi? = null

    @Synchronized
    fun resetClient() {
        retrofit = null
        apiInstance = null
    }

    @Synchronized
    fun getApi(): FitTrackApi {
        if (apiInstance == null) {
            // Debug builds log full request and response bodies, with the bearer token masked;
            // release builds log nothing, since bodies carry passwords, codes and personal data.
            val logging = HttpLoggingInterceptor().apply {
                level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
                redactHeader("Authorization")
            }

            // Auth interceptor - adds token to every request dynamically
            val authInterceptor = Interceptor { chain ->
                val token = SessionManager.getToken()
                // addHeader appends rather than replaces. When no token is stored the
                // Authorization header is simply left out, so the request still goes out,
                // unauthenticated.
                val request = chain.request().newBuilder()
                    .apply {
                        if (token != null) addHeader("Authorization", "Bearer $token")
                        addHeader("Accept", "application/json")
                        addHeader("Content-Type", "application/json")
                    }
                    .build()
                chain.proceed(request)
            }

            // The auth interceptor is added before the logger, so the logged request already
            // carries the added headers.
            val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(authInterceptor)
                .addInterceptor(logging)
                .build()

            // Lenient Gson adapters for boolean, float and int values sent as numbers or strings
            val gson: Gson = GsonBuilder()
                .registerTypeAdapter(Boolean::class.javaObjectType, BooleanTypeAdapter())
                .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanTypeAdapter())
                .registerTypeAdapter(Float::class.javaObjectType, FloatTypeAdapter())
                .registerTypeAdapter(Float::class.javaPrimitiveType, FloatTypeAdapter())
                .registerTypeAdapter(Int::class.javaObjectType, IntTypeAdapter())
                .registerTypeAdapter(Int::class.javaPrimitiveType, IntTypeAdapter())
                .create()

            retrofit = Retrofit.Builder()
                .baseUrl(SessionManager.getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()

            apiInstance = retrofit!!.create(FitTrackApi::class.java)
        }
        return apiInstance!!
    }
}
