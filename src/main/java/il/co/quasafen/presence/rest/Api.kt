/*
 * Builds one Retrofit instance with a logging OkHttp client, Gson conversion and RxJava2 call
 * adapters. Endpoint proxies are created from it on demand.
 */
package il.co.quasafen.presence.rest

import il.co.quasafen.presence.rest.interfaces.Endpoint
import il.co.quasafen.presence.utils.Const.BASE_URL

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class Api {
    private val retrofit: Retrofit

    init {
        val okHttpClient = OkHttpClient.Builder()
        val logging = HttpLoggingInterceptor()
        // Request and response bodies carry personal data and tokens, so only request lines are logged
        logging.level = HttpLoggingInterceptor.Level.BASIC
        okHttpClient.addInterceptor(logging)
            .readTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .connectTimeout(1, TimeUnit.MINUTES)

        retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("presence.base_url") ?: BASE_URL)
            .client(okHttpClient.build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    /**
     * Each call creates a new proxy from the shared Retrofit.
     */
    fun api(): Endpoint = retrofit.create(Endpoint::class.java)
}
