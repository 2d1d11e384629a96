/*
 * Declares two Retrofit GET endpoints, one taking a token query, both returning ResponseBottomInfo
 * calls.
 */
package kr.co.brareza.service

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiApp {
    @GET("api/app/getFooterInfo")
    fun getBottomInfo(
        @Query("token") token: String,
    ): Call<ResponseBottomInfo>

    @GET("api/app/getErrandCnt")
    fun getCounter(
    ): Call<ResponseBottomInfo>
}
