package br.com.mibevel.base.cashback.api

import kotlinx.coroutines.Deferred

import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The store's cashback: the balance of a client, known by its document.
 */
interface CashbackApi {
    @GET("cashback/balance/{document}")
    fun getBalanceAsync(@Path("document") document: String): Deferred<CashbackBalance>
}
