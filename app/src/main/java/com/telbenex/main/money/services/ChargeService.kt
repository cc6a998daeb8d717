package com.telbenex.main.money.services

import com.telbenex.main.common.dtos.ChargeList
import com.telbenex.main.common.dtos.Response

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

import rx.Observable
import com.google.gson.JsonObject

/**
 * Payment endpoints for account charging.
 */
interface ChargeService {

    /**
     * Returns a plain Call rather than Observable, so the caller must enqueue or execute it
     * itself.
     */
    @Headers("Content-Type: application/json;")
    @POST("/api/v1.0/pay/charge")
    fun charge(@Body params: Map<String, String>): Call<JsonObject>

    @Headers("Content-Type: application/json;")
    @POST("/api/v1.0/pay/charge_level")
    fun getChargeLevel(@Body params: Map<String, String>) : Observable<Response<ChargeList>>
}
