package br.com.mibevel.service

import br.com.mibevel.servicev2.RestApi
import retrofit2.Retrofit

/**
 * The Retrofit side of the service layer (servicev2.RestApi), for the APIs declared as interfaces.
 */
object ServiceRetrofit {
    @JvmStatic
    fun getRetrofit(): Retrofit = RestApi.getRetrofit()
}
