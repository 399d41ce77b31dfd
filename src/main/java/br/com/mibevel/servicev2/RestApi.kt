/*
 * Holds a single Retrofit instance built on first access. Its OkHttp client has 15-second read and
 * connect timeouts and an interceptor that adds the HeadersRepository headers to each request. It
 * also uses lenient Moshi conversion and a coroutine call adapter, and callers obtain it through
 * getRetrofit.
 */
package br.com.mibevel.servicev2

import br.com.mibevel.service.singleton.MibevelServiceConfig

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

internal object RestApi {
    private val retrofit: Retrofit

    init {

        val interceptor = Interceptor {
            val request = it.request()
                .newBuilder()
                .apply {
                    // getHeader runs on every request, so header values follow config changes,
                    // unlike the base URL. Request.Builder.header replaces any existing header of
                    // the same name rather than adding a duplicate.
                    HeadersRepository.getHeader().forEach {
                        this.header(it.key, it.value)
                    }
                }.build()

            it.proceed(request)
        }

        val httpClient = OkHttpClient.Builder()
            .readTimeout(15, TimeUnit.SECONDS)
            .connectTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(interceptor)
            .build()

        // Runs once when the object is first used; a later change to MibevelServiceConfig.url does
        // not alter the base URL.
        retrofit = Retrofit.Builder()
            .baseUrl(MibevelServiceConfig.url)
            .addConverterFactory(MoshiConverterFactory.create().asLenient())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .client(httpClient)
            .build()
    }

    fun getRetrofit() = retrofit
}
