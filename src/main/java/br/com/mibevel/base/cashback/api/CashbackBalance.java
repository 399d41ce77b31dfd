package br.com.mibevel.base.cashback.api;

import com.squareup.moshi.Json;

/**
 * The cashback a client can spend (CashbackApi's reply).
 */
public class CashbackBalance {
    @Json(name = "Balance")
    public float balance;
}
